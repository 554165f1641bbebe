/*
 * On a successful edit request, logs an edit analytics event. It hands the trimmed name input back
 * under the NEW_ADDRESS_BOOK_ENTRY extra with result code -12, and then finishes the activity.
 */
package app.ui.handlers;

import android.content.Intent;

import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.NotificationPersonEditActivity;

public class NotificationPersonEditSaveListener extends ResultCallbackAdapter {
    public final NotificationPersonEditActivity activity;

    public NotificationPersonEditSaveListener(NotificationPersonEditActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        AnalyticsHelper.logEvent("EditNotificationPersonActivity", "edit", "edit");
        Intent data = new Intent();
        data.putExtra("pl.fenlalia.gjd.NEW_ADDRESS_BOOK_ENTRY", this.activity.nameInput.getText().toString().trim());
        // This is the same -12 code as the add-or-remove path, so the caller cannot tell an edit
        // from an add by the code alone.
        this.activity.setResult(-12, data);
        this.activity.finish();
    }
}
