/*
 * On a successful add-or-remove request, logs an analytics event. It returns result code -12 with
 * the trimmed name input under the NEW_ADDRESS_BOOK_ENTRY extra, and then finishes the activity.
 */
package app.ui.handlers;

import android.content.Intent;

import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.NotificationPersonEditActivity;

public class NotificationPersonAddRemoveListener extends ResultCallbackAdapter {
    public final NotificationPersonEditActivity activity;

    public NotificationPersonAddRemoveListener(NotificationPersonEditActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        AnalyticsHelper.logEvent("EditNotificationPersonActivity", "add_or_remove", "add_or_remove");
        Intent data = new Intent();
        // trim() drops surrounding spaces, so an input of '  Home ' is returned as 'Home'.
        data.putExtra("pl.fenlalia.gjd.NEW_ADDRESS_BOOK_ENTRY", this.activity.nameInput.getText().toString().trim());
        // setResult comes before finish, so the caller receives both the code and the data.
        this.activity.setResult(-12, data);
        this.activity.finish();
    }
}
