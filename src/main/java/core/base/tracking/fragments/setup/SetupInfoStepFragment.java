/*
 * Shows one step of the watch setup flow. The setup info text from deviceResponse is converted
 * with htmlToSpanned and shown, and the next button tells callbacks to hide the step.
 */
package core.base.tracking.fragments.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.PackageViewUtilsKt;
import app.ralnevio.fragment.BaseAddWatchFragment;

import pl.fenlalia.gjd_zwd.R;

/**
 * Setup step showing the device's setup info text from the device-type reply; next ends the step.
 */
public class SetupInfoStepFragment extends BaseAddWatchFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_setup_info;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base fragment's view serves as the root, so both views looked up below must be in
        // that layout.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        TextView infoText = root.findViewById(R.id.fragment_add_smart_watch_setup_info_text_view);
        infoText.setText(PackageViewUtilsKt.htmlToSpanned(deviceResponse.setupInfo));
        // The next button only calls onHide; whatever follows is left to the owner of callbacks.
        root.findViewById(R.id.fragment_add_smart_watch_setup_info_next_button).setOnClickListener(v -> callbacks.onHide());
        return root;
    }
}
