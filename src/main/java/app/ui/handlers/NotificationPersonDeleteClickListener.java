/*
 * Dialog click handler that deletes one notification person. Only the positive button sends a
 * NotificationLogRequest with action code "D" for the list's selected item. The anonymous reply
 * handler then shows the list's view flipper and reloads the persons.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import app.model.NotificationPerson;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.request.NotificationLogRequest;

import pl.fenlalia.gjd.activity.NotificationPersonsListActivity;
import pl.fenlalia.gjd_zwd.R;

public class NotificationPersonDeleteClickListener implements DialogInterface.OnClickListener {
    public final NotificationPersonsListActivity activity;
    public final NotificationPerson person;

    public NotificationPersonDeleteClickListener(NotificationPersonsListActivity activity, NotificationPerson person) {
        this.activity = activity;
        this.person = person;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, so negative and neutral clicks do nothing.
        if (which == -1) {
            // The item id is read from the list's selection when the button is clicked, not when
            // the dialog was built. getSelectedItem must return an item at that moment.
            this.activity.sendRequest(new NotificationLogRequest(NotificationPersonsListActivity.getSelectedItem(this.activity).getId(), this.person, null, "D"), new ResultCallbackAdapter() {
                @Override // app.network.ResultCallbackAdapter
                public void onResult(BaseBean result) {
                    EmptyBean empty = (EmptyBean) result;
                    // The non-empty flipper is made visible before the reload, which then fills it
                    // from the fresh list.
                    NotificationPersonDeleteClickListener.this.activity.findViewById(R.id.activity_notification_persons_list_non_empty_view_flipper).setVisibility(View.VISIBLE);
                    NotificationPersonsListActivity.reloadPersons(NotificationPersonDeleteClickListener.this.activity);
                }
            }, true);
        }
    }
}
