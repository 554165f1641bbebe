/*
 * Success callback for a LocalizationInfoActivity request that expects an EmptyBean reply. It only
 * casts the result, so nothing on screen changes, and a reply of another type throws
 * ClassCastException.
 */
package app.ui.handlers;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.LocalizationInfoActivity;

public class LocalizationInfoListener extends ResultCallbackAdapter {
    public final LocalizationInfoActivity activity;

    public LocalizationInfoListener(LocalizationInfoActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
    }
}
