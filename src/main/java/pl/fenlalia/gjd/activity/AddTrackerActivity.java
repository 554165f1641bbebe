/*
 * Runs a paged wizard in a ViewFlipper for adding a GPS tracker, where the page at index 1 is
 * redrawn for four instruction steps. currentStep picks what updateStep draws, and the forward
 * button raises it. Any value past 4 flips to the naming page, which validates the name and sends
 * a CREATE TrackerCrudRequest carrying the IMEI extra. onCrudResponse flips to the last page once
 * the reply arrives. onBackPressed undoes both page flips and step changes, so currentStep and the
 * shown page must stay in step.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.request.TrackerCrudRequest;

import java.io.File;
import java.util.Collections;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.AbstractAddDeviceActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;
import pl.fenlalia.gjd_zwd.R;

public class AddTrackerActivity extends AbstractAddDeviceActivity {

	public ViewFlipper stepFlipper;
	public TextView trackerNameField;

	public TextView stepsLabel;
	public TextView titleLabel;
	public TextView explanationText;

	public ViewGroup infoLayout;
	public TextView infoText;
	public ImageView illustration;
	public int currentStep = 1;

	@Override
	public void onBackPressed() {
		// Back depends on the shown page: index 0 leaves the activity, index 1 steps back through
		// the instructions while currentStep is above 1, and any other page flips back one.
		int index = stepFlipper.indexOfChild(stepFlipper.getCurrentView());
		if (index == 0) {
			super.onBackPressed();
		} else {
			if (index == 1 && currentStep > 1) {
				currentStep--;
				updateStep();
			} else {
				if (index == 2) {
					// Leaving the naming page resets currentStep from 5 to 4 without calling
					// updateStep. The page still shows the step 4 content it drew last, and the
					// next forward press goes to 5 and flips again.
					currentStep = 4;
				}
				stepFlipper.showPrevious();
			}
		}
	}

	@Override
	public void onPhotoUploaded(long photoId, File file) {

	}

	/**
	 * The saved tracker moves the wizard on to the finished page.
	 */
	@Override
	public void onCrudResponse(TrackerCrudResponse response) {
		// The parent handles the response first, and the flip then shows the page after naming.
		super.onCrudResponse(response);
		stepFlipper.showNext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tracker);

		stepFlipper = (ViewFlipper) findViewById(R.id.activity_add_tracker_container);
		// The IMEI extra fills the inherited trackerName, which is passed to TrackerCrudRequest
		// next to the new GpsTracker.
		trackerName = getIntent().getStringExtra("pl.fenlalia.gjd.IMEI");

		findViewById(R.id.activity_add_tracker_instructions_forward_button).setOnClickListener(v -> stepFlipper.showNext());
		findViewById(R.id.activity_add_tracker_initial_forward_button).setOnClickListener(v -> {
			// Each press moves one step; from step 4 it reaches 5, where updateStep leaves the
			// instructions.
			currentStep++;
			updateStep();
		});

		stepsLabel = (TextView) findViewById(R.id.activity_add_tracker_initial_steps_label_text_view);
		titleLabel = (TextView) findViewById(R.id.activity_add_tracker_initial_label_text_view);
		explanationText = (TextView) findViewById(R.id.activity_add_tracker_initial_explanation_text_view);
		infoLayout = (ViewGroup) findViewById(R.id.activity_add_tracker_initial_info_layout);
		infoText = (TextView) findViewById(R.id.activity_add_tracker_initial_info_text_view);
		illustration = (ImageView) findViewById(R.id.activity_add_tracker_initial_image_view);
		trackerNameField = (TextView) findViewById(R.id.activity_add_tracker_name_tracker_edit_text);

		infoLayout.setVisibility(View.GONE);
		currentStep = 1;
		updateStep();

		findViewById(R.id.activity_add_tracker_name_tracker_forward_button).setOnClickListener(v -> {
			if (PackageViewUtilsKt.isValidName(trackerNameField.getText().toString(), true)) {
				tracker = new GpsTracker(trackerNameField.getText().toString());
				// This activity is the callback, so the wizard moves on only in onCrudResponse,
				// after the reply, not on the click itself.
				sendRequest(new TrackerCrudRequest(CrudActionType.CREATE, trackerName, tracker, null, null, Collections.emptyList()), AddTrackerActivity.this);
				hideSoftInput(trackerNameField);
			} else {
				// An invalid name only shows a toast and keeps the user on this page.
				PackageViewUtilsKt.showShortToastFromResource(AddTrackerActivity.this, R.string.activity_addTracker_nameTracker_emptyName);
			}
		});

		findViewById(R.id.actvity_add_tracker_finished_forward_button).setOnClickListener(v -> finish());
	}

	/**
	 * Swaps the label, title, text and image on one page for steps 1 to 4. Step 3 hides the
	 * explanation and leaves its old text in place, and step 4 also shows the info box. Any other
	 * value (5 in practice, since back never goes below 1) flips to the naming page, makes the
	 * name field focusable and raises the soft keyboard.
	 */
	public final void updateStep() {
		if (currentStep == 1) {
			explanationText.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			stepsLabel.setText(R.string.activity_addTracker_instructions_step1_label);
			titleLabel.setText(R.string.activity_addTracker_instructions_step1_title);
			explanationText.setText(R.string.activity_addTracker_instructions_step1_text);
			illustration.setImageResource(R.drawable.add_tracker_battery_insert);
		} else if (currentStep == 2) {
			explanationText.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			stepsLabel.setText(R.string.activity_addTracker_instructions_step2_label);
			titleLabel.setText(R.string.activity_addTracker_instructions_step2_title);
			explanationText.setText(R.string.activity_addTracker_instructions_step2_text);
			illustration.setImageResource(R.drawable.add_tracker_press_button);
		} else if (currentStep == 3) {
			explanationText.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			stepsLabel.setText(R.string.activity_addTracker_instructions_step3_label);
			titleLabel.setText(R.string.activity_addTracker_instructions_step3_title);
			illustration.setImageResource(R.drawable.add_tracker_connect_charger);
		} else if (currentStep == 4) {
			explanationText.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			stepsLabel.setText(R.string.activity_addTracker_instructions_step4_label);
			titleLabel.setText(R.string.activity_addTracker_instructions_step4_title);
			explanationText.setText(R.string.activity_addTracker_instructions_step4_text);
			infoText.setText(R.string.activity_addTracker_instructions_step4_info);
			illustration.setImageResource(R.drawable.add_tracker_charge);
		} else {
			stepFlipper.showNext();
			trackerNameField.setFocusableInTouchMode(true);
			trackerNameField.requestFocus();
			showSoftInput(trackerNameField);
		}
	}

	@Override
	public Long getPhotoId() {
		return null;
	}

	@Override
	public String getUploadUrl() {
		return null;
	}
}
