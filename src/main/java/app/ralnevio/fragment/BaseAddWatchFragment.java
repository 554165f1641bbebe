/*
 * Shared base for the add-watch step screens: it keeps the host context, its ScreenListener
 * callbacks and the SettingsResponse from the arguments, and ties the focusInput and saveInput
 * hooks to resume and pause.
 */
package app.ralnevio.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.mypackages.BaseServerFragment;
import app.listener.ScreenListener;
import app.data.event.SettingsResponse;

public abstract class BaseAddWatchFragment extends BaseServerFragment {

    public ScreenListener callbacks;
    public SettingsResponse deviceResponse;
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ScreenListener) {
            // callbacks is only set for a ScreenListener host; otherwise it stays null.
            callbacks = (ScreenListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // deviceResponse stays null without arguments, yet several steps read its fields in
            // onCreateView, so each step must be created with this key set.
            deviceResponse = (SettingsResponse) getArguments().getSerializable("pl.fenlalia.gjd.DEVICE_TYPE_RESPONSE");
        }
    }

    // Called on resume; screens with an input field focus it here
    public void focusInput() {

    }

    // Called on resume and pause; screens pass their input to the listener here
    public void saveInput() {

    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after the view exists, so text a step prefilled is pushed to the listener
        // at once, not only when the screen pauses.
        focusInput();
        saveInput();
    }
}
