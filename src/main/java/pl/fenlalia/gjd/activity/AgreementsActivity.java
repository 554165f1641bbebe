/*
 * Collects consent to a list of agreements and, unless told to hide them, a name and an email,
 * then returns them to the caller as an activity result. onCreate reads the agreements from the
 * intent and builds one row per agreement with AgreementsAdapter straight into a plain layout. It
 * then applies text overrides and select-all settings from remote screen config. Each
 * AudioRecord's uploaded flag holds that agreement's checked state, shared by onSelectAllToggled,
 * onAgreementToggled and onCreateAccountClicked. agreementHolders is kept in the same order as
 * agreements, which the override step relies on.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.annotations.SerializedName;

import app.ui.adapter.AgreementsAdapter;
import app.model.AudioRecord;
import app.analytics.ErrorClearingTextWatcher;
import app.contacts.RemoteConfigActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class AgreementsActivity extends GJDActivity {

	public List<AudioRecord> agreements;
	public EditText nameEdit;
	public TextInputLayout nameLayout;
	public EditText emailEdit;
	public TextInputLayout emailLayout;
	public Button createAccountButton;
	public TextView showAllAgreementsView;

	public ViewGroup agreementsLayout;
	public View scrollView;
	public AgreementsAdapter agreementsAdapter;
	public CheckBox selectAllCheckBox;
	public CompoundButton.OnCheckedChangeListener selectAllListener;
	public List<AgreementsAdapter.AgreementViewHolder> agreementHolders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate, so the flag is already false while the base class's
		// onCreate runs.
		requireSession = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreements);

		boolean hideUserData = getIntent().getBooleanExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_ONLY", false);
		final String messageText = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.MESSAGE_TEXT");
		agreements = getIntent().getParcelableArrayListExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS");


		nameEdit = (EditText) findViewById(R.id.activity_agreements_name_edit_text);
		nameLayout = (TextInputLayout) findViewById(R.id.activity_agreements_name_text_input_layout);
		emailEdit = (EditText) findViewById(R.id.activity_agreements_email_edit_text);
		emailLayout = (TextInputLayout) findViewById(R.id.activity_agreements_email_input_layout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.activity_agreements_select_all);
		agreementsLayout = (ViewGroup) findViewById(R.id.activity_agreements_layout);
		scrollView = findViewById(R.id.activity_agreements_scroll_view);
		createAccountButton = (Button) findViewById(R.id.activity_agreements_create_account_button);
		showAllAgreementsView = (TextView) findViewById(R.id.activity_agreement_show_all_agreements_text_view);
		TextView agreementsLabel = (TextView) findViewById(R.id.activity_agreements_agreements_label);

		TextView labelView = ((TextView) findViewById(R.id.activity_agreements_label_text_view));

		selectAllListener = this::onSelectAllToggled;
		selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);

		if (agreements.isEmpty()) {
			agreementsLabel.setVisibility(View.GONE);
			selectAllCheckBox.setVisibility(View.GONE);
			agreementsLayout.setVisibility(View.GONE);
		} else {
			agreementsLabel.setVisibility(View.VISIBLE);
			selectAllCheckBox.setVisibility(View.VISIBLE);
			showAllAgreementsView.setVisibility(View.VISIBLE);
			agreementsLayout.setVisibility(View.VISIBLE);

			agreementsAdapter = new AgreementsAdapter(agreements, this::onAgreementToggled);
			agreementHolders = new ArrayList<>(agreementsAdapter.getItemCount());

			// The adapter is driven by hand: each row is created, bound and added directly to
			// agreementsLayout. Its holder is stored in the same order as agreements for later
			// lookup by index.
			for (int i = 0; i < agreementsAdapter.getItemCount(); i++) {
				agreementsAdapter.getItemViewType(i);
				AgreementsAdapter.AgreementViewHolder holder = agreementsAdapter.createViewHolder(agreementsLayout);
				agreementsAdapter.onBindViewHolder(holder, i);
				agreementsLayout.addView(holder.itemView);
				agreementHolders.add(holder);
			}

		}

		// With AGREEMENTS_ONLY set, the label and both input fields are hidden, and
		// onCreateAccountClicked checks each field only while its layout is visible.
		if (hideUserData) {
			labelView.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
		} else {
			labelView.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.VISIBLE);

			// make sure error messages disappear as soon as text is entered
			ErrorClearingTextWatcher nameTextWatcher = new ErrorClearingTextWatcher(nameLayout);
			nameEdit.addTextChangedListener(nameTextWatcher);
			ErrorClearingTextWatcher emailTextWatcher = new ErrorClearingTextWatcher(emailLayout);
			emailEdit.addTextChangedListener(emailTextWatcher);
		}
		// A MESSAGE_TEXT extra reuses the label view, showing it even when user data is hidden,
		// with its HTML links made clickable.
		if (!TextUtils.isEmpty(messageText)) {
			TextView message = labelView;
			message.setText(PackageViewUtilsKt.htmlToSpanned(messageText));
			message.setClickable(true);
			message.setMovementMethod(LinkMovementMethod.getInstance());
			message.setVisibility(View.VISIBLE);
		}

		createAccountButton.setOnClickListener(this::onCreateAccountClicked);

		showAllAgreementsView.setOnClickListener(v -> {
			scrollView.setVisibility(View.VISIBLE);
			showAllAgreementsView.setVisibility(View.GONE);
		});

		// check if we want to override agreements' text
		AgreementOverrides overrides = loadConfig("agreementOverrides", AgreementOverrides.class);
		if (overrides != null) {
			for (AudioRecord record : agreements) {
				// Overrides are looked up by agreement timestamp. A match replaces the record's
				// texts and also the already bound row views, since the rows were built before
				// this point.
				AgreementOverrides.AgreementText replacement = overrides.agreementOverrides.get(record.timestamp);
				if (replacement != null) {
					record.filePath = replacement.shortText;
					record.description = replacement.longText;

					// indexOf finds the right holder only because agreementHolders was filled in
					// agreements order.
					AgreementsAdapter.AgreementViewHolder holder = agreementHolders.get(agreements.indexOf(record));
					holder.checkBox.setText(PackageViewUtilsKt.htmlToSpanned(replacement.shortText));
					holder.descriptionView.setText(PackageViewUtilsKt.htmlToSpanned(replacement.longText));
				}
			}
		}
		RemoteConfigActivity.ScreenConfig screenConfig = getScreenConfig();


		// Any failure reading selectAllThreshold, such as a missing or non-numeric value, leaves
		// it at 0.
		int selectAllThreshold = 0;
		try {
			selectAllThreshold = Integer.valueOf(screenConfig.params.get("selectAllThreshold"));
		} catch (Exception ignored) {
		}

		// Select-all and the collapsed list appear only with at least selectAllThreshold
		// agreements. With threshold 5, three agreements show the full list and no select-all,
		// while five collapse it behind the show-all link. With the default 0, any non-empty list
		// collapses.
		if (agreementsAdapter == null || selectAllThreshold > agreementsAdapter.getItemCount()) {
			selectAllCheckBox.setVisibility(View.GONE);
			showAllAgreementsView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		} else {
			selectAllCheckBox.setVisibility(View.VISIBLE);
			showAllAgreementsView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			selectAllChecksAll = getScreenConfig().getBooleanParam("selectAllChecksAll", true);
			// If this changes the box's state, the listener runs onSelectAllToggled, so every
			// agreement is set at start according to selectAllChecksAll.
			selectAllCheckBox.setChecked(getScreenConfig().getBooleanParam("selectAllChecked", false));
		}
	}

	/**
	 * When false, select-all works inverted: checking it clears every agreement and unchecking it
	 * sets them all.
	 */
	public boolean selectAllChecksAll = true;

	public void onSelectAllToggled(CompoundButton buttonView, boolean isChecked) {

		// Example: with selectAllChecksAll false, checking the box gives false == true, which is
		// false, so every agreement is cleared.
		boolean checkAllBoxes = selectAllChecksAll == isChecked;

		for (AudioRecord agreement : agreementsAdapter.agreements) {
			agreement.uploaded = checkAllBoxes;
		}
		agreementsAdapter.notifyDataSetChanged();
		// The holder checkboxes are set directly as well, because these rows were added by hand to
		// agreementsLayout.
		for (AgreementsAdapter.AgreementViewHolder holder : agreementHolders) {
			holder.checkBox.setChecked(checkAllBoxes);
		}
	}

	/**
	 * Recomputes select-all from the records' uploaded flags. In normal mode it ends checked only
	 * if every agreement is set; in inverted mode it ends checked only if none is.
	 */
	public void onAgreementToggled(CompoundButton buttonView, boolean isChecked) {
		//uncheck 'select all' if any of checkboxes is unset (if checkboxes toggled on, check if all are set)
		boolean isAnyChecked;

		if (selectAllChecksAll) {
			isAnyChecked = true;
			for (AudioRecord agreement : agreementsAdapter.agreements) {
				if (!agreement.uploaded) {
					isAnyChecked = false;
					break;
				}
			}
		} else {
			isAnyChecked = false;
			for (AudioRecord agreement : agreementsAdapter.agreements) {
				if (agreement.uploaded) {
					isAnyChecked = true;
					break;
				}
			}
			isAnyChecked = !isAnyChecked;

		}

		// The listener is detached around setChecked so that updating select-all does not run
		// onSelectAllToggled and overwrite the individual boxes.
		selectAllCheckBox.setOnCheckedChangeListener(null);
		selectAllCheckBox.setChecked(isAnyChecked);
		selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
	}

	/**
	 * Validates each visible field, showing a separate message for empty and for invalid input. It
	 * also maps every agreement's checked state by timestamp. An agreement with recorded set but
	 * uploaded clear blocks the result, with no message shown here. On success it returns the
	 * incoming extras plus the map, name and email with result code -38; name and email are sent
	 * even when their fields were hidden.
	 */
	public void onCreateAccountClicked(View v) {
		String userName = nameEdit.getText().toString();

		boolean isInputOk = true;
		if (nameLayout.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(userName) || !PackageViewUtilsKt.isValidName(userName, false))) {
			nameLayout.setErrorEnabled(true);
			nameLayout.setError(getString(TextUtils.isEmpty(userName) ? R.string.global_fieldValidation_nameEmpty : R.string.global_fieldValidation_nameInvalid));
			isInputOk = false;
		}

		String email = emailEdit.getText().toString();
		if (emailLayout.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(email) || !PackageViewUtilsKt.isValidEmailWithinLimit(email))) {
			emailLayout.setErrorEnabled(true);
			emailLayout.setError(getString(TextUtils.isEmpty(email) ? R.string.global_fieldValidation_emailEmpty : R.string.global_fieldValidation_emailInvalid));
			isInputOk = false;
		}

		HashMap<Long, Boolean> agreementsMap = new HashMap<>();
		for (AudioRecord agreement : agreements) {
			agreementsMap.put(agreement.timestamp, agreement.uploaded);
			if (agreement.recorded && !agreement.uploaded) {
				isInputOk = false;
			}
		}
		if (isInputOk) {
			Intent started = new Intent();
			started.putExtras(getIntent());
			started.putExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_MAP", agreementsMap);
			started.putExtra("pl.fenlalia.gjd.IntentExtras.NAME", userName);
			started.putExtra("pl.fenlalia.gjd.IntentExtras.EMAIL", email);
			setResult(-38, started);
			finish();
		}
	}

	/**
	 * Representation of data encoded in agreementOverrides key in Screen Config
	 */
	public static class AgreementOverrides {
		/**
		 * Keys are compared with AudioRecord.timestamp. shortText replaces the record's filePath
		 * and checkbox label, and longText replaces its description and description view.
		 */
		@SerializedName("agreementOverrides")
		public Map<Long, AgreementText> agreementOverrides;

		public static class AgreementText {
			@SerializedName("shortText")
			public String shortText;
			@SerializedName("longText")
			public String longText;
		}


	}
}
