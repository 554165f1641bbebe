/*
 * Edits one medication schedule or creates a new one. The form holds a name, seven weekday toggles
 * in Monday-first order, and a sorted list of "HH:mm" times shown through the inner HourAdapter.
 * The arguments from newInstance decide the mode: with a schedule, the view is filled from it, and
 * without one, an empty hour list is used. On save, the form is validated and the toggles are
 * packed into a seven-character 0/1 string. The edited or new WorkSchedule then goes to the host
 * ActionListener with UPDATE or CREATE. The delete menu item and the back press also report to
 * that host.
 */
package app.medicines.reminder;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.mypackages.BaseFragment;
import app.model.WorkSchedule;
import app.listener.ActionListener;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class MedicineEditFragment extends BaseFragment {

	public TextInputLayout nameLayout;
	public TextInputLayout daysLayout;
	public TextInputLayout hoursLayout;
	public TextInputEditText nameInput;
	public RecyclerView hoursRecycler;

	/**
	 * Schedule being edited; null means a new schedule is being created.
	 */
	public WorkSchedule medicine;
	public CrudActionType actionType;

	public HourAdapter hoursAdapter;
	public ActionListener listener;

	/**
	 * Seven toggles, index 0 Monday through index 6 Sunday; the index matches the character
	 * position in the days string.
	 */
	public ArrayList<ToggleButton> dayButtons;

	/**
	 * Always sets arguments, storing null under the key when creating, so onCreate then reads a
	 * null medicine.
	 */
	public static MedicineEditFragment newInstance(@Nullable WorkSchedule medicine){
		MedicineEditFragment fragment = new MedicineEditFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable("pl.fenlalia.gjd.IntentExtras.MEDICINE", medicine);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_medicine_edit;
	}

	@Override
	public int getTitleRes() {
		return R.string.activityNames_medicinesReminder;
	}

	@Override
	public boolean handleBackPressed() {
		listener.onRefresh();
		return super.handleBackPressed();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement ActionListener; otherwise attaching fails with a
		// RuntimeException.
		if(context instanceof ActionListener){
			listener = (ActionListener)context;
		}else{
			throw new RuntimeException(context.toString() + " must implement OnMedicineActionListener");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if(getArguments() != null) {
			medicine = getArguments().getParcelable("pl.fenlalia.gjd.IntentExtras.MEDICINE");
		}else{
			this.actionType = CrudActionType.CREATE;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.medicine_actions, menu);
		// The delete item is shown only when an existing schedule is being edited.
		if(medicine != null){
			menu.findItem(R.id.delete_medicine).setVisible(true);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

		// Tapping the background hides the soft keyboard.
		view.findViewById(R.id.fragment_medicine_edit_root_view)
				.setOnClickListener(this::onHideKeyboardClick);
		nameInput = view.findViewById(R.id.fragment_medicine_edit_name_text_input_edit_text);
		nameLayout = view.findViewById(R.id.fragment_medicine_name_text_input_layout);
		daysLayout = view.findViewById(R.id.fragment_medicine_edit_days_text_input_layout);
		hoursLayout = view.findViewById(R.id.fragment_medicine_edit_hours_text_input_layout);
		
		ToggleButton monday = view.findViewById(R.id.fragment_medicine_monday_toggle_button);
		ToggleButton tuesday = view.findViewById(R.id.fragment_medicine_tuesday_toggle_button);
		ToggleButton wednesday = view.findViewById(R.id.fragment_medicine_wednesday_toggle_button);
		ToggleButton thursday = view.findViewById(R.id.fragment_medicine_thursday_toggle_button);
		ToggleButton friday = view.findViewById(R.id.fragment_medicine_friday_toggle_button);
		ToggleButton saturday = view.findViewById(R.id.fragment_medicine_saturday_toggle_button);
		ToggleButton sunday = view.findViewById(R.id.fragment_medicine_sunday_toggle_button);

		dayButtons = new ArrayList<>();
		dayButtons.add(monday);
		dayButtons.add(tuesday);
		dayButtons.add(wednesday);
		dayButtons.add(thursday);
		dayButtons.add(friday);
		dayButtons.add(saturday);
		dayButtons.add(sunday);

		// getShortWeekdays returns eight entries, with index 0 empty and 1 Sunday through 7
		// Saturday. Copying 2..7 and then appending index 1 reorders them Monday to Sunday to
		// match dayButtons.
		String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		String[] days = new String[7];
		System.arraycopy(weekDays, 2, days, 0, 6);
		days[6] = weekDays[1];

		for (int i = 0; i < dayButtons.size(); i++) {
			dayButtons.get(i).setText(days[i]);
			dayButtons.get(i).setTag(days[i]);
			// Checking any day clears the no-days error that validateForm may have set.
			dayButtons.get(i).setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(isChecked){
					daysLayout.setError(null);
				}
			});
		}
		hoursRecycler = view.findViewById(R.id.fragment_medicine_edit_hours_recycler_view);

		Button addHourButton = view.findViewById(R.id.fragment_medicine_edit_add_hour_button);
		addHourButton.setOnClickListener(new View.OnClickListener() {
			// Built once when the listener is created, so every picker opened from this button
			// starts at that same time.
			public Calendar calendar = Calendar.getInstance();
			@Override
			public void onClick(View v) {
				TimePickerDialog timePicker = new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
					// Times are zero-padded 24-hour strings, e.g. 7:05 becomes "07:05". Duplicates
					// are therefore skipped by string equality, and plain string sorting gives
					// chronological order.
					if(!hoursAdapter.hours.contains(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute))){
						String hour = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
						hoursAdapter.addHour(hour);
						Collections.sort(hoursAdapter.hours);
						// Attaching the adapter here also covers the new-schedule case, where it
						// was not yet set on the recycler.
						hoursRecycler.swapAdapter(hoursAdapter, true);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

				AlertDialog dialog = timePicker;
				Context activity = getActivity();
				timePicker.setOnShowListener(d -> PackageViewUtilsKt.applyPrimaryDialogStyle(dialog, activity, d));

				timePicker.show();

			}
		});

		Button saveButton = view.findViewById(R.id.fragment_medicine_save_button);

		saveButton.setOnClickListener(this::onSaveClick);

		if(medicine != null) {
			nameInput.setText(PackageViewUtilsKt.htmlToSpanned(medicine.name));
			// Each character of days checks the toggle at the same index when it is '1' and clears
			// it otherwise.
			for (int i = 0; i < medicine.days.length(); i++) {
				dayButtons.get(i).setChecked(medicine.days.charAt(i) == '1');
			}
			// The adapter wraps medicine.hours itself, so adding or removing times changes the
			// schedule's list in place.
			hoursAdapter = new HourAdapter(medicine.hours);
			hoursRecycler.swapAdapter(hoursAdapter, true);
		}else{
			hoursAdapter = new HourAdapter(new ArrayList<>());
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.delete_medicine){
			PackageViewUtilsKt.showDialog(getActivity(), null, getString(R.string.fragment_medicine_edit_remove_message), getString(R.string.delete), getString(R.string.cancel), (dialog, which) -> {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					listener.onItemAction(medicine, CrudActionType.DELETE, true);
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Packs the toggles Monday first; e.g. Monday and Wednesday checked gives "1010000".
	 */
	public final String buildDaysString(){
		StringBuilder daysString = new StringBuilder();
		for (int i = 0; i < dayButtons.size(); i++) {
			daysString.append(dayButtons.get(i).isChecked() ? "1" : "0");
		}
		return daysString.toString();
	}


	public void onHideKeyboardClick(View view){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}

	/**
	 * Sets an error on each failing field but keeps checking the rest, so all errors show at once.
	 * The result is true only when isValidNameLength accepts the name, at least one day is checked
	 * and at least one hour exists.
	 */
	public final boolean validateForm(){
		if(TextUtils.isEmpty(nameInput.getText().toString()) || nameInput.getText().length() > 40){
			nameLayout.setError(getString(R.string.fragment_medicine_edit_name_validation));
		}
		boolean anyItemChecked = false;
		for(ToggleButton day : dayButtons){
			if(day.isChecked()){
				anyItemChecked = true;
				break;
			}
		}

		if(!anyItemChecked){
			daysLayout.setError(getString(R.string.fragment_medicine_edit_no_days_error));
		}
		if(hoursAdapter.hours.isEmpty()){
			hoursLayout.setError(getString(R.string.fragment_medicine_edit_no_hours_error));
		}

		return PackageViewUtilsKt.isValidNameLength(nameInput.getText().toString()) && anyItemChecked && !hoursAdapter.hours.isEmpty();
	}

	public void onSaveClick(View view){
		//Checking selected days
		StringBuilder daysString = new StringBuilder();
		// The days are packed before validation; nothing is sent to the listener when validation
		// fails.
		String result = buildDaysString();
		daysString.append(result);

		if(validateForm()){

			if(medicine != null){
				this.actionType = CrudActionType.UPDATE;
				// Stores the raw input text, or an empty string when the field is blank.
				medicine.name = !TextUtils.isEmpty(nameInput.getText()) ? nameInput.getText().toString() : "";
				medicine.days = daysString.toString();
				medicine.hours = hoursAdapter.hours;
				listener.onItemAction(medicine, this.actionType, true);
			}else{
				this.actionType = CrudActionType.CREATE;
				WorkSchedule schedule = new WorkSchedule();
				// New schedules start active, and they receive the adapter's own hour list.
				schedule.active = true;
				schedule.name = !TextUtils.isEmpty(nameInput.getText()) ? nameInput.getText().toString() : "";
				schedule.hours = hoursAdapter.hours;
				schedule.days = daysString.toString();
				listener.onItemAction(schedule, this.actionType, true);
			}
		}
	}

	public class HourViewHolder extends RecyclerView.ViewHolder{
		public View rootView;
		public TextView hourText;

		public HourViewHolder(@NonNull View itemView) {
			super(itemView);
			rootView = itemView.findViewById(R.id.fragment_medicine_edit_hour_item_root);
			hourText = itemView.findViewById(R.id.fragment_medicine_edit_hour_item_hour_text_view);
		}
	}

	public class HourAdapter extends RecyclerView.Adapter {
		public ArrayList<String> hours;

		public HourAdapter(ArrayList<String> hours){
			this.hours = hours;
		}

		public void addHour(String hour){
			this.hours.add(hour);
			notifyDataSetChanged();
		}

		/**
		 * Opens a picker set to the tapped time. Picking a time not yet listed adds it as another
		 * entry and re-sorts the list. The neutral Delete button removes the tapped time. position
		 * is the value captured at bind time.
		 */
		public void onHourClick(int position, View view){
			String hour = hours.get(position);

			// Parses the stored "HH:mm" string only to seed the picker's hour and minute.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Calendar calendar = null;
			try {
				Date date = sdf.parse(hour);
				calendar = Calendar.getInstance();
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			TimePickerDialog timePicker = new TimePickerDialog(getActivity(), (v, hourOfDay, minute) -> {
				if(!hours.contains(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute))){
					String newHour = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
					hours.add(newHour);
					Collections.sort(hours);
					hoursRecycler.swapAdapter(hoursAdapter, true);
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

			timePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.delete), (d, which) -> {
				hoursAdapter.removeHour(hour);
			});

			AlertDialog dialog = timePicker;
			Context activity = getActivity();
			timePicker.setOnShowListener(d -> PackageViewUtilsKt.applyPrimaryDialogStyle(dialog, activity, d));

			timePicker.show();
		}

		/**
		 * Removes by value; entries are unique because every addition skips times already present.
		 */
		public void removeHour(String hour){
			hoursAdapter.hours.remove(hour);
			hoursAdapter.notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return hours.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			final HourViewHolder h = (HourViewHolder) holder;
			// The listener is rebound on each bind so that it carries the current position.
			h.rootView.setOnClickListener(v -> onHourClick(position, v));
			h.hourText.setText(hours.get(position));
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new HourViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_medicine_edit_hour_item, parent, false));
		}
	}
}
