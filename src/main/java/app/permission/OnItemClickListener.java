/*
 * Called when a contact item is clicked, with its view and position.
 */
package app.permission;

import android.view.View;

import app.contacts.model.Contact;

public interface OnItemClickListener {
    
    void onItemClick(Contact item, View view, int position);
   
}
