/*
 * Dismisses the dialog it was constructed with whenever the view it is set on is clicked; the
 * clicked view itself is not used.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Close button inside a custom dialog view.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
