/*
 * Fills the block-calls screen from a places response, keeping the activity's previous list when
 * the response carries none, and reveals the root view once done whether or not a block exists.
 */
package app.ui.handlers;

import android.view.View;

import app.model2.BaseBean;
import app.data.event.PlacesResponse;
import app.network.ResultCallbackAdapter;

import common.internal.NotificationHelper;

import java.sql.Timestamp;
import java.util.Locale;

import pl.fenlalia.gjd.activity.BlockCallsActivity;
import pl.fenlalia.gjd_zwd.R;

public class BlockCallsHandler extends ResultCallbackAdapter {

    public final BlockCallsActivity activity;

    public BlockCallsHandler(BlockCallsActivity blockCallsActivity) {
        this.activity = blockCallsActivity;
    }

    @Override
    public void onResult(BaseBean bean) {
        final PlacesResponse placesResponse = (PlacesResponse) bean;
        if (placesResponse.places != null) {
            activity.blockedCalls = placesResponse.places;
        }
        // Only the first entry is shown: its createdAt and updatedAt times become the from and to
        // hours, so 7 hours and 5 minutes render as 07:05 through the %02d:%02d pattern.
        if (activity.blockedCalls != null && !activity.blockedCalls.isEmpty()) {
            activity.iconImageView.setBackgroundColor(NotificationHelper.resolveThemeColor(activity, R.attr.colorPrimary));
            activity.blockSwitch.setChecked(true);
            Timestamp blockStart = new Timestamp(activity.blockedCalls.get(0).createdAt);
            Timestamp blockEnd = new Timestamp(activity.blockedCalls.get(0).updatedAt);
            activity.fromHourButton.setText(String.format(Locale.getDefault(), "%02d:%02d", blockStart.getHours(), blockStart.getMinutes()));
            activity.toHourButton.setText(String.format(Locale.getDefault(), "%02d:%02d", blockEnd.getHours(), blockEnd.getMinutes()));
            activity.hasExistingBlock = true;
        }
        // Made visible on both paths, so an empty or missing list still displays the screen.
        activity.rootView.setVisibility(View.VISIBLE);
    }
}
