/*
 * Click handler that opens the subscription selection screen from the fragment in the activity
 * holder. Starting it through the fragment with request code 1 sends the result back to that
 * fragment's onActivityResult.
 */
package app.ralnevio.fragment;

import android.content.Intent;
import android.view.View;

import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;

public final class StartSubscriptionListener implements View.OnClickListener {

    private final SmartWatchOtcFragment.ActivityHolder activityHolder;

    public StartSubscriptionListener(SmartWatchOtcFragment.ActivityHolder pActivityHolder) {
        activityHolder = pActivityHolder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activityHolder.fragment.getContext(), SelectSubscriptionActivity.class);
        activityHolder.fragment.startActivityForResult(intent, 1);
    }
}
