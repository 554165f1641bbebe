/*
 * Shows one of four child-related actions, chosen by an Action enum extra. onCreate configures one
 * shared layout per action and wires the button to send an SMS, run a ChildActionRequest through
 * the inherited executeRequest, or just close. While the activity is resumed, a local broadcast
 * receiver listens for location-agreement broadcasts and finishes the screen when the broadcast id
 * matches the selected child. receiverRegistered keeps registration in onResume paired with
 * removal in onPause. finishWithSuccess logs the action, shows a per-action toast, stores the
 * current time as the child's timestamp and finishes.
 */
package pl.fenlalia.gjd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Callback;

import app.ui.handlers.ChildActionCompleteHandler;
import app.ui.handlers.ChildActionRefreshHandler;
import app.request.ChildActionRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.enums.ServerActionOnChildEnum;
import pl.fenlalia.gjd_zwd.R;

public class ChildActionActivity extends InContextOfSelectedLocalizableActivity {

    //true, when receiver register itself to localBroadCastManager
    public boolean receiverRegistered;

    //BroadcastReceiver, which check if tracker sent loc agree response.
    public BroadcastReceiver localReceiver;

    /**
     * onCreate and finishWithSuccess both read this value from the same intent extra key, so the
     * two always see the same action.
     */
    public enum Action {
        SEND_APP,
        LOC_AGREEMENT,
        INFO,
        BDR_LOC_AGREEMENT
    }

