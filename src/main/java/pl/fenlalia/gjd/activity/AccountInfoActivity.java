/*
 * Shows the signed-in account's stored data and lets the user edit two text fields, change the
 * password, buy packages or delete the account. onCreate fills the views from GJDApplication's
 * dataStore. The save menu item checks both fields, gathers every failed rule into one message,
 * and sends SaveDataRequest only when none failed.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handlers.AccountInfoSaveHandler;
import app.net.request.SaveDataRequest;
import app.analytics.AnalyticsHelper;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * The account info.
 *
 */
public class AccountInfoActivity extends GJDActivity {

    /**
     * Kept as fields because the save branch reads both fields back when the menu item is pressed.
     */
    public EditText nameView;
    public EditText emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_account_info);

        nameView = (EditText) findViewById(R.id.account_info_activity_name_view);
        emailView = (EditText) findViewById(R.id.account_info_activity_email_view);
        TextView accountInfoTokensView = (TextView) findViewById(R.id.account_info_activity_loc_tokens_view);
        TextView accountInfoSMSTokensView = (TextView) findViewById(R.id.account_info_activity_sms_tokens_view);
        TextView accountInfoDeleteTextView = (TextView) findViewById(R.id.activity_account_info_delete_text_view);

        Button buyTokensButton = (Button) findViewById(R.id.buy_tokens_button);
        View detailsLayout = findViewById(R.id.account_info_activity_details_layout);
        // nameView starts with dataStore.email and emailView with dataStore.phoneNumber; the save
        // check later compares the edited text against these same two values.
        nameView.setText(GJDApplication.instance.dataStore.email);
        emailView.setText(GJDApplication.instance.dataStore.phoneNumber);
        accountInfoTokensView.setText(String.valueOf(GJDApplication.instance.dataStore.createdAt));
        accountInfoSMSTokensView.setText(String.valueOf(GJDApplication.instance.dataStore.updatedAt));
        buyTokensButton.setOnClickListener((v) -> {
            AnalyticsHelper.logEvent("ui_action->AccountInfoActivity", "button_press", "buy_button");
                    startActivity(new Intent(this, PackagesListActivity.class));
                }
        );
        // The details layout and the delete link are hidden, so the delete listener below cannot
        // be tapped while the link stays GONE.
        detailsLayout.setVisibility(android.view.View.GONE);
        accountInfoDeleteTextView.setVisibility(android.view.View.GONE);
        // Account deletion uses request code 1, the same as the password screen.
        accountInfoDeleteTextView.setOnClickListener((av) -> startActivityForResult(new Intent(this, DeleteAccountActivity.class), 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the menu.
        getMenuInflater().inflate(R.menu.account_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_password:
                // Start password change activity.
                AnalyticsHelper.logEvent("ui_action->AccountInfoActivity", "button_press", "menu_change_password");
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // The false flag is passed to ChangePasswordActivity under
                // ACTION_LOGGED_IN_NEW_PASSWORD.
                intent.putExtra("pl.fenlalia.gjd.ACTION_LOGGED_IN_NEW_PASSWORD", false);
                startActivityForResult(intent, 1);
                return true;
            case R.id.save:
                AnalyticsHelper.logEvent("ui_action->AccountInfoActivity", "button_press", "save");
                // Every rule is checked, not just the first one to fail, and a newLine is added
                // only when text already exists. For example, an unchanged name and email that
                // pass the other checks give only the no-changes message.
                String nameField = nameView.getText().toString();
                String emailField = emailView.getText().toString();
                boolean valid = true;
                StringBuilder stringBuilder = new StringBuilder();
                if (nameField.isEmpty()) {
                    stringBuilder.append(getString(R.string.global_fieldValidation_nameEmpty));
                }
                if (!PackageViewUtilsKt.isValidNameLength(nameField)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(getString(R.string.newLine));
                    }
                    stringBuilder.append(getString(R.string.global_fieldValidation_nameIncorrectLength));
                }
                if (!PackageViewUtilsKt.isAlphanumericPolish(nameField, false)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(getString(R.string.newLine));
                    }
                    stringBuilder.append(getString(R.string.global_fieldValidation_nameIncorrectCharset));
                }
                // An empty email is accepted and skips the format check.
                if (!emailField.isEmpty()) {
                    if (!PackageViewUtilsKt.isValidEmailWithinLimit(emailField)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(getString(R.string.newLine));
                        }
                        stringBuilder.append(getString(R.string.global_fieldValidation_emailInvalid));
                    }
                }
                // The match ignores case, so changing only letter case counts as no change.
                if (nameField.equalsIgnoreCase(GJDApplication.instance.dataStore.email) && emailField.equalsIgnoreCase(GJDApplication.instance.dataStore.phoneNumber)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(getString(R.string.newLine));
                    }
                    stringBuilder.append(getString(R.string.global_fieldValidation_noChanges));
                }
                if (TextUtils.isEmpty(stringBuilder)) {
                    valid = true;
                } else {
                    // The gathered text is parsed as HTML and turned back into plain text before
                    // it is shown.
                    String invalidFormMessage = PackageViewUtilsKt.htmlToSpanned(stringBuilder.toString()).toString();
                    PackageViewUtilsKt.showSimpleDialog(this, null, invalidFormMessage);
                    valid = false;
                }
                if(valid) {
                    // Sent only when no message was gathered, and AccountInfoSaveHandler handles
                    // the response.
                    executeRequestWithOptions(new SaveDataRequest(nameField, emailField),new AccountInfoSaveHandler(this),true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
