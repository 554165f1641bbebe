/*
 * Introduces SIM card setup: it shows the device image and names a pet device with the pet-tracker
 * default name. The next button pages through the ViewFlipper defined in the layout, and on the
 * last page it hides the step through callbacks.
 */
package app.ralnevio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.ImageCache;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class SimCardIntroFragment extends BaseAddWatchFragment {

    public ViewFlipper flipper;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_sim_card_info;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        flipper = root.findViewById(R.id.fragment_add_smart_watch_sim_card_info_view_flipper);
        Button nextButton = root.findViewById(R.id.activity_smart_watch_info_sim_card_next_button);
        TextView simCardName = root.findViewById(R.id.activity_add_smart_watch_info_sim_card_name_text_view);
        ImageView imageView = root.findViewById(R.id.activity_add_smart_watch_info_sim_card_image_view);

        // The device type comes from the device config for deviceResponse.code; other types keep
        // the layout's name text.
        if (DeviceType.PET.equals(GJDApplication.instance.getDeviceConfig(deviceResponse.code).deviceType)) {
            simCardName.setText(R.string.activity_ralneVio_petTracker_defaultName);
        }

        ImageCache.getInstance().loadImage(imageView, ImageCache.formatDeviceDescription(deviceResponse.code, deviceResponse.name));

        nextButton.setOnClickListener(v -> {
            // For a flipper with three pages, the first two taps show pages 2 and 3, and the third
            // tap, on index 2, equals count minus one and calls onHide.
            if (flipper.getDisplayedChild() == flipper.getChildCount() - 1) {
                callbacks.onHide();
            } else {
                flipper.showNext();
            }
        });
        return root;
    }
}
