/*
 * Multi-select contact picker that hands the chosen contacts back to its caller as SavedContact
 * records. The shared contacts-list base class draws the list, and this subclass configures it:
 * selectable, multi-select, returning a result, with the action button hidden and an extra layout
 * added. Checked contacts are tracked in selectedContacts through the item-checked listener. The
 * save menu item converts them and finishes with result code -34. A denied contacts permission
 * finishes with -10019.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import app.permission.OnItemCheckedListener;
import app.contacts.model.Contact;
import app.model.SavedContact;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.activity.abstractActivity.GJDContactsListActivity;
import pl.fenlalia.gjd_zwd.R;

public class SelectSmartWatchContactsActivity extends GJDContactsListActivity {

    public List<Contact> selectedContacts = new ArrayList<>();

    @Override
    public void applyTheme() {
        NotificationHelper.applyTheme(this, false);
    }

    @Override
    public boolean returnsResult() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public View.OnClickListener getActionButtonClickListener() {
        return null;
    }

    @Override
    public int getActionButtonText() {
        return 0;
    }

    @Override
    public boolean isSingleSelection() {
        return false;
    }

    @LayoutRes
    @Override
    public int getAdditionalViewLayout() {
        return R.layout.activity_smart_watch_contacts_additional_view;
    }

    @Override
    public boolean hideActionButton() {
        return true;
    }

    @Override
    public void onContactsPermissionDenied() {
        // The caller receives -10019 and no data when contacts cannot be read.
        setResult(-10019);
        finish();
    }

    @Override
    public void onContactsPermissionGranted() {
    }

    @Override
    public List<String> getExcludedMsisdns() {
        // Numbers listed in this extra are left out of the list; the extra may be absent, which
        // yields null.
        return getIntent().getStringArrayListExtra("pl.fenlalia.gjd.EXCLUED_MISISDNS");
    }

    @Override
    public OnItemCheckedListener getOnItemCheckedListener() {
        return (contact, isChecked) -> {
            if (isChecked) {
                selectedContacts.add(contact);
            } else {
                // Removal matches by Contact.equals, so unchecking drops the first equal entry.
                selectedContacts.remove(contact);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.select_smart_watch_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_contacts) {

            // Names are shortened for the watch, and the toast below is shown once no matter how
            // many names were cut.
            ArrayList<SavedContact> contactsList = new ArrayList<>(selectedContacts.size());
            boolean trimmedName = false;

            for (Contact contact : selectedContacts) {
                // All spaces are removed before the length check, e.g. "Anna Maria Kowalska"
                // becomes "AnnaMariaKowalska" (17 chars) and is then cut to "AnnaMariaKowal" (14).
                String name = contact.displayName.replace(" ", "").trim();
                if (name.length() > 14) {
                    name = name.substring(0, 14);
                    trimmedName = true;
                }
                // Only the first phone number is kept. A contact with an empty keywords list
                // throws here.
                contactsList.add(new SavedContact(-1, name, contact.keywords.get(0), true));
            }

            if (trimmedName) {
                Toast.makeText(this, R.string.activity_selectSmartWatchContact_trimmed_message, Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("pl.fenlalia.gjd.CONTACTS", contactsList);
            // The list goes back under the CONTACTS extra with result code -34; it is empty when
            // nothing was checked.
            setResult(-34, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
