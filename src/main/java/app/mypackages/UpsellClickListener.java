/*
 * Click handler for an upsell offer held in a LocationHolder. When the offer has exactly one
 * subscription activated by frame, it replaces the description fragment's inner container with an
 * OperatorPaymentFragment for that subscription. Otherwise it opens SelectSubscriptionActivity
 * with request code 1.
 */
package app.mypackages;

import android.content.Intent;
import android.view.View;

import app.model.UpsellOffer;
import app.model2.LocationHolder;

import java.util.List;

import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;
import pl.fenlalia.gjd.beans.PaymentPackage;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public final class UpsellClickListener implements View.OnClickListener {

	public final LocationHolder responseFrame;
	public final PackageDescriptionFragment fragment;

	public UpsellClickListener(PackageDescriptionFragment fragment, LocationHolder upsellOfferHolder) {
		this.fragment = fragment;
		this.responseFrame = upsellOfferHolder;
	}

	@Override
	public final void onClick(View view) {
		UpsellOffer upsellOffer = this.responseFrame.location;
		if (upsellOffer != null) {
			List<UpsellSchema.UpsellSubscription> list = upsellOffer.subscriptions;
			// Example: a null offer, a null list or two subscriptions all fall through to the
			// selection screen, as does a single subscription with another activation type.
			if (list != null && list.size() == 1) {
				UpsellOffer upsellOffer2 = this.responseFrame.location;
				UpsellSchema.UpsellSubscription upsellSubscription = (UpsellSchema.UpsellSubscription) upsellOffer2.subscriptions.get(0);
				if (upsellSubscription.activationType == PaymentPackage.ActivationType.ACTIVATION_BY_FRAME) {
					PackageDescriptionFragment fragment = this.fragment;
					int i = R.id.fragment_package_description_inner_container;
					UpsellOffer upsellOffer3 = this.responseFrame.location;
					Object obj = upsellOffer3.subscriptions.get(0);
					fragment.replaceFragment(i, OperatorPaymentFragment.newInstance((UpsellSchema.UpsellSubscription) obj), true);
					return;
				}
			}
		}
		this.fragment.startActivityForResult(
				new Intent(this.fragment.getContext(), SelectSubscriptionActivity.class),
				1);
	}
}
