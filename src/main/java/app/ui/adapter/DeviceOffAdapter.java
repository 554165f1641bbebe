/*
 * Fills a classic list with one row per device id. For each row the tracker is looked up through
 * the application instance, and its name is shown. An image loaded through ImageCache appears
 * beside it, keyed by the tracker's model and color. getItem and getItemId return no data, so rows
 * are addressed only by index.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.analytics.ImageCache;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class DeviceOffAdapter extends BaseAdapter {
    public ArrayList<Long> deviceIds;
    public Context context;

    public DeviceOffAdapter(Context context, ArrayList<Long> deviceIds){
        this.context = context;
        this.deviceIds = deviceIds;
    }


    @Override
    public int getCount() {
        return deviceIds.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;

        // A recycled convertView is reused, and a layout is inflated only when none is passed in.
        if(view == null){
            view = inflater.inflate(R.layout.device_off_item, null);
        }

        Long deviceId = deviceIds.get(index);
        // The tracker is fetched again on every getView call, so the row reflects its current name
        // and model.
        GpsTracker device = GJDApplication.instance.getGpsTracker(deviceId);
        TextView trackerNameTextView = view.findViewById(R.id.device_off_item_text_view);
        trackerNameTextView.setText(device.getName());

        ImageView deviceImage = view.findViewById(R.id.device_off_item_image_view);
        ImageCache cache = ImageCache.getInstance();
        // The cache key combines the device model and color, so trackers with the same pair share
        // an image.
        cache.loadImage(deviceImage, ImageCache.formatDeviceDescription(device.getDeviceModel(), device.getDeviceColor()));
        return view;
    }
}
