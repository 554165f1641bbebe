/*
 * After the server confirms, switches the alarm screen to its no-alarm state. The empty layout and
 * add button are shown, the edit layout is hidden, and both menu items disappear.
 */
package app.ui.handlers;

import android.view.View;

import app.data.event.EmptyResponse;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.SmartWatchAlarmActivity;

public class SmartWatchAlarmShownHandler extends ResultCallbackAdapter {
    private final SmartWatchAlarmActivity activity;

    public SmartWatchAlarmShownHandler(SmartWatchAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyResponse responseObject = (EmptyResponse) response;
        activity.noAlarmLayout.setVisibility(View.VISIBLE);
        activity.addAlarmLayout.setVisibility(View.GONE);
        activity.addButton.setVisibility(View.VISIBLE);
        activity.deleteMenuItem.setVisible(false);
        activity.saveMenuItem.setVisible(false);
        // Removes the first stored alarm, so the list must hold at least one entry when this reply
        // arrives.
        activity.alarms.remove(0);
    }
}
