/*
 * Handles a click on an upsell tip. It first logs a "tips" event with the source and the tip id,
 * then routes by the tip's fields in priority order: an app screen, an info screen, or finally a
 * web link. Screens that are opened this way use request code 1.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.InfoScreenActivity;
import pl.fenlalia.gjd.activity.PlacesActivity;
import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd_zwd.R;

public class UpsellClickListener implements View.OnClickListener {

    public Activity activity;
    public UpsellSchema.Tip upsell;
    /**
     * Used by the two-argument constructor. The value becomes the Firebase event name in logEvent.
     */
    public String source = "clicked";

    public UpsellClickListener(Activity activity, UpsellSchema.Tip upsell) {
        this.activity = activity;
        this.upsell = upsell;
    }

    public UpsellClickListener(Activity activity, UpsellSchema.Tip upsell, String source) {
        this.activity = activity;
        this.upsell = upsell;
        this.source = source;
    }

    public void openUpsellScreen(UpsellScreen screen) {
        // ZONE_ADD opens places for a result with code 1; any other value only shows a toast.
        switch (screen) {
            case ZONE_ADD:
                Intent intent = PlacesActivity.newIntent(activity, null, "upsell");
                activity.startActivityForResult(intent, 1);
                return;
            default:
                Toast.makeText(activity, R.string.global_mysteriousButton_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens any activity class with request code 1, the same code that onClick uses.
     */
    public void openScreen(Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        // With the source "clicked" and tip id 12, Firebase receives the events "clicked" and
        // "clicked_12".
        AnalyticsHelper.logEvent("tips",  source, String.valueOf(upsell.id));

        // An app screen id wins even when infoScreen or btnLink is also set.
        if (upsell.appScreen != null) {
            // The tip's appScreen id is looked up in the schema's appScreens, and the screen of
            // that entry picks the action.
            openUpsellScreen(UpsellSchema.findById(GJDApplication.instance2.upsellSchema.appScreens, upsell.appScreen).screen);
            return;
        }

        if (upsell.infoScreen != null) {
            Long id = upsell.infoScreen;
            // The cast is needed because findById returns a common type. The matching info screen
            // is passed to InfoScreenActivity, together with the caller's class name.
            UpsellSchema.InfoScreen pageRedirectTo = (UpsellSchema.InfoScreen) UpsellSchema.findById(GJDApplication.instance2.upsellSchema.infoScreens, id);
            Intent intent = new Intent(activity, InfoScreenActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", pageRedirectTo);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", activity.getLocalClassName());
            activity.startActivityForResult(intent, 1);
            return;
        }

        // The link opens with a plain startActivity because no result is expected. A tip with none
        // of the three fields set is only logged.
        if (!TextUtils.isEmpty(upsell.btnLink)) {
            activity.startActivity(WebActivity.newIntent(activity, upsell.btnLink));
        }
    }
}
