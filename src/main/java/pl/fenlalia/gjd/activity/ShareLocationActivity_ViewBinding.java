/*
 * Binds the three views of ShareLocationActivity from a source view into its public fields, and
 * sets those fields back to null on unbind.
 */
package pl.fenlalia.gjd.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.fenlalia.androidutils.view.RecyclerViewWithEmptyView;
import pl.fenlalia.gjd_zwd.R;

public class ShareLocationActivity_ViewBinding implements Unbinder {
    public ShareLocationActivity target;

    @UiThread
    public ShareLocationActivity_ViewBinding(ShareLocationActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist; the quoted field description names the field in
        // the exception thrown when the id is missing or has the wrong type.
        target.mShareLocationsEmptyView = Utils.findRequiredViewAsType(source, R.id.activity_share_location_list_empty_view, "field 'mShareLocationsEmptyView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_share_location_list_recycler_view, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
        target.mRoot = Utils.findRequiredView(source, R.id.activity_share_location_list_root, "field 'mRoot'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareLocationActivity target = this.target;
        // target is cleared first, so a second unbind throws instead of clearing the activity's
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShareLocationsEmptyView = null;
        target.mRecyclerView = null;
        target.mRoot = null;
    }
}
