/*
 * Handles the reply to saving a smart watch alarm by showing one toast and then closing the alarm
 * screen.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.data.event.EmptyResponse;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.SmartWatchAlarmActivity;
import pl.fenlalia.gjd_zwd.R;

public class SmartWatchAlarmResultHandler extends ResultCallbackAdapter {
    private final SmartWatchAlarmActivity activity;
    private final int alarmDays;
    private final String message;

    public SmartWatchAlarmResultHandler(SmartWatchAlarmActivity activity, int alarmDays, String message) {
        this.activity = activity;
        this.alarmDays = alarmDays;
        this.message = message;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyResponse responseObject = (EmptyResponse) response;
        // A positive day count picks the fixed several-days text, while zero or a negative count
        // shows the message passed to the constructor. Either way the activity finishes after the
        // toast.
        if (alarmDays > 0) {
            Toast.makeText(activity, activity.getString(R.string.alarm_set_several_days), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
