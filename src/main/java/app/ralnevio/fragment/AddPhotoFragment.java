/*
 * Drives the photo step of the add-watch flow: tapping the image closes the flow through the
 * host's CloseListener, while the next button hides the step through the ScreenListener callbacks
 * set up by the base class. Both listeners come from the host context in onAttach, after
 * super.onAttach has run.
 */
package app.ralnevio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listener.CloseListener;

import pl.fenlalia.gjd_zwd.R;

public class AddPhotoFragment extends BaseAddWatchFragment {

    public CloseListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CloseListener; any other context fails attachment with a
        // RuntimeException, which is what lets the image's click handler use listener directly.
        if (context instanceof CloseListener) {
            listener = (CloseListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mOnTrackerLocalizationSettingsListener");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_add_photo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ImageView imageView = root.findViewById(R.id.fragment_add_smart_watch_add_photo_image_view);
        Button btn = root.findViewById(R.id.fragment_add_smart_watch_add_photo_next_button);
        imageView.setOnClickListener(v -> listener.onClose());
        btn.setOnClickListener(v -> callbacks.onHide());
        return root;
    }
}
