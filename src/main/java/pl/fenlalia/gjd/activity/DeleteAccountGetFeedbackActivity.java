/*
 * Collects an optional reason and free-text feedback, then deletes the account after a
 * confirmation dialog. On the dialog's positive button, an empty text with no reason chosen
 * (spinner position 0) sends DeleteDataRequest straight away, handled by
 * DeleteAccountResultCallback. Otherwise the feedback is sent first as a SendMessageRequest,
 * handled by DeleteAccountFeedbackHandler. The reasonSpinner and feedbackText fields are shared
 * between onCreate and the dialog listener.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.ui.handlers.DeleteAccountFeedbackHandler;
import app.net.request.DeleteDataRequest;
import app.net.request.SendMessageRequest;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * I try to send app feedback and delete account
 */
public class DeleteAccountGetFeedbackActivity extends ServerCommunicationActivity {

    /**
     * Position 0 is treated as "no reason"; only positions above 0 count as a chosen reason.
     */
    public Spinner reasonSpinner;
    /**
     * Rebuilt from "" on each confirmation, so pressing the button again does not pile up text
     * from the earlier attempt.
     */
    public String feedbackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_get_feedback);

        reasonSpinner = (Spinner) findViewById(R.id.activity_delete_account_get_feedback_spinner);
        final EditText feedbackEditText = (EditText) findViewById(R.id.activity_delete_account_get_feedback_edit_text);
        final Button sendAndDeleteButton = (Button) findViewById(R.id.activity_delete_account_get_feedback_button);

        sendAndDeleteButton.setOnClickListener(view -> {
            final DialogInterface.OnClickListener confirmationListener = new DeleteAccountConfirmationListener(feedbackEditText);
            PackageViewUtilsKt.showDialog(DeleteAccountGetFeedbackActivity.this,
                    getString(R.string.activity_deleteAccount_dialog_header),
                    getString(R.string.activity_deleteAccount_dialog_message),
                    getString(R.string.activity_deleteAccount_button_text),
                    getString(R.string.cancel),
                    confirmationListener);
        });
    }

    public final void requestDeletionWithoutFeedback() {
        // DeleteAccountResultCallback sets this activity's result and finishes it once deletion
        // succeeds.
        executeRequestWithOptions(new DeleteDataRequest(), new DeleteAccountResultCallback(this), true);
    }

    private class DeleteAccountConfirmationListener implements DialogInterface.OnClickListener {

        private final EditText feedbackEditText;

        public DeleteAccountConfirmationListener(final EditText feedbackEditText) {
            this.feedbackEditText = feedbackEditText;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Only the positive button acts; cancelling the dialog leaves both inputs unchanged.
            if (DialogInterface.BUTTON_POSITIVE == which) {

                // Example: spinner at 0 and empty text skip feedback and delete right away.
                if (TextUtils.isEmpty(feedbackEditText.getText()) && reasonSpinner.getSelectedItemPosition() <= 0) {
                    requestDeletionWithoutFeedback();
                } else {
                    feedbackText = "";
                    // Example: reason "Too expensive" and text "ok" give "Too expensive - ok"; the
                    // reason alone gives "Too expensive - "; the text alone gives "ok".
                    if (reasonSpinner.getSelectedItemPosition() > 0) {
                        feedbackText += reasonSpinner.getSelectedItem().toString();
                        feedbackText += " - ";
                    }
                    if (!TextUtils.isEmpty(feedbackEditText.getText())) {
                        feedbackText += feedbackEditText.getText().toString();
                    }

                    hideSoftInput(feedbackEditText);
                    // The message is null when the text is empty, even though feedbackText may
                    // hold the reason. When text is present, the message repeats the reason,
                    // because the reason is also passed on its own.
                    final String message = TextUtils.isEmpty(feedbackEditText.getText()) ? null : feedbackText;
                    final String reason = reasonSpinner.getSelectedItemPosition() > 0 ? reasonSpinner.getSelectedItem().toString() : null;
                    executeRequest(new SendMessageRequest(message, reason), new DeleteAccountFeedbackHandler(DeleteAccountGetFeedbackActivity.this));
                }
            }
        }
    }
}
