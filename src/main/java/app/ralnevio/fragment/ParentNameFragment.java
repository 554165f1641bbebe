/*
 * Collects the parent's name and, for devices with the contacts function, offers to pick contacts
 * next. The forward button validates the name in a fixed order, then either opens the contacts
 * dialog or hides the step. The dialog answer either starts the contact picker for a result or
 * hides the step, and onActivityResult hands the picked contacts to callbacks.onItemsLoaded or
 * hides the step. The typed name reaches callbacks.onFilter through the inherited lifecycle hooks.
 */
package app.ralnevio.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.SelectSmartWatchContactsActivity;
import pl.fenlalia.gjd_zwd.R;

public class ParentNameFragment extends BaseAddWatchFragment {

    public EditText parentNameEdit;
    public TextInputLayout parentNameLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_smart_watch_parent_name;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -34 returns the selected contacts, -10019 moves on without them
        if (resultCode == -34) {
            // data must be non-null for this result code, since the contacts list is read from its
            // extras. requestCode is not checked, so these result codes act the same for any
            // request started from this fragment.
            callbacks.onItemsLoaded(data.getParcelableArrayListExtra("pl.fenlalia.gjd.CONTACTS"));
        } else if (resultCode == -10019) {
            callbacks.onHide();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        parentNameEdit = root.findViewById(R.id.activity_add_smart_watch_parent_name_edit_text);
        parentNameLayout = root.findViewById(R.id.activity_add_smart_watch_parent_name_input_layout);
        Button forwardButton = root.findViewById(R.id.activity_add_smart_watch_parent_name_forward_button);
        TextView parentNameText = root.findViewById(R.id.activity_add_smart_watch_parent_name_text_view);


        // Devices with code 13 get another hint text; all others keep the layout's hint.
        if (deviceResponse.code==13) {
            parentNameEdit.setHint(R.string.activity_ralneVio_parentName_editText_hint_other);
        }

        parentNameLayout.setErrorEnabled(false);
        forwardButton.setOnClickListener(this::onForwardClicked);
        // The message string is formatted with the value of getSessionToken.
        parentNameText.setText(getString(R.string.activity_ralneVio_parentName_message_p1, GJDApplication.instance.getSessionToken()));

        return root;
    }

    @Override
    public void focusInput() {
        parentNameEdit.requestFocus();
        activity.showSoftInput(parentNameEdit);
    }

    @Override
    public void saveInput() {
        if (parentNameEdit != null) {
            callbacks.onFilter(parentNameEdit.getText().toString());
        }
    }

    public void onAddContactsAnswer(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(getActivity(), SelectSmartWatchContactsActivity.class);
            // The picker gets the getSessionToken value as a one-element list under the extra key
            // shown, and is started with request code 1.
            intent.putStringArrayListExtra("pl.fenlalia.gjd.EXCLUED_MISISDNS", new ArrayList<>(Collections.singletonList(GJDApplication.instance.getSessionToken())));
            startActivityForResult(intent, 1);
        } else {
            // Any other button, such as skip, ends the step without contacts.
            callbacks.onHide();
        }
    }

    public void onForwardClicked(View view) {
        boolean canContinue = true;
        String parentName = parentNameEdit.getText().toString();

        // Only the first failing check sets its error, in this order: empty, longer than 13
        // characters, then the charset check. For example, a 16-character name with a hyphen shows
        // the length error, not the charset one, while a 13-character name passes the length
        // check.
        if (TextUtils.isEmpty(parentName)) {
            parentNameLayout.setErrorEnabled(true);
            parentNameLayout.setError(getString(R.string.global_fieldValidation_nameEmpty));
            canContinue = false;
        } else if (parentName.length() > 13) {
            parentNameLayout.setErrorEnabled(true);
            parentNameLayout.setError(getString(R.string.global_fieldValidation_nameIncorrectLength_smartWatch));
            canContinue = false;
        } else if (!PackageViewUtilsKt.isAlphanumericPolish(parentName, true)) {
            parentNameLayout.setErrorEnabled(true);
            parentNameLayout.setError(getString(R.string.global_fieldValidation_nameIncorrectCharset));
            canContinue = false;
        }

        // A failed check leaves its error showing, and the next failing click overwrites it with
        // its own message.
        if (canContinue) {
            activity.hideSoftInput(parentNameEdit);
            // Whether the contacts dialog is offered depends on the device code supporting
            // TrackerFunction.CONTACTS; otherwise the step ends at once.
            if (GJDApplication.instance.supportsFunction(deviceResponse.code, TrackerFunction.CONTACTS)) {
                PackageViewUtilsKt.showDialog(getActivity(), null, getString(R.string.activity_ralneVio_addContacts_dialog_message),
                        getString(R.string.activity_ralneVio_addContacts_dialog_button_positive), getString(R.string.skip),
                        this::onAddContactsAnswer);
            } else {
                callbacks.onHide();
            }
            parentNameLayout.setError(null);
            parentNameLayout.setErrorEnabled(false);
        }
    }
}
