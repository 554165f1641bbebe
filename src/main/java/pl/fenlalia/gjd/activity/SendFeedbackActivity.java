/*
 * Shows a form for free-text feedback and sends it to the server. The button's click handler reads
 * the text and, when it has content, builds a SendMessageRequest and runs it through the inherited
 * executeRequest with a FeedbackSendListener that is also given the button.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.handlers.FeedbackSendListener;
import app.net.request.SendMessageRequest;

import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

public class SendFeedbackActivity extends ServerCommunicationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_feedback);

        final Button sendFeedbackButton = (Button) findViewById(R.id.activity_send_feedback_button);
        final EditText messageText = (EditText) findViewById(R.id.activity_send_feedback_edit_text);
        sendFeedbackButton.setOnClickListener(v -> {
            Editable message = messageText.getText();
            // TextUtils.isEmpty is true only for null or zero length, so a message of only spaces
            // passes and is sent; an empty one shows a long toast and nothing is sent.
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(this, R.string.activity_sendFeedback_empty_message, Toast.LENGTH_LONG).show();
                return;
            }
            executeRequest(new SendMessageRequest(message.toString()), new FeedbackSendListener(this, sendFeedbackButton));
        });
    }
}
