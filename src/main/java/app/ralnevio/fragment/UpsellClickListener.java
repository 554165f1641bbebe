/*
 * Click handler for the upsell action that reads the subscriptions of the location in the response
 * frame and picks one of two paths: an inline payment fragment or the subscription selection
 * screen.
 */
package app.ralnevio.fragment;

import android.content.Intent;
import android.view.View;

import app.mypackages.OperatorPaymentFragment;
import app.model2.LocationHolder;

import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd_zwd.R;

/**
 * Receives clicks and starts selection of subscription - or - shows the activation fragment when the only
 * subscription is activated by frame
 */
public final class UpsellClickListener implements View.OnClickListener {
    private final LocationHolder responseFrame;
    private final SmartWatchOtcFragment.ActivityHolder activityHolder;

    public UpsellClickListener(SmartWatchOtcFragment.ActivityHolder pActivityHolder, LocationHolder pResponseFrame) {
        activityHolder = pActivityHolder;
        responseFrame = pResponseFrame;
    }

    @Override
    public void onClick(View view) {
        // The inline path needs exactly one subscription, and it must be activated by frame; zero,
        // two or more subscriptions, or a single one with another activation type, all go to the
        // selection screen with request code 1.
        if (responseFrame.location.subscriptions.size() == 1 &&
                responseFrame.location.subscriptions.get(0).activationType == PaymentPackage.ActivationType.ACTIVATION_BY_FRAME) {
            SmartWatchOtcFragment.showFragment(activityHolder.fragment, R.id.fragment_add_smart_watch_one_time_code_inner_container,
                    OperatorPaymentFragment.newInstance(responseFrame.location.subscriptions.get(0)),
                    true);
        } else {
            Intent intent = new Intent(activityHolder.fragment.getContext(), SelectSubscriptionActivity.class);
            activityHolder.fragment.startActivityForResult(intent, 1);
        }
    }

}
