/*
 * Handles the server's reply to an account-info save. When the reply's enabled flag is set, it
 * copies the two edited fields into the application's shared data store and closes the screen with
 * result code -43. Otherwise it shows the reply's label in a simple dialog.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.ToggleBean;
import app.network.ResultCallbackAdapter;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.AccountInfoActivity;

public class AccountInfoSaveHandler extends ResultCallbackAdapter {

    public final AccountInfoActivity activity;

    public AccountInfoSaveHandler(AccountInfoActivity accountInfoActivity) {
        this.activity = accountInfoActivity;
    }

    @Override
    public void onResult(BaseBean data) {
        ToggleBean toggleBean = (ToggleBean) data;
        if (toggleBean.enabled) {
            GJDApplication.instance2.dataStore.email = this.activity.nameView.getText().toString();
            GJDApplication.instance2.dataStore.phoneNumber = this.activity.emailView.getText().toString();
            this.activity.setResult(-43);
            this.activity.finish();
            return;
        }
        PackageViewUtilsKt.showSimpleDialog(this.activity, null, toggleBean.label);
    }

}