    /**
     * An inner, non-static class, so it can read selectedChild and finish the enclosing activity.
     */
    public class ChildActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Integer.MIN_VALUE is the default when the extra is missing. The check below drops
            // that value and anything lower, so a broadcast without an id does nothing.
            final long childId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Integer.MIN_VALUE);

            if (childId <= Integer.MIN_VALUE) {
                return;
            }

            // Only a broadcast for the child shown here closes the screen; ids of other children
            // are ignored.
            if (childId == selectedChild.getId()) {
                ChildActionActivity.this.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_action);

        //receiver, which will finish activity when response for loc agreement
        //will arrive for selected child
        localReceiver = new ChildActionReceiver();

        //View components, which I use
        final RelativeLayout childInfoContainer = (RelativeLayout) findViewById(R.id.activity_child_action_container);
        final ImageView childAvatarImageView = (ImageView) findViewById(R.id.activity_child_action_child_avatar_image_view);
        final TextView childNameTextView = (TextView) findViewById(R.id.activity_child_action_child_name_text_view);
        final View msgIconImageView = findViewById(R.id.activity_child_action_msg_icon_image_view);
        final Button mainButton = (Button) findViewById(R.id.activity_child_action_button);
        final TextView topMessageTextView = (TextView) findViewById(R.id.activity_child_action_top_message_text_view);
        final TextView headerTextView = (TextView) findViewById(R.id.activity_child_action_header_text_view);
        final TextView messageTextView = (TextView) findViewById(R.id.activity_child_action_message_text_view);
        final ImageView firstImageView = (ImageView) findViewById(R.id.activity_child_action_first_image_view);
        final ImageView tickImageView = (ImageView) findViewById(R.id.activity_child_action_tick_image_view);
        final View stepsLayout = findViewById(R.id.activity_child_action_steps_layout);

        //stuff, which is displayed when user send invitation for a BDR account
        final RelativeLayout bdrButtonContainer = (RelativeLayout) findViewById(R.id.activity_child_action_bdr_container);
        final Button bdrButton = (Button) findViewById(R.id.activity_child_action_bdr_button);

        //action type to execute
        final Action action = (Action) getIntent().getSerializableExtra("pl.fenlalia.gjd.INTENT_ACTION");

        //set view basing on action
        switch (action) {
            case SEND_APP:
                // These step views are looked up only in this branch; the other actions leave the
                // step texts as the layout defines them.
                final TextView firstStepTextView = (TextView) findViewById(R.id.activity_child_first_step_text_view);
                final TextView secondStepTextView = (TextView) findViewById(R.id.activity_child_second_step_text_view);
                final TextView thirdStepTextView = (TextView) findViewById(R.id.activity_child_third_step_text_view);

                setTitle(getString(R.string.activity_childAction_sendApp_title));
                msgIconImageView.setVisibility(View.GONE);
                headerTextView.setText(R.string.activity_childAction_sendApp_header);
                topMessageTextView.setVisibility(View.GONE);
                messageTextView.setText(R.string.activity_childAction_sendApp_message);
                messageTextView.setVisibility(View.VISIBLE);
                firstImageView.setImageResource(R.drawable.szara_kropa);
                firstStepTextView.setText(R.string.activity_childAction_sendApp_step1);
                secondStepTextView.setText(R.string.activity_childAction_sendApp_step2);
                thirdStepTextView.setText(R.string.activity_childAction_sendApp_step3);
                tickImageView.setVisibility(View.GONE);
                mainButton.setText(R.string.activity_childAction_sendApp_button_text);

                final String messageText = getString(R.string.activity_sendApp_sosokSmsMessage);
                // The HTML string resource is turned into plain text once here, before the click,
                // so the SMS body carries no markup.
                final String remindMessage = PackageViewUtilsKt.htmlToSpanned(messageText).toString();
                mainButton.setOnClickListener(v -> {
                    PackageViewUtilsKt.sendSms(ChildActionActivity.this, selectedChild.getMsisdn(), remindMessage, true);
                });

                break;
            // The button sends SEND_LOCATION_AGREE_REQUEST for the selected child, and
            // ChildActionCompleteHandler receives the outcome.
            case LOC_AGREEMENT:
                setTitle(selectedChild.getName());
                msgIconImageView.setVisibility(View.VISIBLE);
                headerTextView.setText(R.string.activity_childAction_sms_header_text);
                topMessageTextView.setText(getString(R.string.activity_childAction_info_topMessage_p1, selectedChild.getName()));
                topMessageTextView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                firstImageView.setBackgroundResource(R.drawable.dot_blue);
                tickImageView.setVisibility(View.VISIBLE);
                mainButton.setText(R.string.send);

                mainButton.setOnClickListener(view -> {
                    final ChildActionRequest smsRequest = new ChildActionRequest(ServerActionOnChildEnum.SEND_LOCATION_AGREE_REQUEST, selectedChild.getId());
                    executeRequest(smsRequest, new ChildActionCompleteHandler(ChildActionActivity.this));
                });
                break;
            // No request is sent here. The button shows a toast and finishes directly, so
            // finishWithSuccess and its timestamp update are not reached from this branch.
            case INFO:
                setTitle(getString(R.string.activity_childAction_info_title));
                msgIconImageView.setVisibility(View.VISIBLE);
                headerTextView.setText(getString(R.string.activity_childAction_info_header, selectedChild.getName()));
                topMessageTextView.setVisibility(View.GONE);
                messageTextView.setVisibility(View.GONE);
                firstImageView.setBackgroundResource(R.drawable.dot_blue);


                final ViewGroup.LayoutParams layoutParams = childAvatarImageView.getLayoutParams();
                // getDimension returns pixels as a float; the int cast truncates, so 120.7 px
                // becomes 120.
                layoutParams.width = (int) (getResources().getDimension(R.dimen.tracker_dialog_image_view_size));
                layoutParams.height = (int) (getResources().getDimension(R.dimen.tracker_dialog_image_view_size));
                childAvatarImageView.setLayoutParams(layoutParams);

                tickImageView.setVisibility(View.VISIBLE);
                mainButton.setText(R.string.close);

                mainButton.setOnClickListener(v -> {
                    Toast.makeText(ChildActionActivity.this, R.string.activity_childAction_infoAndSms_onFinish_message, Toast.LENGTH_LONG).show();
                    ChildActionActivity.this.finish();
                });

                break;

            // Hides the whole child info block and shows a separate button. It sends the same
            // request as LOC_AGREEMENT, but with ChildActionRefreshHandler instead of
            // ChildActionCompleteHandler.
            case BDR_LOC_AGREEMENT:
                setTitle(getString(R.string.activity_childAction_bdr_title));
                childInfoContainer.setVisibility(View.GONE);
                bdrButtonContainer.setVisibility(View.VISIBLE);
                bdrButton.setText(R.string.send_invitation);
                bdrButton.setOnClickListener(v -> {
                    executeRequest(new ChildActionRequest(ServerActionOnChildEnum.SEND_LOCATION_AGREE_REQUEST, selectedChild.getId()), new ChildActionRefreshHandler(ChildActionActivity.this));
                });
                break;

            default:
                break;
        }

        // Both methods are empty, so a failed avatar load just leaves the view as it is.
        final Callback imageLoadedCallBack = new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        };

        ImageCache.getInstance().loadChildImage(selectedChild, childAvatarImageView, imageLoadedCallBack);
        childNameTextView.setText(selectedChild.getName());

        //preparation before animation - move down view and make it transparent
        stepsLayout.setTranslationY(PackageViewUtilsKt.getScreenSize(this).y);
        stepsLayout.setAlpha(0.0f);

        //animation - taking view to its last position an make it visible
        stepsLayout.animate().translationY(0.0f).alpha(1.0f).setDuration(700);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag keeps unregister paired with the register call in onResume.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //activity will be closed after receive broadcast, that loc agree request
        //for this child user has been accepted
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(localReceiver, new IntentFilter("pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE"));
        receiverRegistered = true;
    }

    /**
     * BDR_LOC_AGREEMENT has no toast case and falls through the switch silently. INFO uses the
     * same message as SEND_APP. Every action that reaches this method still updates the timestamp.
     */
    public void finishWithSuccess() {
        final Action action = (Action) getIntent().getSerializableExtra("pl.fenlalia.gjd.INTENT_ACTION");
        AnalyticsHelper.logClassEvent(ChildActionActivity.class, "action_successful", action.name());

        switch (action) {
            case LOC_AGREEMENT:
                Toast.makeText(this, R.string.activity_childAction_infoAndSms_onFinish_message, Toast.LENGTH_LONG).show();
                break;
            case SEND_APP:
                Toast.makeText(this, getString(R.string.activity_childAction_sendApp_onFinish_message_p1, selectedChild.getName()), Toast.LENGTH_LONG).show();
                break;
            case INFO:
                Toast.makeText(this, getString(R.string.activity_childAction_sendApp_onFinish_message_p1, selectedChild.getName()), Toast.LENGTH_LONG).show();
                break;
        }

        //set timestamp for selected child
        GJDApplication.appDataHolder.setTimestamp(selectedChild.getId(), System.currentTimeMillis());

        //finish the action
        finish();
    }
}
