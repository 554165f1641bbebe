/*
 * Form for adding or editing one notification person of the selected child. onResume fills the
 * inputs from the NOTIFICATION_PERSON intent extra, if one is present. The save menu item
 * validates the inputs and collects every error into one message shown in a dialog. When all
 * checks pass, it sends either an add request, answered to NotificationPersonAddRemoveListener, or
 * an update for the existing personId, answered to NotificationPersonEditSaveListener.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.PackageViewUtilsKt;
import app.model.NotificationPerson;
import app.request.NotificationLogRequest;
import app.request.NotificationRequest;
import app.ui.handlers.NotificationPersonAddRemoveListener;
import app.ui.handlers.NotificationPersonEditSaveListener;
import app.util.ResourceNameBuilder;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.enums.NotificationPersonTypeEnum;
import pl.fenlalia.gjd_zwd.R;

public class NotificationPersonEditActivity extends InContextOfSelectedLocalizableActivity {

    public NotificationPerson notificationPerson;

    public EditText nameInput;

    public EditText msisdnInput;

    public EditText emailInput;

    public Spinner statusSpinner;

    public TextView msisdnDisabledLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_person_edit);

        nameInput = (EditText) findViewById(R.id.notificationPersonsEdit_edit_name);
        msisdnInput = (EditText) findViewById(R.id.notificationPersonsEdit_edit_msisdn);
        msisdnDisabledLabel = (TextView) findViewById(R.id.notificationPersonsEdit_label_child_msisdn_not_enabled);
        emailInput = (EditText) findViewById(R.id.notificationPersonsEdit_edit_email);
        statusSpinner = (Spinner) findViewById(R.id.notificationPersonsEdit_edit_status);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_notification_person, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save: {
                StringBuilder sb = new StringBuilder();
                String msisdn = ResourceNameBuilder.textOf(msisdnInput);
                // The email is trimmed and lower-cased only for validation; the requests read the
                // input again through textOf.
                String email = emailInput.getText().toString().trim().toLowerCase();
                boolean canSave = false;
                boolean fieldsValid;
                // true while no error message has been appended yet
                boolean messageEmpty;

                // Errors are appended in the order msisdn, email, name, with the newLine string
                // between them. For example, an empty msisdn and an empty name give the
                // msisdnRequired text, then newLine, then nameEmpty, and the email is not checked
                // at all.
                if (msisdn.isEmpty()) {
                    sb.append(getString(R.string.global_fieldValidation_msisdnRequired));
                    fieldsValid = false;
                    messageEmpty = false;
                } else {
                    if (!PackageViewUtilsKt.isValidPhone(msisdn)) {
                        sb.append(getString(R.string.global_fieldValidation_msisdnIncorrect));
                        fieldsValid = false;
                        messageEmpty = false;
                    } else {
                        fieldsValid = true;
                        messageEmpty = true;
                    }
                    // An empty email passes. For example, a valid msisdn with a bad email still
                    // has messageEmpty true here, so the email error is added with no separator
                    // and messageEmpty becomes false.
                    if (!email.isEmpty() && !PackageViewUtilsKt.isValidEmailWithinLimit(email)) {
                        String errorMessage = getString(R.string.global_fieldValidation_emailInvalid);
                        if (!messageEmpty) {
                            sb.append(getString(R.string.newLine));
                        } else {
                            messageEmpty = false;
                        }
                        sb.append(errorMessage);
                        fieldsValid = false;
                    }
                }

                // A name error keeps canSave false; otherwise canSave takes fieldsValid. Saving
                // therefore needs a name, a valid msisdn, and an empty or valid email.
                if (nameInput.getText().toString().trim().isEmpty()) {
                    String errorMessage = getString(R.string.global_fieldValidation_nameEmpty);
                    if (!messageEmpty) {
                        sb.append(getString(R.string.newLine));
                    }
                    sb.append(errorMessage);
                } else {
                    canSave = fieldsValid;
                }

                if (canSave) {
                    // A person passed in without a personId is sent through the add request too,
                    // just like a blank form.
                    if (notificationPerson == null || notificationPerson.personId == null) {
                        NotificationPerson newNotificationPerson = new NotificationPerson();
                        newNotificationPerson.firstName = ResourceNameBuilder.textOf(nameInput);
                        // The fields follow the same mapping that onResume reads back: name to
                        // firstName, msisdn to lastName, and email to phone.
                        newNotificationPerson.phone = ResourceNameBuilder.textOf(emailInput);
                        newNotificationPerson.lastName = ResourceNameBuilder.textOf(msisdnInput);
                        newNotificationPerson.personType = NotificationPersonTypeEnum.ADDRESS_BOOK;
                        executeRequest(
                                new NotificationLogRequest(
                                        selectedChild.getId(),
                                        newNotificationPerson,
                                        statusSpinner.getSelectedItem().toString(),
                                        "A")
                                , new NotificationPersonAddRemoveListener(NotificationPersonEditActivity.this), true);
                    } else {
                        executeRequest(
                                new NotificationRequest(
                                        selectedChild.getId(),
                                        notificationPerson.personType,
                                        notificationPerson.personId,
                                        ResourceNameBuilder.textOf(msisdnInput),
                                        ResourceNameBuilder.textOf(nameInput),
                                        ResourceNameBuilder.textOf(emailInput),
                                        statusSpinner.getSelectedItem().toString())
                                , new NotificationPersonEditSaveListener(NotificationPersonEditActivity.this), true);
                    }
                } else {
                    // The collected text is parsed as HTML and flattened back to plain text for
                    // the dialog.
                    PackageViewUtilsKt.showSimpleDialog(this, getString(R.string.global_fieldValidation_dialogTitle), PackageViewUtilsKt.htmlToSpanned(sb.toString()).toString());
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The extra is read again on every resume, so the inputs are set from it each time the
        // activity returns to the foreground.
        notificationPerson = (NotificationPerson) getIntent().getSerializableExtra("pl.fenlalia.gjd.NOTIFICATION_PERSON");
        if (notificationPerson != null) {
            nameInput.setText(notificationPerson.firstName);
            msisdnInput.setText(notificationPerson.lastName);
            // For a MOBILE_STATION person the name and msisdn inputs are disabled and the
            // msisdn-not-enabled label is shown.
            if (notificationPerson.personType.equals(NotificationPersonTypeEnum.MOBILE_STATION)) {
                msisdnInput.setEnabled(false);
                nameInput.setEnabled(false);
                msisdnDisabledLabel.setVisibility(View.VISIBLE);
            }
            emailInput.setText(notificationPerson.phone);
            // The spinner index comes from the email field: "OK" selects 1, "SOS" selects 0, and
            // anything else, null included, selects 2. On save, the selected item's text is what
            // gets sent as the status.
            if (notificationPerson.email != null && notificationPerson.email.equals("OK")) {
                statusSpinner.setSelection(1);
            } else if (notificationPerson.email != null && notificationPerson.email.equals("SOS")) {
                statusSpinner.setSelection(0);
            } else {
                statusSpinner.setSelection(2);
            }
        }
        super.onResume();
    }
}
