/*
 * Shows the selected tracker's avatar through the image cache, keyed by the tracker's formatted
 * description. A click on the button sends a device id request for that tracker, and the reply
 * goes to MonitorInfoFinishListener.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.analytics.ImageCache;
import app.request.DeviceIdRequest;
import app.ui.handlers.MonitorInfoFinishListener;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class MonitorInfoActivity extends InContextOfSelectedLocalizableActivity {

  public GpsTracker tracker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_monitor_info);

    tracker = (GpsTracker) selectedChild;

    View initButton = findViewById(R.id.activity_monitor_info_button);
    ImageView avatar = (ImageView) findViewById(R.id.activity_monitor_info_avatar_image_view);

    // Every click sends a new request, and nothing here stops repeated clicks.
    initButton.setOnClickListener(v -> executeRequest(new DeviceIdRequest(tracker.getId()), new MonitorInfoFinishListener(MonitorInfoActivity.this)));

    ImageCache.getInstance().loadImage(avatar, ImageCache.formatTrackerDescription(tracker));
  }

}
