/*
 * Row click handler for the notification persons list. It takes the NotificationPerson at the
 * clicked position and opens the edit screen for it through the owner callback's outer activity.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import app.model.NotificationPerson;

import pl.fenlalia.gjd.activity.NotificationPersonsListActivity;

public class NotificationPersonItemClickListener implements AdapterView.OnItemClickListener {
    public final NotificationPersonsListActivity.PersonsListCallback owner;

    public NotificationPersonItemClickListener(NotificationPersonsListActivity.PersonsListCallback owner) {
        this.owner = owner;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition goes through the list's adapter, so position already counts any header
        // rows the list adds.
        NotificationPerson notificationPerson = (NotificationPerson) adapterView.getItemAtPosition(position);
        NotificationPersonsListActivity.openEditPerson(this.owner.outerActivity, notificationPerson);
    }
}
