/*
 * Collects the watch name: the field is prefilled from the server description or, for non-watch
 * devices, a default name, and the forward button validates it before hiding the step. The current
 * text goes to callbacks.onSearch on resume and pause, so a prefilled name is sent even if the
 * user never edits it.
 */
package app.ralnevio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class WatchNameFragment extends BaseAddWatchFragment {

    public EditText nameEdit;
    public TextInputLayout nameLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_name;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        nameEdit = root.findViewById(R.id.activity_add_smart_watch_name_edit_text);
        nameLayout = root.findViewById(R.id.activity_add_smart_watch_name_input_layout);
        Button nextButton = root.findViewById(R.id.activity_add_smart_watch_name_forward_button);

        nameLayout.setErrorEnabled(false);
        nextButton.setOnClickListener(this::onForwardClicked);
        if (!TextUtils.isEmpty(deviceResponse.description)) {
            nameEdit.setText(deviceResponse.description);
        } else if (!DeviceType.WATCH.equals(GJDApplication.instance.getDeviceConfig(deviceResponse.code).deviceType)) {
            nameEdit.setText(R.string.activity_ralneVio_petTracker_defaultName);
        }
        return root;
    }

    @Override
    public void focusInput() {
        nameEdit.requestFocus();
        activity.showSoftInput(nameEdit);
    }

    @Override
    public void saveInput() {
        if (nameEdit != null) {
            callbacks.onSearch(nameEdit.getText().toString());
        }
    }

    public void onForwardClicked(View view) {
        boolean canContinue = true;
        String name = nameEdit.getText().toString();

        // A name passes if isValidName accepts it or it equals the server description unchanged,
        // so a prefilled description is accepted even when isValidName would reject it. Any
        // rejection shows the empty-name message.
        if ((!PackageViewUtilsKt.isValidName(name, true)) && !name.equals(deviceResponse.description)) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.activity_addTracker_nameTracker_emptyName));
            canContinue = false;
        }

        // The keyboard is hidden before the step is, and an earlier error is cleared only once a
        // name passes.
        if (canContinue) {
            activity.hideSoftInput(nameEdit);
            callbacks.onHide();
            nameLayout.setError(null);
            nameLayout.setErrorEnabled(false);
        }
    }
}
