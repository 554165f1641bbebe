/*
 * Shows the order step of registration and sends the final registration request. onCreate takes
 * the subscription data from the intent, or from a Remote Config JSON string when one parses. If
 * there is nothing to offer, it calls sendRegistration at once without building any screen.
 * Otherwise it preselects a subscription and lets the user swap it through
 * RegisterOrangeSubscriptionsListActivity, whose choice comes back in onActivityResult. When
 * confirmed with both agreements ticked, it sends the request, and each reply ends the activity
 * with a result code the caller acts on.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import app.contacts.RemoteConfigActivity;
import app.network.ResultCallbackAdapter;
import app.net.request.RegisterPlayRequest;
import app.net.request.RegisterRequest;
import app.model2.BaseBean;
import app.model2.CodeMessage;
import app.analytics.AnalyticsHelper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.communication.frames.response.PinVerificationWithSubscriptionDataResponse;
import pl.fenlalia.gjd.communication.frames.response.RegisterWithPlayResponse;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;
import pl.fenlalia.gjd_zwd.R;

public class RegisterOrderActivity extends ServerCommunicationActivity {
    /**
     * Holds the subscription data from the intent, replaced in onCreate by the Remote Config copy
     * when that string is non-empty and parses.
     */
    public PinVerificationWithSubscriptionDataResponse subscriptionsResponse;
    /**
     * Non-null only when the caller passed a validated form response; it decides which of the two
     * requests sendRegistration builds.
     */
    public RegistrationFormValidationResponse formValidationResponse;
    /**
     * The subscription to order. It stays null when onCreate skips the screen, and the request
     * then carries a null subscription key.
     */
    public PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription selectedSubscription;
    /**
     * The preselected subscription, kept so analytics can tell whether the user changed the
     * choice; it is compared by reference, not with equals.
     */
    public PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription defaultSubscription;

    public CheckBox regulationsCheckBox;
    public CheckBox earlyAccessCheckBox;
    public TextView headerTextView;
    public TextView descriptionTextView;
    public TextView preOrderInfoTextView;

    /**
     * Needs selectedSubscription set and the three text views bound, which is only the case once
     * onCreate has built the screen. All three texts are treated as HTML.
     */
    public final void showSubscriptionDetails() {
        headerTextView.setText(PackageViewUtilsKt.htmlToSpanned(selectedSubscription.headerText));
        descriptionTextView.setText(PackageViewUtilsKt.htmlToSpanned(selectedSubscription.advertText));
        preOrderInfoTextView.setText(PackageViewUtilsKt.htmlToSpanned(selectedSubscription.agreementText));
    }

    /**
     * Both check boxes must be ticked; otherwise only a toast is shown and nothing is sent.
     */
    public void onConfirmClicked(View v) {
        if (!regulationsCheckBox.isChecked() || !earlyAccessCheckBox.isChecked()) {
            PackageViewUtilsKt.showToast(this, getString(R.string.activity_registerOrangeOrder_noAgreements_message), isStarted);
        } else {
            sendRegistration();
        }
    }

    /**
     * Called from the confirm button and also directly from onCreate when the screen is skipped.
     * It therefore reads only the intent and fields, never the views.
     */
    public final void sendRegistration() {

        // Registration with the validated Play form
        if (formValidationResponse != null) {
            AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "sendRegistrationFrame", "RegisterWithPlayRequest");
            // Compares references: in the skipped case both fields are null, so this logs
            // "default".
            AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "select_order", selectedSubscription != defaultSubscription ? "changed" : "default");
            AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "sign_up", selectedSubscription != null ? "package_activated" : "package_not_activated");

            // The request carries the validated form's message and the chosen key, or null when
            // nothing is selected.
            executeRequestWithOptions(new RegisterPlayRequest(formValidationResponse.message, selectedSubscription != null ? selectedSubscription.subscriptionKey : null), new ResultCallbackAdapter() {
                @Override
                public void onSuccess(BaseBean params) {
                    RegisterWithPlayResponse resp = (RegisterWithPlayResponse) params;

                    // A status other than OK ends one of two ways. If the reply carries playCode
                    // text, it is shown in a dialog and the activity stays open; otherwise the
                    // activity closes without setting a result here.
                    if (!RegisterWithPlayResponse.PlayRegistrationStatus.OK.equals(resp.status)) {
                        AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "GJD_r3", "error");

                        if (!TextUtils.isEmpty(resp.playCode)) {
                            PackageViewUtilsKt.showSimpleDialogWithFlag(RegisterOrderActivity.this, null, PackageViewUtilsKt.htmlToSpanned(resp.playCode), true);
                        } else {
                            finish();
                        }
                    } else {
                        AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "GJD_r3", "ok");
                        AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "registration", null);

                        Intent returnIntent = new Intent();
                        // Copies every extra of the incoming intent into the result, then adds the
                        // MSISDN taken from the reply's message. The result is returned under
                        // -10016.
                        returnIntent.putExtras(getIntent());
                        returnIntent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", resp.message);

                        setResult(-10016, returnIntent);
                        finish();
                    }
                }
            }, true);

        } else {    // Registration with the entered account data
            AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "sendRegistrationFrame", "RegisterWithSubscriptionRequest");
            // Name, e-mail, password and registration key all come from the incoming intent
            // extras; a missing extra is passed on as null.
            executeRequestWithOptions(new RegisterRequest(getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.NAME"), getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.EMAIL"),
                    getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD"), selectedSubscription != null ? selectedSubscription.subscriptionKey : null,
                    getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY")), new ResultCallbackAdapter() {
                @Override
                public void onSuccess(BaseBean params) {
                    CodeMessage mc = (CodeMessage) params;

                    // Code 1 returns the MSISDN, password and agreements (the map saves them once
                    // logged in) from the incoming intent under -10006. Any other code returns the
                    // server message under -44.
                    if (mc.code == 1) {
                        AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "registered", "");
                        AnalyticsHelper.logEvent("RegisterOrangeOrderActivity", "registration", null);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN"));
                        returnIntent.putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD"));
                        returnIntent.putExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP", getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP"));
                        setResult(-10006, returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pl.fenlalia.gjd.IntentExtras.MESSAGE_TEXT", mc.message);
                        setResult(-44, returnIntent);
                        finish();
                    }

                    // This runs after finish on either branch, so the server message is still
                    // shown as a toast while the activity closes; isStarted is passed along to the
                    // helper.
                    String message = mc.message;
                    if (!TextUtils.isEmpty(message)) {
                        PackageViewUtilsKt.showToast(RegisterOrderActivity.this, message, isStarted);
                    }
                }
            }, true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);

        subscriptionsResponse = (PinVerificationWithSubscriptionDataResponse) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.PIN_VERIFICATION_RESULT");

        formValidationResponse = (RegistrationFormValidationResponse) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.PLAY_REGISTER_FORM_VALIDATION_RESPONSE");

        // A non-empty Remote Config value replaces the intent data entirely. If Gson throws, the
        // intent value is kept and the error is only printed.
        String json = FirebaseRemoteConfig.getInstance().getString("register_order_activeSubscriptions_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                subscriptionsResponse = new Gson().fromJson(json, PinVerificationWithSubscriptionDataResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Skips the order screen when there is no response, no table, a null or empty subscription
        // list, or a set skip flag. The null checks come first, so the later terms are only read
        // on a non-null response and table.
        boolean skip = subscriptionsResponse == null || subscriptionsResponse.subscriptionTable == null ||
                subscriptionsResponse.subscriptionTable.subscriptions == null || subscriptionsResponse.subscriptionTable.subscriptions.isEmpty() ||
                subscriptionsResponse.skip;

        if (skip) {
            String.format("Skipping because %s",
                    subscriptionsResponse == null ? "json is NULL" : subscriptionsResponse.skip ? "remote says skip" : "remote is empty");
            // With no layout set, the activity only sends the request and waits for its reply;
            // selectedSubscription is still null at this point.
            sendRegistration();
        } else {
            setContentView(R.layout.activity_register_orange_order);

            regulationsCheckBox = (CheckBox) findViewById(R.id.activity_register_order_regulations_acceptance_check_box);
            earlyAccessCheckBox = (CheckBox) findViewById(R.id.activity_register_order_early_access_check_box);
            headerTextView = (TextView) findViewById(R.id.activity_register_order_header_text_view);
            descriptionTextView = (TextView) findViewById(R.id.activity_register_order_description_message_text_view);
            preOrderInfoTextView = (TextView) findViewById(R.id.activity_register_order_packages_pre_order_information_text_view);
            ImageView logoImageView = (ImageView) findViewById(R.id.activity_register_order_form_logo_image_view);
            TextView switchSubscriptionTextView = (TextView) findViewById(R.id.activity_register_order_switch_subscription_text_view);
            TextView paymentObligationTextView = (TextView) findViewById(R.id.activity_register_order_payment_obligation_text_view);
            Button confirmButton = (Button) findViewById(R.id.activity_register_order_button);

            regulationsCheckBox.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_registerOrangePackages_regulationsAcceptance_html)));
            regulationsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            preOrderInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Reads the appLogo drawable from the current theme; the TypedArray is recycled as
            // soon as the drawable has been fetched from it.
            TypedArray a = obtainStyledAttributes(new int[]{R.attr.appLogo});
            Drawable d = a.getDrawable(0);
            a.recycle();
            logoImageView.setImageDrawable(d);


            // The switch link is only offered when there is a choice; with a single subscription
            // it is removed from the layout. The list screen receives this same response.
            if (subscriptionsResponse.subscriptionTable.subscriptions.size() > 1) {
                switchSubscriptionTextView.setOnClickListener((View v) -> {
                    Intent intent = new Intent(RegisterOrderActivity.this, RegisterOrangeSubscriptionsListActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.IntentExtras.PIN_VERIFICATION_RESULT", subscriptionsResponse);

                    startActivityForResult(intent, 1);
                });
            } else {
                switchSubscriptionTextView.setVisibility(View.GONE);
            }

            //search for default subscription
            for (PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription s : subscriptionsResponse.subscriptionTable.subscriptions) {
                if (s.selectedByDefault) {
                    selectedSubscription = s;
                    break;
                }
            }

            if (selectedSubscription == null) { //Not found? Choose first one.
                selectedSubscription = subscriptionsResponse.subscriptionTable.subscriptions.get(0);
            }

            // Remembered before any user change, so sendRegistration can log whether the selection
            // moved away from it.
            defaultSubscription = selectedSubscription;

            showSubscriptionDetails();

            RemoteConfigActivity.setTextIfNotEmpty(confirmButton, subscriptionsResponse.orderButtonText);
            RemoteConfigActivity.setTextIfNotEmpty(regulationsCheckBox, subscriptionsResponse.regulationAcceptanceText);
            RemoteConfigActivity.setTextIfNotEmpty(earlyAccessCheckBox, subscriptionsResponse.earlyAccessText);
            RemoteConfigActivity.setTextIfNotEmpty(switchSubscriptionTextView, subscriptionsResponse.switchSubscriptionText);
            RemoteConfigActivity.setTextIfNotEmpty(paymentObligationTextView, subscriptionsResponse.paymentObligationSubtext);

            confirmButton.setOnClickListener(this::onConfirmClicked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. -10012 is what the list screen
        // returns with the chosen subscription, and data must then be non-null; any other code
        // goes to the superclass.
        switch (resultCode) {
            case -10012:
                selectedSubscription = (PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription) data.getSerializableExtra("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION");
                showSubscriptionDetails();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION", selectedSubscription);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate has already picked the default, so a saved choice replaces it.
        // The headerTextView check covers the skipped case, where no views were bound.
        selectedSubscription = (PinVerificationWithSubscriptionDataResponse.SubscriptionTable.Subscription) savedInstanceState.getSerializable("pl.fenlalia.gjd.IntentExtras.SUBSCRIPTION");
        if (selectedSubscription != null && headerTextView != null) {
            showSubscriptionDetails();
        }
    }
}
