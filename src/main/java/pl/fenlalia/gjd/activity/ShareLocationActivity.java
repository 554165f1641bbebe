/*
 * Shows a list of location-sharing entries loaded with the client settings from the server. The
 * views are bound from the layout named by getContentLayoutId. onCreate sets the list up as a
 * vertical list with an empty view and sends GetClientSettingsRequest, whose
 * ShareLocationsResponseHandler receives this activity and its fields.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import app.ui.handlers.ShareLocationsResponseHandler;
import app.ui.adapter.ShareLocationAdapter;
import app.net.request.GetClientSettingsRequest;
import app.listener.Marker;
import app.util.HolderTypes;

import pl.fenlalia.androidutils.view.RecyclerViewWithEmptyView;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class ShareLocationActivity extends GJDActivity implements Marker {

    @BindView(R.id.activity_share_location_list_recycler_view)
    public RecyclerViewWithEmptyView mRecyclerView;
    @BindView(R.id.activity_share_location_list_empty_view)
    public TextView mShareLocationsEmptyView;
    @BindView(R.id.activity_share_location_list_root)
    public View mRoot;
    public LinearLayoutManager layoutManager;
    public ShareLocationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The bound fields are read right after super.onCreate, so binding must already have
        // happened by then.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new HolderTypes<>(true));
        mRecyclerView.setEmptyView(mShareLocationsEmptyView);

        executeRequestWithOptions(
                new GetClientSettingsRequest(),
                new ShareLocationsResponseHandler( this), true);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_share_location;
    }
}
