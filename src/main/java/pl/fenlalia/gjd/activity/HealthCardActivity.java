/*
 * Shows and edits the health card of the selected child. onCreate binds the form views and wires
 * name validation, the date and blood-type pickers and both buttons. It then sends a READ request,
 * and the result either fills the form through populateForm or shows the empty view with its
 * create button. onSaveClick reads every field back into a HealthCard and sends it with
 * HealthCardSaveCallback. The birth date passes as text in the dateFormat pattern between the
 * picker, the field and parseBirthDate, so all three must keep to that one pattern.
 */
package pl.fenlalia.gjd.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.handlers.HealthCardSaveCallback;
import app.network.ResultCallbackAdapter;
import app.net.request.CrudHealthCardRequest;
import app.model2.BaseBean;
import app.model2.HealthCardAction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.HealthCard;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class HealthCardActivity extends InContextOfSelectedLocalizableActivity {

    public View emptyView;
    public View filledView;
    public TextInputLayout nameInputLayout;
    public EditText nameEditText;
    public EditText birthDateEditText;
    public EditText bloodTypeEditText;
    public EditText weightEditText;
    public EditText heightEditText;
    public EditText illnessesEditText;
    public EditText allergiesEditText;
    public EditText medicinesEditText;
    public EditText notesEditText;

    /**
     * Shared by display (populateForm, setBirthDate) and parsing (parseBirthDate), so changing the
     * pattern changes both; for example, 5 March 2010 shows as 05-03-2010.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", (Locale.getDefault()));

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_health_card);

        this.emptyView = this.findViewById(R.id.activity_health_card_empty_view);
        this.filledView = this.findViewById(R.id.activity_health_card_filled_view);

        this.nameInputLayout = this.findViewById(R.id.activity_health_card_filled_view_name_text_input_layout);
        this.nameEditText = this.findViewById(R.id.activity_health_card_filled_view_name_edit_text);
        this.birthDateEditText = this.findViewById(R.id.activity_health_card_filled_view_date_of_birth_edit_text);
        this.bloodTypeEditText = this.findViewById(R.id.activity_health_card_filled_view_blood_type_autocomplete_text_view);
        this.weightEditText = this.findViewById(R.id.activity_health_card_filled_view_weight_edit_text);
        this.heightEditText = this.findViewById(R.id.activity_health_card_filled_view_height_edit_text);
        this.illnessesEditText = this.findViewById(R.id.activity_health_card_filled_view_illnesses_edit_text);
        this.allergiesEditText = this.findViewById(R.id.activity_health_card_filled_view_allergies_edit_text);
        this.medicinesEditText = this.findViewById(R.id.activity_health_card_filled_view_medicines_edit_text);
        this.notesEditText = this.findViewById(R.id.activity_health_card_filled_view_notes_edit_text);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Tests the whole field instead of the change arguments, so deleting the last
                // character shows the required error and typing any character clears it.
                if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                    nameInputLayout.setError(getString(R.string.edit_text_error_required));
                } else {
                    nameInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        final Button emptyViewCreateButton = this.findViewById(R.id.activity_health_card_empty_view_create_button);
        final Button saveButton = this.findViewById(R.id.activity_health_card_filled_save_button);

        this.birthDateEditText.setOnFocusChangeListener(this::onBirthDateFocusChange);
        this.bloodTypeEditText.setOnFocusChangeListener(this::onBloodTypeFocusChange);

        // Only swaps visibility; nothing is sent until save, so leaving the form without saving
        // creates no card.
        emptyViewCreateButton.setOnClickListener((view) -> {
            this.filledView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        });

        saveButton.setOnClickListener(this::onSaveClick);

        // Loads the existing card for the selected child; the result decides which of the two
        // views is visible.
        this.executeRequestWithOptions(new CrudHealthCardRequest(
            CrudActionType.READ,
            this.selectedChild.getId()
        ), new ResultCallbackAdapter() {
            @Override
            public void onSuccess(final BaseBean result) {
                final HealthCardAction healthCardAction = (HealthCardAction) result;
                // A null card means none exists yet, so the empty view with the create button is
                // shown instead of the form.
                if (healthCardAction.healthCard != null) {
                    filledView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    populateForm(HealthCardActivity.this, healthCardAction.healthCard);
                } else {
                    filledView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, true);
    }

    /**
     * Date, blood type, weight and height are written only when non-null, so a missing value
     * leaves that field unchanged, while the name and the free-text fields are set as they are;
     * weight 12.5 shows as "12.5" through String.valueOf.
     */
    public static void populateForm(final HealthCardActivity activity, final HealthCard healthCard) {
        activity.nameEditText.setText(healthCard.patientName);
        if (healthCard.dateOfBirth != null) {
            activity.birthDateEditText.setText(dateFormat.format(healthCard.dateOfBirth));
        }
        if (healthCard.bloodType != null) {
            activity.bloodTypeEditText.setText(healthCard.bloodType.getName());
        }
        if (healthCard.weight != null) {
            activity.weightEditText.setText(String.valueOf(healthCard.weight));
        }
        if (healthCard.height != null) {
            activity.heightEditText.setText(String.valueOf(healthCard.height));
        }
        activity.illnessesEditText.setText(healthCard.illnesses);
        activity.allergiesEditText.setText(healthCard.allergies);
        activity.medicinesEditText.setText(healthCard.medicines);
        activity.notesEditText.setText(healthCard.notes);
    }

    /**
     * The month comes zero-based from the picker and Calendar.MONTH is zero-based too, so no
     * adjustment is needed; the current time of day stays in the calendar, but the pattern writes
     * only the date.
     */
    public void setBirthDate(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        this.birthDateEditText.setText(dateFormat.format(calendar.getTimeInMillis()));
    }

    /**
     * Returns null for empty input or for text that doesn't match dateFormat; otherwise it returns
     * milliseconds since the epoch for the start of that day in the default time zone, which is
     * what HealthCard receives on save.
     */
    public final Long parseBirthDate(final String rawBirthDate) {
        if (TextUtils.isEmpty(rawBirthDate)) {
            return null;
        }
        try {
            return dateFormat.parse(this.birthDateEditText.getText().toString()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public void onBirthDateFocusChange(final View view, final boolean hasFocus) {
        // Opens on focus gain rather than on click; the picker starts at the field's current date,
        // or at today when the field is empty or can't be parsed.
        if (hasFocus) {
            final DatePickerDialog.OnDateSetListener listener = this::setBirthDate;
            final Calendar calendar = Calendar.getInstance();
            final Long date = parseBirthDate(this.birthDateEditText.getText().toString());
            if (date != null) {
                calendar.setTimeInMillis(date);
            }
            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this,
                    listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setOnShowListener((dialog) -> PackageViewUtilsKt.applyPrimaryDialogStyle(datePickerDialog, this, dialog));
            // Today is the latest selectable day, so no future birth date can be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }

    public void onBloodTypeFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            final ArrayList<String> bloodTypes = HealthCard.BloodType.getNames();
            // which is the position of the tapped item in the array built from getNames above.
            final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                this.bloodTypeEditText.setText(HealthCard.BloodType.getNames().get(which));
            };
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(bloodTypes.toArray(new CharSequence[0]), dialogClickListener);
            builder.show();
        }
    }

    public void onSaveClick(final View view) {
        this.hideSoftInput(this.nameEditText);
        // Saving needs a non-empty name; otherwise the required error is shown and no request is
        // sent.
        if (!TextUtils.isEmpty(this.nameEditText.getText().toString())) {
            HealthCard.BloodType bloodType;
            try {
                // A value that getBloodType rejects with IllegalArgumentException is saved as no
                // blood type rather than aborting the save.
                bloodType = HealthCard.BloodType.getBloodType(this.bloodTypeEditText.getText().toString());
            } catch (IllegalArgumentException e) {
                bloodType = null;
            }
            // Empty or unparseable weight or height is sent as null. Height is whole numbers only,
            // while weight accepts decimals.
            Float weight;
            try {
                weight = TextUtils.isEmpty(this.weightEditText.getText()) ? null : Float.valueOf(this.weightEditText.getText().toString());
            } catch (NumberFormatException e) {
                weight = null;
            }
            Integer height;
            try {
                // For example "180" gives 180, while "180.5" throws NumberFormatException and
                // becomes null.
                height = TextUtils.isEmpty(this.heightEditText.getText()) ? null : Integer.valueOf(this.heightEditText.getText().toString());
            } catch (NumberFormatException e) {
                height = null;
            }
            // The free-text fields are sent exactly as read, so an empty field goes out as an
            // empty string, not null.
            final HealthCard healthCard = new HealthCard(
                    this.selectedChild.getId(),
                    this.nameEditText.getText().toString(),
                    parseBirthDate(this.birthDateEditText.getText().toString()),
                    bloodType,
                    weight,
                    height,
                    this.illnessesEditText.getText().toString(),
                    this.allergiesEditText.getText().toString(),
                    this.medicinesEditText.getText().toString(),
                    this.notesEditText.getText().toString()
            );
            // This constructor takes the card itself, unlike the READ request, which takes an
            // action type and only the child id.
            this.executeRequestWithOptions(new CrudHealthCardRequest(
                this.selectedChild.getId(),
                healthCard
            ), new HealthCardSaveCallback(this), true);
        } else {
            this.nameInputLayout.setError(this.getString(R.string.edit_text_error_required));
        }
    }
}
