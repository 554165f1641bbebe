/*
 * Configures the shared contacts list for picking one phone contact to add as a tracked child. The
 * overrides choose single selection, no checkable items, exclusion of numbers already used by
 * children, and a manual-entry action button. Picking a contact or pressing that button opens
 * ChildEditActivity with request code 24. When it returns anything other than cancelled, the
 * result and data are passed up and this screen finishes. The result starts as cancelled, so
 * leaving without a pick reports a cancellation.
 */
package pl.fenlalia.gjd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import app.analytics.AnalyticsHelper;
import app.contacts.list.ContactsAdapter;
import app.permission.OnItemCheckedListener;
import app.permission.OnItemClickListener;
import app.contacts.model.Contact;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.activities.PermissionActivity;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDContactsListActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd_zwd.R;

public class ContactsListActivity extends GJDContactsListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that back, or any exit before a child is saved, returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        setTitleFromKey("contactsList_header");
        setTextFromKey(findViewById(R.id.activity_contacts_next_button), "contactsList_fillYourselfButton_text");
    }

    @Override
    public int getActionButtonText() {
        return R.string.activity_contacts_enterManually;
    }

    @Override
    public boolean hideActionButton() {
        return false;
    }

    public boolean showShareButton() {
        return false;
    }

    public boolean excludeAlreadyAdded() {
        return true;
    }

    @Override
    public boolean isSingleSelection() {
        return true;
    }

    @Override
    public void applyTheme() {
        NotificationHelper.applyTheme(this, false);
    }

    /**
     * The picked contact opens the child editor, which returns the result; nothing is checked.
     */
    @Override
    public boolean returnsResult() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getAdditionalViewLayout() {
        return 0;
    }

    @Override
    public OnItemCheckedListener getOnItemCheckedListener() {
        return null;
    }

    public PermissionActivity.PermissionRequest getContactsPermissionConfig() {
        return getPermissionRequestConfig("contacts");
    }

    @Override
    public List<String> getExcludedMsisdns() {
        // Builds the exclusion list from each child's msisdn as stored. A null or empty children
        // list yields an immutable empty list, so nothing is excluded.
        final ArrayList<Child> children = GJDApplication.appDataHolder.getChildren();

        if (children == null || children.isEmpty()) {
            return Collections.emptyList();
        } else {
            final ArrayList<String> numbers = new ArrayList<>(children.size());

            for (Child child : children) {
                // Numbers are added unnormalised, and a child with a null msisdn adds a null
                // entry.
                numbers.add(child.getMsisdn());
            }

            return numbers;
        }
    }

    @Override
    public View.OnClickListener getActionButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent("ContactsListActivity", "button_pressed", "enter_manually");
                // Goes through the same path as a list pick: ChildEditActivity with request code
                // 24.
                startManualEntry();
            }
        };
    }

    public void openManualEntry() {
        final Intent intent = new Intent(this, ChildEditActivity.class);
        startActivityForResult(intent, 24);
    }

    public void openShareRequestManualEntry() {
        final Intent intent = new Intent(this, ChildEditActivity.class);
        // Request code 27 is not matched in onActivityResult here, so its result goes to the
        // superclass handler.
        startActivityForResult(intent, 27);
    }

    public final void startManualEntry() {
        final Intent intent = new Intent(this, ChildEditActivity.class);
        startActivityForResult(intent, 24);
    }

    @Override
    public void onContactsPermissionGranted() {
        super.onContactsPermissionGranted();
        AnalyticsHelper.logEvent("ContactsListActivity", "add_msisdn_contacts_permission_granted", null);
    }

    @Override
    public OnItemClickListener getSectionSource() {
        return new ContactItemClickListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any non-cancelled code from the editor (RESULT_OK or a custom code) is passed up
        // together with its data. A cancelled editor keeps this list open. Other request codes go
        // to the superclass.
        if (requestCode == 24 && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Listens for clicks on contact items on list.
     */
    public class ContactItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(Contact contact, View view, int position) {

            // Negative positions, such as -1 for an item no longer in the adapter, are ignored
            // before the list is indexed.
            if (position < 0) {
                return;
            }

            AnalyticsHelper.logEvent("ContactsListActivity", "button_pressed", "selected_from_list");
            final ContactsAdapter contactsAdapter = ContactsListActivity.this.adapter;
            //checking which item is clicked and proper action
            final Object clickedItem = contactsAdapter.items.get(position);

            if (clickedItem instanceof Contact) {
                final Contact selectedContact = (Contact) clickedItem;

                final View excludedLayout = view.findViewById(R.id.contact_excluded_layout);

                // Whether the contact is already added is read from the row's own view state
                // rather than checked again against the children list.
                if (excludedLayout.getVisibility() == View.VISIBLE) { //contact is already added as tracker
                    PackageViewUtilsKt.showToast(ContactsListActivity.this,
                            getString(R.string.activity_contacts_alreadyAdded), Toast.LENGTH_SHORT);
                } else {
                    final Intent intent = new Intent(ContactsListActivity.this, ChildEditActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.CONTACT", selectedContact);
                    // The experiment variant is forwarded from this activity's own intent; it is
                    // null if it was not supplied.
                    intent.putExtra("experiment_variant_location", getIntent().getStringExtra("experiment_variant_location"));

                    // The row avatar is shared with the editor by transition name, so the image
                    // animates into the next screen.
                    final ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            ContactsListActivity.this,
                            view.findViewById(R.id.contact_avatar_image_view),
                            getString(R.string.activity_childEdit_imageView_transitionName));
                    // Uses request code 24, the same as manual entry, so onActivityResult treats
                    // both paths the same way.
                    ActivityCompat.startActivityForResult(ContactsListActivity.this, intent, 24, activityOptionsCompat.toBundle());
                }
            }
        }
    }
}
