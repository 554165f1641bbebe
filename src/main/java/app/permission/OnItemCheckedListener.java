/*
 * Called when a contact item's checked state changes, with the new state.
 */
package app.permission;

import app.contacts.model.Contact;

public interface OnItemCheckedListener {
    
    void onItemChecked(Contact item, boolean checked);
    
}
