/*
 * Shows an upsell info screen built from a serialized InfoScreen passed in the launching intent:
 * an HTML body in a WebView, an optional action bar title, an image from a URL or a named
 * drawable, an optional action icon and a single button. The button's click is routed through the
 * static handleUpsellClick, which acts on whatever ServerCommunicationActivity it is given. That
 * handler opens WebActivity for a link, or looks up an Action in the application-wide upsell
 * schema and either shows a dialog of up to three buttons or starts SelectSubscriptionActivity.
 * With neither a link nor an action id, it just finishes the activity. Analytics events keyed by
 * the location request id and a caller string are logged along the way.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import app.analytics.AnalyticsHelper;
import app.analytics.UpsellClickListener2;

import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public class InfoScreenActivity extends ServerCommunicationActivity {

    /**
     * The returned listener only captures its arguments and defers all work to handleUpsellClick
     * at click time, passing the clicked view through.
     */
    public static View.OnClickListener createUpsellClickListener(final ServerCommunicationActivity activity, final UpsellSchema.InfoScreen infoScreen, final String caller, final String locationRequestId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoScreenActivity.handleUpsellClick(locationRequestId, caller, infoScreen, activity, view);
            }
        };
    }

    public static void handleUpsellClick(String locationRequestId, String caller, UpsellSchema.InfoScreen infoScreen, ServerCommunicationActivity activity, View view) {
        // Events tagged with the request id and caller are logged only when both are non-empty;
        // from onCreate both always are, since the caller contains "_" and the id comes from
        // String.valueOf.
        boolean logEvents = !TextUtils.isEmpty(locationRequestId) && !TextUtils.isEmpty(caller);

        // A non-empty link takes precedence, so if both btnLink and btnAction are set, the action
        // is ignored.
        if (!TextUtils.isEmpty(infoScreen.btnLink)) {
            if (logEvents) {
                AnalyticsHelper.logEvent("upselling_url_shown", locationRequestId, caller);
            }
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.URL", infoScreen.btnLink);
            activity.startActivity(intent);
            // The calling activity is finished after WebActivity starts, so going back from the
            // web page skips it.
            activity.finish();
        } else if (infoScreen.btnAction != null) {
            UpsellSchema upsellSchema = GJDApplication.instance2.upsellSchema;
            // The Action is looked up by btnAction among the actions of the shared schema held by
            // GJDApplication.instance2.
            UpsellSchema.Action action = UpsellSchema.findById(upsellSchema.actions, infoScreen.btnAction);
            // This event is logged whatever logEvents is, with the caller as its first argument.
            AnalyticsHelper.logEvent(caller, "upsell_button_clicked", "");
            Context context = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(PackageViewUtilsKt.htmlToSpanned(action.title));
            builder.setMessage(PackageViewUtilsKt.htmlToSpanned(action.html));

            // Button ids come from buttons, falling back to noTokenButtons when that list is null
            // or empty; if both are empty, no dialog is built and the activity finishes.
            List<Long> ids = action.buttons;
            if (ids == null || ids.isEmpty()) {
                ids = action.noTokenButtons;
            }
            if (ids != null && !ids.isEmpty()) {
                // The first id is always the negative button: [a] gives only a negative button,
                // [a, b] gives negative a and positive b, and [a, b, c] also adds a neutral
                // button; ids after the third are ignored.
                UpsellSchema.UpsellButton negativeButton = GJDApplication.instance2.upsellSchema.getButton(ids.get(0));

                // Each button gets its own UpsellClickListener2 carrying that button plus the
                // caller and request id; the listener variable is reused for the neutral and
                // positive buttons.
                DialogInterface.OnClickListener listener = new UpsellClickListener2(activity, negativeButton, caller, locationRequestId);
                builder.setNegativeButton(negativeButton.getText(), listener);

                UpsellSchema.UpsellButton neutralButton = null;
                UpsellSchema.UpsellButton positiveButton = null;

                // With three ids the middle one becomes the neutral button
                if (ids.size() > 2) {
                    neutralButton = GJDApplication.instance2.upsellSchema.getButton(ids.get(1));
                    positiveButton = GJDApplication.instance2.upsellSchema.getButton(ids.get(2));
                } else if (ids.size() > 1) {
                    positiveButton = GJDApplication.instance2.upsellSchema.getButton(ids.get(1));
                }

                if (neutralButton != null) {
                    listener = new UpsellClickListener2(activity, neutralButton, caller, locationRequestId);
                    builder.setNeutralButton(neutralButton.getText(), listener);
                }

                if (positiveButton != null) {
                    listener = new UpsellClickListener2(activity, positiveButton, caller, locationRequestId);
                    builder.setPositiveButton(positiveButton.getText(), listener);
                }

                if (logEvents) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AnalyticsHelper.logEvent("upselling_popup_cancel", locationRequestId, caller);
                        }
                    });

                    // This is logged before the branch below, so it is recorded even when the
                    // subscription screen opens instead of the dialog.
                    AnalyticsHelper.logEvent("upselling_popup_shown", locationRequestId, caller);
                }

                // When the positive button has subscription groups, the dialog that was built is
                // never shown. The button is passed as an extra to SelectSubscriptionActivity
                // under request code 1, and the activity is not finished here.
                if (positiveButton != null && positiveButton.subscriptionsGroups != null && !positiveButton.subscriptionsGroups.isEmpty()) {
                    Intent intent = new Intent(activity, SelectSubscriptionActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.IntentExtras.UPSELL_BUTTON", positiveButton);
                    activity.startActivityForResult(intent, 1);
                } else {
                    final Context context2 = context;
                    // The dialog is created before the show listener so the listener can capture
                    // it; the default style is applied only once the dialog is actually showing.
                    final AlertDialog dialog = builder.create();
                    DialogInterface.OnShowListener singleOnShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            PackageViewUtilsKt.applyDefaultDialogStyle(dialog, context2, dialogInterface);
                        }
                    };
                    dialog.setOnShowListener(singleOnShowListener);
                    dialog.show();
                }
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    // The override configuration is skipped on API 21 to 25
    @Override
    public void applyOverrideConfiguration(Configuration newConfiguration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.applyOverrideConfiguration(newConfiguration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_info);

        // The INFO_SCREEN extra must be present, because infoScreen is dereferenced on the next
        // line without a check.
        final UpsellSchema.InfoScreen infoScreen = (UpsellSchema.InfoScreen) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN");
        String locationRequestId = String.valueOf(infoScreen.id);
        // The caller joins the calling class name and the highest subscription's enum name, for
        // example "Foo" and BAR give "Foo_BAR"; a missing extra gives a "null_" prefix.
        String caller = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME") + "_" + GJDApplication.instance2.dataStore.subscription.getHighestSubscription().name();

        WebView webView = (WebView) findViewById(R.id.activity_screen_info_web_view);
        Button actionButton = (Button) findViewById(R.id.activity_screen_info_button);
        ImageView imageView = (ImageView) findViewById(R.id.activity_screen_info_image_view);
        ImageView actionIcon = (ImageView) findViewById(R.id.activity_screen_info_action_icon_image_view);

        if (!TextUtils.isEmpty(infoScreen.getTitle()) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(infoScreen.getTitle());
        }

        webView.getSettings().setDomStorageEnabled(true);
        // The HTML is loaded with no base URL as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, infoScreen.html, "text/html", "UTF-8", null);
        actionButton.setText(infoScreen.getButtonText());

        // A remote graphic URL wins over a bundled image; graphicName is resolved to a drawable id
        // at runtime, and 0 means no such drawable, so the image view is hidden.
        if (!TextUtils.isEmpty(infoScreen.graphicUrl)) {
            Picasso.get().load(infoScreen.graphicUrl).into(imageView);
        } else {
            int imageId = getResources().getIdentifier(infoScreen.graphicName, "drawable", getPackageName());
            if (imageId > 0) {
                imageView.setImageResource(imageId);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // The icon is shown only when an action exists and maps to a non-zero drawable id.
        if (infoScreen.appFunctionalityAction != null) {
            int resourceId = infoScreen.appFunctionalityAction.getDrawableResId();
            if (resourceId != 0) {
                actionIcon.setImageResource(resourceId);
                actionIcon.setVisibility(View.VISIBLE);
            } else {
                actionIcon.setVisibility(View.GONE);
            }
        } else {
            actionIcon.setVisibility(View.GONE);
        }

        actionButton.setOnClickListener(createUpsellClickListener(this, infoScreen, caller, locationRequestId));
        // The result is set up front, so any later return to the caller delivers -10017 unless
        // something else sets the result first.
        setResult(-10017);
        // onCreate runs again when the activity is recreated, so this event is logged each time as
        // well.
        AnalyticsHelper.logEvent("upselling_shown", locationRequestId, caller);
    }

}
