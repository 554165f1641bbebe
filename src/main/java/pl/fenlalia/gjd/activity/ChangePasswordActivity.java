/*
 * Lets the user change the account password from an old and a new password field, submitting
 * through the save menu item. Each field shows its validation error on its TextInputLayout, and an
 * ErrorClearingTextWatcher is attached to each layout as the user types. Only when both checks
 * pass is an ExportRequest built from the new and then the old password and sent, with the reply
 * going to ChangePasswordCallback. The old field is checked only while its layout is visible, so a
 * subclass that hides it skips that check.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.handlers.ChangePasswordCallback;
import app.net.request.ExportRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.ErrorClearingTextWatcher;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;
import app.dialog.PackageViewUtilsKt;

/**
 * The change password activity lets a user change logged info password.
 */
public class ChangePasswordActivity extends GJDActivity {
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;

    public TextInputLayout oldPasswordLayout;
    public TextInputLayout newPasswordLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        requireSession = false;

        oldPasswordEdit = findViewById(R.id.activity_change_password_old_password_edit_text);
        oldPasswordLayout = findViewById(R.id.activity_change_password_old_password_input_layout);

        newPasswordEdit = findViewById(R.id.activity_change_password_new_password_edit_text);
        newPasswordLayout = findViewById(R.id.activity_change_password_new_password_input_layout);

        // Each watcher is given the layout whose error it belongs to.
        oldPasswordEdit.addTextChangedListener(new ErrorClearingTextWatcher(oldPasswordLayout));
        newPasswordEdit.addTextChangedListener(new ErrorClearingTextWatcher(newPasswordLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_password, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                AnalyticsHelper.logEvent("ui_action->ChangePasswordActivity", "button_press", "save_password");

                final String oldPassword = oldPasswordEdit.getText().toString();
                final String newPassword = newPasswordEdit.getText().toString();

                // Both checks run even after the first one fails, so errors on both fields appear
                // at once.
                boolean validated = true;

                // A hidden old password field (ChangePasswordWithoutOldPasswordActivity) is not required.
                if (TextUtils.isEmpty(oldPassword) && oldPasswordLayout.getVisibility() == View.VISIBLE) {
                    // The error text and the enabled error state are set together here and cleared
                    // together in the else branch.
                    oldPasswordLayout.setError(getString(R.string.activity_changePassword_oldPasswordEmpty));
                    oldPasswordLayout.setErrorEnabled(true);
                    validated = false;
                } else {
                    oldPasswordLayout.setError(null);
                    oldPasswordLayout.setErrorEnabled(false);
                }

                // The length rule lives in isPasswordLongEnough; an empty new password gets the
                // empty message and a non-empty one that fails gets the too-short message.
                if (!PackageViewUtilsKt.isPasswordLongEnough(newPassword)) {
                    newPasswordLayout.setError(getString(TextUtils.isEmpty(newPassword) ? R.string.global_fieldValidation_passwordEmpty : R.string.global_fieldValidation_passwordShort));
                    newPasswordLayout.setErrorEnabled(true);
                    validated = false;
                } else {
                    newPasswordLayout.setError(null);
                    newPasswordLayout.setErrorEnabled(false);
                }

                if (validated) {
                    // When the old field is hidden, oldPassword is whatever the hidden field
                    // holds, normally an empty string.
                    sendRequest(new ExportRequest(newPassword, oldPassword), new ChangePasswordCallback(ChangePasswordActivity.this), true);
                }

                // The save item is consumed even when validation fails, so it is not passed on to
                // the parent.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen loses focus.
        hideSoftInput(newPasswordEdit);
    }

}
