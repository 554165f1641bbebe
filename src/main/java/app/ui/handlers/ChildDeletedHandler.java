/*
 * Handles the reply to a child deletion. It confirms with a toast and drops the child from the
 * app-wide data store. It then returns the deleted child to the caller under result code -24 and
 * closes the edit screen.
 */
package app.ui.handlers;

import android.content.Intent;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.ChildEditActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd_zwd.R;

public class ChildDeletedHandler extends ResultCallbackAdapter {
    private final ChildEditActivity activity;

    public ChildDeletedHandler(ChildEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean emptyResponse = (EmptyBean) response;
        PackageViewUtilsKt.showShortToastFromResource(activity, R.string.activity_childEdit_childDeleted);
        GJDApplication application = GJDApplication.instance;
        Child child = activity.editedChild;
        // Removing the child from the shared store's list affects every screen that reads children
        // from that list afterwards, not only this one.
        application.getDataStore().getChildren().remove(child);

        Intent intent = new Intent();
        intent.putExtra("pl.fenlalia.gjd.LOCALIZABLE", activity.editedChild);
        activity.setResult(-24, intent);
        activity.finish();
    }
}
