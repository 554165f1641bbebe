/*
 * Hides the given progress dialog when run. It is the terminate action of the code-burn request,
 * so it fires on success and on error.
 */
package app.ralnevio.fragment;

import android.app.ProgressDialog;

import io.reactivex.functions.Action;

public final class HideProgressAction implements Action {
    public final ProgressDialog progressDialog;

    public final void run() {
        this.progressDialog.hide();
    }

    public HideProgressAction(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
