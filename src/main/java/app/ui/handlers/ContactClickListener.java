/*
 * Click handler for a contact row that opens the contact edit screen with a shared-element
 * transition from the row's avatar image. The clicked contact travels as an intent extra. The edit
 * screen is started for a result with request code 1, so the result comes back to the contacts
 * activity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import app.model.SavedContact;

import pl.fenlalia.gjd.activity.SmartWatchContactEditActivity;
import pl.fenlalia.gjd.activity.SmartWatchContactsActivity;
import pl.fenlalia.gjd_zwd.R;

public class ContactClickListener implements View.OnClickListener {
    private final SmartWatchContactsActivity.ContactsAdapter contactsAdapter;
    private final SmartWatchContactsActivity.ContactsAdapter.ContactViewHolder contactHolder;
    private final SavedContact contact;

    public ContactClickListener(SmartWatchContactsActivity.ContactsAdapter contactsAdapter, SmartWatchContactsActivity.ContactsAdapter.ContactViewHolder contactHolder, SavedContact contact) {
        this.contactsAdapter = contactsAdapter;
        this.contactHolder = contactHolder;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // The target screen's view must carry the same transition name string for the avatar to
        // animate between the two screens.
        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(contactsAdapter.activity, contactHolder.avatarImage, contactsAdapter.activity.getString(R.string.activity_childEdit_imageView_transitionName));
        final Intent intent = new Intent(contactsAdapter.activity, SmartWatchContactEditActivity.class);
        intent.putExtra("pl.fenlalia.gjd.CONTACT", contact);
        ActivityCompat.startActivityForResult(contactsAdapter.activity, intent, 1, transitionOptions.toBundle());
    }
}
