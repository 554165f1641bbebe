/*
 * Handles the agreements list returned by the server at startup. A preference flag decides between
 * a confirm popup and going straight to the full agreements screen, and which flag is read depends
 * on whether this runs directly after registration; both default to true. In the popup, the
 * positive button accepts every listed agreement at once and any other button opens the full
 * screen. Each choice, and a cancel, is logged to analytics.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.analytics.AnalyticsHelper;
import app.model.AudioRecord;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.ItemList;

import java.util.HashMap;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.StartingActivity;
import pl.fenlalia.gjd_zwd.R;

public class StartingAgreementsListener extends ResultCallbackAdapter {
    public final StartingActivity activity;
    public final boolean directlyAfterRegistration;

    public StartingAgreementsListener(StartingActivity activity, boolean directlyAfterRegistration) {
        this.activity = activity;
        this.directlyAfterRegistration = directlyAfterRegistration;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        ItemList response = (ItemList) result;
        // Right after registration the flag is read through getPrefs, and otherwise through
        // getStoredPrefs, each under its own key.
        if (this.directlyAfterRegistration ? StartingActivity.getPrefs(this.activity).getBooleanParam("showAgreementsRequestPopupDirectlyAfterRegistration", true) : StartingActivity.getStoredPrefs(this.activity).getBooleanParam("showAgreementsRequestPopup", true)) {
            // The popup title is the response title converted from HTML, and its configuration
            // comes from the activity's agreementsRequestPopup value.
            PackageViewUtilsKt.showConfiguredDialog(this.activity, null, PackageViewUtilsKt.htmlToSpanned(response.title), this.activity.getString(R.string.activity_agreements_popup_agreed), this.activity.getString(R.string.activity_agreements_popup_see), (dialog, which) -> {
                onAgreementSelected(response, dialog, which);
            }, StartingActivity.getNamedValue(this.activity, "agreementsRequestPopup")).setOnCancelListener(dialog -> {
                AnalyticsHelper.logEvent("StartingActivity", "select_agree_popup", "cancel");
            });
            // The return keeps the full agreements screen from also opening under the popup.
            return;
        }
        StartingActivity.showAgreements(this.activity, response.items, response.subtitle);
    }

    public void onAgreementSelected(ItemList response, DialogInterface dialog, int which) {
        String whichLabel;
        // -1 is DialogInterface.BUTTON_POSITIVE, the agree button.
        if (which == -1) {
            // Keys are each item's timestamp, all mapped to true, so two items give a two-entry
            // map. Items that share a timestamp collapse into one entry.
            HashMap hashMap = new HashMap<>(response.items.size());
            for (AudioRecord item : response.items) {
                hashMap.put(item.timestamp, true);
            }
            StartingActivity.sendAgreements(this.activity, hashMap);
            whichLabel = "ok";
        } else {
            // Any non-positive button opens the full list so that agreements can be read and
            // chosen one by one.
            StartingActivity.showAgreements(this.activity, response.items, response.subtitle);
            whichLabel = "info";
        }
        AnalyticsHelper.logEvent("StartingActivity", "select_agree_popup", whichLabel);
    }
}
