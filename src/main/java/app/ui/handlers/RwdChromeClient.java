/*
 * Chrome client for the activity's web view. It marks console messages as handled and shows
 * JavaScript alerts as a native dialog. The dialog cannot be dismissed by cancelling, so the
 * page's alert call waits until OK confirms the JsResult.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import pl.fenlalia.gjd.activity.RwdLsActivity;

public class RwdChromeClient extends WebChromeClient {

    public final RwdLsActivity activity;

    public RwdChromeClient(final RwdLsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        consoleMessage.sourceId();
        consoleMessage.lineNumber();
        consoleMessage.message();
        // Returning true marks the console message handled, so WebView does not log it itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(activity).setTitle("javaScript dialog")
                .setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // confirm() releases the page's waiting alert call; without it the
                                // script would stay blocked.
                                result.confirm();
                            }
                        })
                .setCancelable(false).create().show();
        // True tells WebView the alert is handled here, so it shows no dialog of its own.
        return true;
    }
}
