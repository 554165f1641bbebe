/*
 * Shows a simple dialog on the owning ChangePasswordActivity with the localized success text once
 * the server accepts a password change; the reply carries no data that affects the dialog, and
 * failure callbacks fall through to ResultCallbackAdapter's inherited handling.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.ChangePasswordActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * Odbiera i przetwarza odpowiedź z serwera aplikacji na żądanie zmiany hasła.
 */
public class ChangePasswordCallback extends ResultCallbackAdapter {
    /**
     * Supplies both the dialog's host and the success string resource.
     */
    public final ChangePasswordActivity activity;

    public ChangePasswordCallback(ChangePasswordActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void onSuccess(BaseBean response) {
        EmptyBean emptyResponse = (EmptyBean) response;
        // The null second argument and the true flag are passed unchanged to the dialog helper,
        // which defines their effect.
        PackageViewUtilsKt.showSimpleDialogWithFlag(
                        activity,
                        null,
                        activity.getString(R.string.activity_changePassword_success),
                        true
        );
    }
}
