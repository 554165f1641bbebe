/*
 * Lets the user write a text message to the selected child and send it as an SmsRequest. onCreate
 * shows the receiver's name and wires the send button, which logs an analytics event and sends
 * only when validateMessage passes. onResume refreshes the tokens label from the application data
 * store each time the screen comes back.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handlers.SmsSendListener;
import app.request.SmsRequest;
import app.analytics.AnalyticsHelper;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd_zwd.R;

public class SendMessageActivity extends InContextOfSelectedLocalizableActivity {

    public TextView tokensTextView;
    public EditText messageEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        cancelableOnInternalError = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        messageEditText = (EditText) findViewById(R.id.activity_message_edit_text);
        tokensTextView = (TextView) findViewById(R.id.activity_message_tokens_text_view);
        Button sendButton = (Button) findViewById(R.id.activity_message_send_button);
        TextView chosenReceiver = (TextView) findViewById(R.id.activity_message_receiver);
        chosenReceiver.setText(selectedChild.getName());

        messageEditText.requestFocus();
        sendButton.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("ui_action->SendMessageActivity", "button_press", "bottom_send");
            String message = messageEditText.getText().toString();
            if (validateMessage(message)) {
                executeRequest(new SmsRequest(selectedChild.getId(), message), new SmsSendListener(this));
            }
        });
    }

    /**
     * Collects every failed rule rather than stopping at the first: length must be 1 to 150
     * characters, the whole text must match the pattern string resource, and a receiver must be
     * selected. For example, an empty message fails the length rule and also the pattern rule
     * unless the pattern accepts empty text, so both texts are joined. The joined text goes
     * through htmlToSpanned and back to a plain string, so markup in the resources becomes text,
     * and one dialog shows it all; true is returned only when nothing failed.
     */
    public final boolean validateMessage(String message) {
        String errorMessage = "";
        if (message.length() < 1 || message.length() > 150) {
            errorMessage += getString(R.string.activity_sendMessage_invalidContent);
        }
        if (!message.matches(getString(R.string.pattern_message))) {
            errorMessage += getString(R.string.activity_sendMessage_invalidContentCharacters);
        }
        if (this.selectedChild == null) {
            errorMessage += getString(R.string.activity_sendMessage_noReceiver);
        }
        if (!errorMessage.isEmpty()) PackageViewUtilsKt.showSimpleDialog(this, "", PackageViewUtilsKt.htmlToSpanned(errorMessage).toString());

        return errorMessage.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate, so the label follows changes to
        // dataStore.updatedAt made while another screen was open.
        tokensTextView.setText(String.format(getString(R.string.activity_sendMessage_tokens_p1), GJDApplication.instance.dataStore.updatedAt));
    }

}
