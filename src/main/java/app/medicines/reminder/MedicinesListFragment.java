/*
 * Lists medication schedules passed in the fragment arguments, showing an empty-state view when
 * the list is empty. Each item and the host ActionListener are handed to MedicineReminderAdapter.
 * The add button hides itself and swaps in MedicineEditFragment in create mode inside the inner
 * container.
 */
package app.medicines.reminder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.mypackages.BaseFragment;
import app.ui.adapter.MedicineReminderAdapter;
import app.model.WorkSchedule;
import app.listener.ActionListener;

import java.util.ArrayList;

import pl.fenlalia.gjd_zwd.R;

public class MedicinesListFragment extends BaseFragment {

	public View emptyView;
	public RecyclerView medicinesRecycler;
	public FloatingActionButton addButton;

	public MedicineReminderAdapter adapter;
	public ActionListener listener;

	public ArrayList<WorkSchedule> medicines;

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_medicines_list;
	}

	@Override
	public int getTitleRes() {
		return R.string.activityNames_medicinesReminder;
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
		// The list is expected in the arguments, since onCreateView calls isEmpty on it.
		if(getArguments() != null) {
			medicines = getArguments().getParcelableArrayList("pl.fenlalia.gjd.IntentExtras.MEDICINES");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

		emptyView = view.findViewById(R.id.no_medicines_reminder);
		medicinesRecycler = view.findViewById(R.id.activity_medicines_reminder_recycler_view);

		// Visibility is chosen once when the view is built, from the list's size at that moment.
		emptyView.setVisibility(medicines.isEmpty() ? View.VISIBLE : View.GONE);
		adapter = new MedicineReminderAdapter(medicines, listener);
		medicinesRecycler.swapAdapter(adapter, true);

		addButton = view.findViewById(R.id.fragment_medicines_list_add_new_medicine);
		addButton.setOnClickListener(v -> {
			// The button is hidden while the edit form covers the list.
			addButton.hide();

			// newInstance(null) stores a null schedule, so the edit fragment opens in create mode
			// and sends CREATE on save.
			replaceFragment(R.id.fragment_medicines_list_inner_container, MedicineEditFragment.newInstance(null), true);
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
