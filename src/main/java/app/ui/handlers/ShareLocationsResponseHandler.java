/*
 * Fills the share location list from the server reply, or shows the empty state when there are no
 * shares.
 */
package app.ui.handlers;

import android.view.View;

import app.model2.BaseBean;
import app.model2.LocationShares;
import app.network.ResultCallbackAdapter;
import app.ui.adapter.ShareLocationAdapter;

import pl.fenlalia.gjd.activity.ShareLocationActivity;

public class ShareLocationsResponseHandler extends ResultCallbackAdapter {
    private final ShareLocationActivity activity;

    public ShareLocationsResponseHandler(ShareLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean baseBean) {
        LocationShares responseObject = (LocationShares) baseBean;
        // Only a non-null empty list selects the empty state, and a null list goes to the adapter
        // branch. With three shares, a new adapter replaces the old one and the root view becomes
        // visible.
        if (responseObject.shares != null && responseObject.shares.size() == 0) {
            activity.mShareLocationsEmptyView.setVisibility(View.VISIBLE);
            activity.mRecyclerView.setVisibility(View.GONE);
        } else {
            activity.adapter = new ShareLocationAdapter(responseObject.shares, activity);
            activity.mRecyclerView.swapAdapter(activity.adapter, true);
            activity.mShareLocationsEmptyView.setVisibility(View.GONE);
            activity.mRoot.setVisibility(View.VISIBLE);
        }
    }
}
