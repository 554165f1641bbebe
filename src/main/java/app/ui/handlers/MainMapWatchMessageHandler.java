/*
 * Once the server replies with an EmptyBean, shows a long toast on the map screen with the
 * activity_mainMap_findWatch_send_message text. The toast is its only effect.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd_zwd.R;

public class MainMapWatchMessageHandler extends ResultCallbackAdapter {
    private final MainMapActivity activity;

    public MainMapWatchMessageHandler(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
        Toast.makeText(activity, activity.getString(R.string.activity_mainMap_findWatch_send_message), Toast.LENGTH_LONG)
                .show();
    }
}
