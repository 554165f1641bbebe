/*
 * Response callback for saving share location settings. Once an EmptyBean reply arrives, it shows
 * the short changes-saved toast and leaves the screen open.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.ShareLocationActivity;
import pl.fenlalia.gjd_zwd.R;

public class ShareLocationSavedHandler extends ResultCallbackAdapter {
    private final ShareLocationActivity activity;

    public ShareLocationSavedHandler(ShareLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
        Toast.makeText(activity, activity.getString(R.string.global_changesSaved), Toast.LENGTH_SHORT).show();
    }
}
