/*
 * Handles the package activation reply. It shows the returned text in a simple dialog, sets result
 * code -46 for the calling screen, and logs an activate_package analytics event tagged server.
 */
package app.ui.handlers;

import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.TextHolder;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.InAppPurchaseActivity;

public class InAppPurchaseActivationListener extends ResultCallbackAdapter {
    public final InAppPurchaseActivity activity;

    public InAppPurchaseActivationListener(InAppPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        TextHolder response = (TextHolder) result;
        PackageViewUtilsKt.showSimpleDialogWithFlag(this.activity, null, response.text, true);
        // The result reaches the caller only when the activity finishes, and this listener does
        // not finish it.
        this.activity.setResult(-46);
        AnalyticsHelper.logEvent("InAppPurchaseActivity", "activate_package", "server");
    }
}
