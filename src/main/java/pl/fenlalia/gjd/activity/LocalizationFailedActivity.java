/*
 * Tells the user that locating a device failed. It shows the provider and phone number from a
 * LocationRequest intent extra, the selected device's avatar, and a list of possible reasons that
 * depends on the device's type. selectedChild is the selected device supplied by
 * InContextOfSelectedLocalizableActivity. The reasons panel then slides up from below the screen
 * while fading in.
 */
package pl.fenlalia.gjd.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.ImageCache;
import app.model2.LocationRequest;

import com.squareup.picasso.Callback;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class LocalizationFailedActivity extends InContextOfSelectedLocalizableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localization_failed);
        final ImageView avatarImageView = (ImageView) findViewById(R.id.main_map_localization_failed_avatar_image_view);
        TextView titleTextView = (TextView) findViewById(R.id.main_map_localization_failed_title_text_view);
        TextView phoneTextView = (TextView) findViewById(R.id.main_map_localization_failed_message_text_view);
        TextView cellOffTextView = (TextView) findViewById(R.id.activity_localization_failed_cell_off_text_view);
        TextView deviceOffTextView = (TextView) findViewById(R.id.activity_localization_failed_device_off_text_view);
        TextView batteryTextView = (TextView) findViewById(R.id.activity_localization_failed_battery_text_view);
        TextView internetTextView = (TextView) findViewById(R.id.activity_localization_failed_internet_text_view);
        TextView locationTextView = (TextView) findViewById(R.id.activity_localization_failed_location_text_view);
        TextView operatorTextView = (TextView) findViewById(R.id.activity_localization_failed_operator_text_view);
        TextView rangeTextView = (TextView) findViewById(R.id.activity_localization_failed_range_text_view);
        View reasonsLayout = findViewById(R.id.activity_localization_failed_reasons_layout);
        // The extra may be absent; the title and phone views then keep their layout text.
        LocationRequest locationRequest = (LocationRequest) getIntent().getSerializableExtra("pl.fenlalia.gjd.LOCATION_REQUEST_RESPONSE");
        if (locationRequest != null) {
            titleTextView.setText(locationRequest.provider);
            phoneTextView.setText(locationRequest.phone);
        }
        // The avatar stays greyed out until its image has loaded
        avatarImageView.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
        // Only success clears the filter, so if loading fails the avatar stays grey.
        ImageCache.InstanceHolder.instance.loadChildImage(selectedChild, avatarImageView, new Callback() {
            @Override
            public void onSuccess() {
                avatarImageView.clearColorFilter();
            }

            @Override
            public void onError(Exception e) { }
        });

        // Trackers hide the cell, operator and location reasons, Child objects hide the device-off
        // reason, and any other type shows all of them; the tracker check comes first, so an
        // object matching both is treated as a tracker.
        if (selectedChild instanceof GpsTracker) {
            cellOffTextView.setVisibility(View.GONE);
            operatorTextView.setVisibility(View.GONE);
            locationTextView.setVisibility(View.GONE);
        } else if (selectedChild instanceof Child) {
            deviceOffTextView.setVisibility(View.GONE);
        }
        // The panel starts one full screen height below its place and fully transparent, then
        // animates back into place over 700 ms, starting on its own.
        reasonsLayout.setTranslationY(PackageViewUtilsKt.getScreenSize(this).y);
        reasonsLayout.setAlpha(0.0F);
        reasonsLayout.animate().translationY(0.0F).alpha(1.0F).setDuration(700L);
    }
}
