/*
 * Collects the watch's phone number: the next button validates the raw number and asks for
 * confirmation in a dialog. Only a positive answer passes the number to callbacks.onTitleChanged
 * and hides the step. The inherited lifecycle hooks focus the field with the soft keyboard on
 * resume and send its current raw text on resume and pause.
 */
package app.ralnevio.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.view.PhoneNumberEditText;
import pl.fenlalia.gjd_zwd.R;

public class MsisdnFragment extends BaseAddWatchFragment {

    public PhoneNumberEditText msisdnEdit;
    public TextInputLayout msisdnLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_msisdn;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        msisdnEdit = root.findViewById(R.id.activity_add_smart_watch_msisdn_edit_text);
        msisdnLayout = root.findViewById(R.id.activity_add_smart_watch_msisdn_input_layout);
        Button nextButton = root.findViewById(R.id.activity_add_smart_watch_msisdn_forward_button);

        msisdnLayout.setErrorEnabled(false);

        nextButton.setOnClickListener(v -> {
            // getRawText feeds both the validation and the dialog, so the confirmed number is the
            // same one saveInput later sends.
            String number = msisdnEdit.getRawText();
            if (PackageViewUtilsKt.isValidPhone(number)) {
                PackageViewUtilsKt.showDialog(getActivity(),
                        null,
                        getString(R.string.dialog_numberConfirmation_text_p1, number),
                        getString(R.string.yes),
                        getString(R.string.edit),
                        (dialog, which) -> {
                            // Only the positive button advances; the edit button just closes the
                            // dialog and leaves the user on this step.
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                saveInput();
                                callbacks.onHide();
                            }
                        });

                // The error is cleared as soon as the number validates, before the user answers
                // the dialog.
                msisdnLayout.setError(null);
                msisdnLayout.setErrorEnabled(false);
            } else {
                msisdnLayout.setErrorEnabled(true);
                msisdnLayout.setError(getString(R.string.global_fieldValidation_msisdnIncorrect));
            }
        });

        return root;
    }

    @Override
    public void focusInput() {
        msisdnEdit.requestFocus();
        activity.showSoftInput(msisdnEdit);
    }

    @Override
    public void saveInput() {
        // msisdnEdit is only set in onCreateView, so before that this sends nothing.
        if (msisdnEdit != null) {
            callbacks.onTitleChanged(msisdnEdit.getRawText());
        }
    }
}
