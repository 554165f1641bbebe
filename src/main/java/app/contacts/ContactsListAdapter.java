/*
 * Contacts adapter that keeps the load task which built it and reaches the owning activity through
 * that task to supply a placeholder drawable.
 */
package app.contacts;

import android.content.Context;

import app.contacts.list.ContactsAdapter;

import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.GJDContactsListActivity;
import pl.fenlalia.gjd_zwd.R;

public class ContactsListAdapter extends ContactsAdapter {
    
    public final ContactsLoadTask loadTask;
    
    public ContactsListAdapter(ContactsLoadTask loadTask,
                               Context context, List list, List fields, boolean showCheckbox, boolean showButtons) {
        super(context, list, fields, showCheckbox, showButtons);
        this.loadTask = loadTask;
    }
    
    @Override
    public int getPlaceholderResId() {
        // The cast throws ClassCastException unless the task's activity is a
        // GJDContactsListActivity, and a null activity throws. Otherwise the same drawable is
        // returned every time.
        GJDContactsListActivity activity = (GJDContactsListActivity) loadTask.activity;
        if (activity == null) {
            throw new NullPointerException();
        }
        return R.drawable.img_child_default_photo_large;
    }
}
