package app.dialog;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Action of an indefinite snackbar that only closes it.
 */
public final class SnackbarDismissAction implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissAction(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View view) {
        snackbar.dismiss();
    }
}
