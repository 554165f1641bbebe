/*
 * When the finish request succeeds, shows a long toast naming the monitored tracker through the p1
 * message string and then closes the activity. The toast is created before finish is called, while
 * the activity is still a valid context.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.MonitorInfoActivity;
import pl.fenlalia.gjd_zwd.R;

public class MonitorInfoFinishListener extends ResultCallbackAdapter {
    public final MonitorInfoActivity activity;

    public MonitorInfoFinishListener(MonitorInfoActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        Toast.makeText(this.activity, this.activity.getString(R.string.activity_monitorInfo_onFinish_message_p1, this.activity.tracker.getName()), Toast.LENGTH_LONG).show();
        this.activity.finish();
    }
}
