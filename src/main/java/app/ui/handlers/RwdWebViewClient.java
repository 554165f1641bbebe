/*
 * Watches page loads in the activity's web view. Loading the activity's own url shows the progress
 * bar until the page finishes. Any other url is read as a command in its query string rather than
 * a page to show. A numeric close parameter logs an analytics event and finishes the activity. A
 * numeric go-to-app parameter logs an event and starts the activity's result intent, or finishes
 * when there is none. Loading of every such url is stopped.
 */
package app.ui.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.analytics.AnalyticsHelper;

import pl.fenlalia.gjd.activity.RwdLsActivity;

public class RwdWebViewClient extends WebViewClient {

    public final RwdLsActivity activity;

    public RwdWebViewClient(final RwdLsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Hides the bar for every finished load, including command urls that were stopped.
        activity.progressBar.setVisibility(View.GONE);
    }

    // show the progress bar till the website is loaded
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only an exact string match counts as the main page; any other url, even one differing by
        // a trailing slash, is handled as a command.
        if (url.equals(activity.url)) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.bringToFront();
        } else {
            Uri uri = Uri.parse(url);
            String closeParam = uri.getQueryParameter(RwdLsActivity.ActionParamEnum.CLOSE.getParamName());
            String goToAppParam = uri.getQueryParameter(RwdLsActivity.ActionParamEnum.GO_TO_APP.getParamName());
            // A missing or non-numeric value gives null, so close=abc is ignored.
            Integer close = parseIntOrNull(closeParam);
            Integer goToApp = parseIntOrNull(goToAppParam);
            if (goToAppParam != null) {
                goToAppParam.split(";");
            }
            // close wins when both are present; positive values log CLOSE_POSITIVE, while zero and
            // negatives log CLOSE_NEGATIVE.
            if (close != null) {
                AnalyticsHelper.logEvent(activity.windowTitle, "RWD_BUTTON_PRESS", close.intValue() > 0 ? "CLOSE_POSITIVE" : "CLOSE_NEGATIVE");
                activity.finish();
            } else if (goToApp != null) {
                // A go-to-app value of 2, for example, logs GO_TO_APP_2.
                AnalyticsHelper.logEvent(activity.windowTitle, "RWD_BUTTON_PRESS", "GO_TO_APP_" + goToApp);
                Intent intent = activity.buildResultIntent();
                if (intent != null) {
                    activity.startActivityForResult(intent, 13);
                } else {
                    activity.finish();
                }
            }
            // Runs even when neither parameter was usable, so the web view stays on its current
            // page.
            view.stopLoading();
        }
    }

    // returns null when the parameter is missing or not a number
    private static Integer parseIntOrNull(final String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
