/*
 * On a successful report request, shows a long toast built from the p1 success string with the
 * activity's reportEmail inserted. The empty reply is only cast and is not otherwise read.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.HistoryActivity;
import pl.fenlalia.gjd_zwd.R;

public class HistoryReportSuccessListener extends ResultCallbackAdapter {
    public final HistoryActivity activity;

    public HistoryReportSuccessListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        Toast.makeText(this.activity, this.activity.getString(R.string.activity_history_report_success_message_p1, this.activity.reportEmail), Toast.LENGTH_LONG).show();
    }
}
