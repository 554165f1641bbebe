/*
 * Handles the server reply to a packages request for MyPackagesFragment. A success carries a
 * TextHolder whose HTML text is shown in a dialog after an analytics event is logged; its OK
 * button, through DialogFinishListener, finishes the host activity with RESULT_OK. An error code
 * instead shows a fixed payment-error dialog, whose OK button finishes the host with result 0.
 */
package app.mypackages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsHelper;
import app.dialog.PackageViewUtilsKt;
import app.model2.BaseBean;
import app.model2.TextHolder;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd_zwd.R;

public final class PackagesResponseListener extends ResultCallbackAdapter {

    public final MyPackagesFragment fragment;

    /**
     * Only chooses the analytics label: true logs default, false logs changed.
     */
    public final boolean isDefaultPackage;

    public PackagesResponseListener(MyPackagesFragment myPackagesFragment, boolean isDefaultPackage) {
        this.fragment = myPackagesFragment;
        this.isDefaultPackage = isDefaultPackage;
    }

    @Override // app.network.ResultCallbackAdapter
    public boolean onErrorCode(int i, String[] params) {
        FragmentActivity activity = this.fragment.getActivity();
        Context context = this.fragment.getContext();
        // Without a context, as after the fragment detaches, errorInfo is null and the next check
        // throws NullPointerException before any dialog is built.
        String errorInfo = context != null ? context.getString(R.string.fragment_operator_payment_error_info) : null;
        if (errorInfo == null) {
            throw new NullPointerException();
        }
        PackageViewUtilsKt.showDialogWithListener(activity, null, PackageViewUtilsKt.htmlToSpanned(errorInfo), true, true, this.fragment.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                Activity activity = PackagesResponseListener.this.fragment.getActivity();
                if (activity != null) {
                    // 0 is Activity.RESULT_CANCELED, so the caller sees a cancel rather than the
                    // success that DialogFinishListener sets.
                    activity.setResult(0);
                }
                Activity activity2 = PackagesResponseListener.this.fragment.getActivity();
                if (activity2 != null) {
                    activity2.finish();
                }
            }
        });
        return true;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean response) {
        // The response must be a TextHolder, because the cast is unchecked.
        TextHolder textHolder = (TextHolder) response;
        AnalyticsHelper.logEvent("MyPackagesFragment", "packages_list", this.isDefaultPackage ? "default" : "changed");
        FragmentActivity activity = this.fragment.getActivity();
        Spanned htmlToSpanned = PackageViewUtilsKt.htmlToSpanned(textHolder.text);
        Context context = this.fragment.getContext();
        PackageViewUtilsKt.showDialogWithListener(activity, null, htmlToSpanned, true, true, context != null ? context.getString(R.string.ok) : null, new DialogFinishListener(this));
    }
}
