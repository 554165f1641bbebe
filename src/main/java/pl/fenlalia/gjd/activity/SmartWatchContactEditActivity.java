/*
 * Edits one saved watch contact passed in as a parcelable extra, and returns the change to the
 * caller instead of storing it. Save checks the name, writes the name and SOS flag into the
 * contact and finishes with result -35 and the updated contact; delete asks for confirmation and
 * finishes with result -36 and only the contact id. When the contact's phone equals the session
 * token, the SOS box and the delete item are hidden.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import app.model.SavedContact;
import app.util.ImageUtils;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class SmartWatchContactEditActivity extends GJDActivity {
    public SavedContact contact;
    public TextInputLayout nameLayout;
    public EditText nameEditText;
    public CheckBox sosCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_watch_contact_edit);

        // The extra must be present: contact is read right away for the title and used throughout
        // the screen.
        contact = (SavedContact) getIntent().getParcelableExtra("pl.fenlalia.gjd.CONTACT");
        setTitle(contact.name);

        nameLayout = (TextInputLayout) findViewById(R.id.activity_smart_watch_contact_edit_name_input_layout);
        nameEditText = (EditText) findViewById(R.id.activity_smart_watch_contact_edit_name_edit_text);
        sosCheckBox = (CheckBox) findViewById(R.id.activity_smart_watch_contact_edit_sos_notification_check_box);
        ImageView avatarImageView = (ImageView)findViewById(R.id.activity_smart_watch_contact_edit_avatar_image_view);

        nameEditText.setText(contact.name);
        sosCheckBox.setChecked(contact.selected);

        // A match between the session token and the contact's phone hides the SOS option here and
        // the delete item in onCreateOptionsMenu, so the two checks must stay the same.
        if(GJDApplication.instance.getSessionToken().equals(contact.phone)) {
            sosCheckBox.setVisibility(View.GONE);
        }

        // With no photo for the phone number, an initials bitmap is drawn from the first character
        // of the name, so the name needs at least one character.
        Uri uri = ImageUtils.getContactPhotoUri(this, contact.phone);

        if(uri != null) {
            avatarImageView.setImageURI(uri);
        } else {
            avatarImageView.setImageBitmap(ImageUtils.createInitialsBitmap(this, contact.name.subSequence(0,1).toString()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.smart_watch_contact_edit, menu);
        if(GJDApplication.instance.getSessionToken().equals(contact.phone)) {
            MenuItem delete = menu.findItem(R.id.delete_contact);
            delete.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_contact:
                // On a failed name check the error is shown and the screen stays open; true is
                // still returned because the item was handled.
                if (PackageViewUtilsKt.isValidName(nameEditText.getText().toString(), false)) {
                    // The contact from the intent is changed in place and sent back whole, so
                    // fields this screen does not edit travel back unchanged.
                    contact.name = nameEditText.getText().toString();
                    contact.selected = sosCheckBox.isChecked();

                    Intent intent = new Intent();
                    intent.putExtra("pl.fenlalia.gjd.CONTACT", contact);
                    setResult(-35, intent);
                    finish();
                } else {
                    nameLayout.setError(getString(R.string.activity_smartWatchContactEdit_empty_invalidName_message));
                }
                return true;
            case R.id.delete_contact:
                    PackageViewUtilsKt.showDialog(
                            this,
                            null,
                            getString(R.string.activity_smartWatchContacts_removalConfirmation_p1, contact.name),
                            getString(R.string.delete),
                            getString(R.string.no),
                            this::onDeleteConfirmed
                    );
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void onDeleteConfirmed(DialogInterface dialog, int button) {
        // Only the positive button deletes; the caller gets just contactId with result -36, not
        // the whole contact.
        if (DialogInterface.BUTTON_POSITIVE == button) {
            Intent intent = new Intent();
            intent.putExtra("pl.fenlalia.gjd.CONTACT_ID", contact.contactId);
            setResult(-36, intent);
            finish();
        }
    }
}
