/*
 * Turns a message broadcast into either finishing the activity or a dialog, as subclasses choose
 * through shouldFinish. The MESSAGE_TEXT extra is read first, falling back to PING_MESSAGE_TEXT.
 */
package d.a.a.receiver.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.dialog.PackageViewUtilsKt;
public abstract class AlertMessageReceiver extends ActivityReceiver {

    public abstract boolean shouldFinish();

    public AlertMessageReceiver(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("pl.fenlalia.gjd.IntentExtras.MESSAGE_TEXT");
        if (msg == null) {
            msg = intent.getStringExtra("pl.fenlalia.gjd.IntentExtras.PING_MESSAGE_TEXT");
        }
        if (msg != null) {
            // Each pattern matches a backslash followed by n or t written out in the text, so an
            // escaped newline becomes an HTML break before the text goes through htmlToSpanned and
            // is reduced to its string form.
            msg = msg.replaceAll("\\\\n", "<br />");
            msg = msg.replaceAll("\\\\t", "\t");
            msg = PackageViewUtilsKt.htmlToSpanned(msg).toString();
        }
        if (shouldFinish()) {
            if (TextUtils.isEmpty(msg)) {
                activity.finish();
            } else {
                PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null, msg, true);
            }
        } else {
            if (!TextUtils.isEmpty(msg)) {
                PackageViewUtilsKt.showSimpleDialog(activity, null, msg);
            }
        }
    }
}
