/*
 * Success callback for a notification settings request that expects an EmptyBean reply. It only
 * casts the result, so nothing on screen changes, and a reply of another type throws
 * ClassCastException.
 */
package app.ui.handlers;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.NotificationSettingsActivity;

public class NotificationSettingsListener extends ResultCallbackAdapter {
    public final NotificationSettingsActivity activity;

    public NotificationSettingsListener(NotificationSettingsActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
    }
}
