/*
 * Copies each edit of a contact's name field back into the data, setting the new text on the bound
 * Contact and on the Contact at the holder's current adapter position. onBindViewHolder attaches
 * it only while editing is enabled, after filling the field.
 */
package app.contacts.list;

import android.text.Editable;
import android.text.TextWatcher;

import app.contacts.model.Contact;

public class ContactNameWatcher implements TextWatcher {
    public final ContactsAdapter adapter;
    public final Contact contact;
    public final ContactsAdapter.ContactViewHolder holder;

    public ContactNameWatcher(ContactsAdapter adapter, Contact contact, ContactsAdapter.ContactViewHolder holder) {
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        contact.displayName = s.toString();
        // getAdapterPosition is negative while the row is unbound or waiting for layout, so only
        // the direct update above applies then.
        int pos = holder.getAdapterPosition();
        if (pos < 0) {
            return;
        }
        Contact c = (Contact) adapter.items.get(pos);
        c.displayName = s.toString();
    }
}
