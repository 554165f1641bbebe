/*
 * Shows a screen with two cards, one for adding a GPS device and one for adding a phone, and
 * routes each choice to the next activity. onCreate asks the server for the CHILDREN_LIMIT
 * functionality and stores the returned count in selectedVariant, which the phone card later reads
 * to choose between the contacts list and the operator package screen. Card texts come from
 * remote-config keys, and a remote flag can swap the two cards. Results from the launched screens
 * come back through onActivityResult, which may open the contacts list, pass the result to the
 * host activity and finish it, or restart the phone path.
 */
package app.mypackages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import app.dialog.PackageViewUtilsKt;
import app.model2.BaseBean;
import app.model2.CountValue;
import app.net.request.SetFunctionalityRequest;
import app.network.ResultCallbackAdapter;
import app.contacts.RemoteConfigActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import pl.fenlalia.gjd.activity.AddDeviceActivity;
import pl.fenlalia.gjd.activity.ContactsListActivity;
import pl.fenlalia.gjd.activity.OperatorPackageActivity;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd_zwd.R;

public class AddToServiceFragment extends BaseServerFragment {

	/**
	 * Set by the phone card's click listener and reused when onActivityResult later opens the
	 * contacts list; it stays null until that listener has run, and below LOLLIPOP.
	 */
	public ActivityOptionsCompat transitionOptions;
	/**
	 * Count from the CHILDREN_LIMIT response: 1 sends the phone card to the contacts list, and any
	 * other value, including the initial 0 before the response arrives, sends it to the operator
	 * package screen.
	 */
	public int selectedVariant;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_add_to_service;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The response must be a CountValue, because onResult casts it without a check.
		serverActivity.sendRequest(new SetFunctionalityRequest(ApplicationFunctionality.CHILDREN_LIMIT), new ResultCallbackAdapter() {
			@Override
			public void onResult(final BaseBean result) {
				final CountValue countValue = (CountValue) result;
				selectedVariant = countValue.count;
			}

		}, true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		final ImageView gpsDevicesImageView = (ImageView) view.findViewById(R.id.activity_add_to_service_gps_devices_image_view);
		final Button gpsDevicesAddButton = (Button) view.findViewById(R.id.activity_add_to_service_gps_devices_add);
		final ImageView phoneImageView = (ImageView) view.findViewById(R.id.activity_add_to_service_phone_image_view);
		final Button phoneAddButton = (Button) view.findViewById(R.id.activity_add_to_service_phone_add);
		final TextView gpsCallToActionTextView = (TextView) view.findViewById(R.id.activity_add_to_service_gps_cta_text_view);
		final TextView phoneCallToActionTextView = (TextView) view.findViewById(R.id.activity_add_to_service_phone_cta_text_view);
		final TextView headerView = (TextView) view.findViewById(R.id.activity_add_to_service_header_text_view);
		final TextView gpsSectionTitleView = (TextView) view.findViewById(R.id.activity_add_to_service_gps_devices_title);
		final TextView phoneSectionTitleView = (TextView) view.findViewById(R.id.activity_add_to_service_phone_title);
		final ViewGroup parentLayout = (ViewGroup) view.findViewById(R.id.activity_add_to_service_parent_layout);
		final View gpsCardView = view.findViewById(R.id.activity_add_to_service_gps_card_view);
		final View phoneCardView = view.findViewById(R.id.activity_add_to_service_phone_card_view);

		// Both the GPS image and the GPS button open AddDeviceActivity with request code 1. The
		// animation starts from the whole fragment view's measured bounds: clip reveal from M on,
		// scale up on LOLLIPOP, and none on older devices.
		final View.OnClickListener gpsClickListener = view1 -> {
			ActivityOptionsCompat activityOptionsCompat = null;
			if (view1 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					activityOptionsCompat = ActivityOptionsCompat.makeClipRevealAnimation(
							view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				} else {
					activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(
							view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				}
			}
			startActivityForResult(
					new Intent(getActivity(), AddDeviceActivity.class),
					1, activityOptionsCompat != null ? activityOptionsCompat.toBundle() : null);
		};
		gpsDevicesImageView.setOnClickListener(gpsClickListener);
		gpsDevicesAddButton.setOnClickListener(gpsClickListener);
		final View.OnClickListener phoneClickListener = v -> {
			transitionOptions = null;
			if (v != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					transitionOptions = ActivityOptionsCompat.makeClipRevealAnimation(
							view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					transitionOptions = ActivityOptionsCompat.makeScaleUpAnimation(
							view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				}
			}
			// Example: a server count of 1 opens the contacts list, while 0 or 2 opens the
			// operator package screen with request code 40.
			if (selectedVariant == 1) {
				startNextActivity(true);
			} else {
				startNextActivity(false);
			}
		};
		phoneImageView.setOnClickListener(phoneClickListener);
		phoneAddButton.setOnClickListener(phoneClickListener);
		// The no-devices message has the check-offer link string inserted into its format and is
		// converted from HTML, and the link movement method makes its links clickable; the remote
		// CTA message applied below may replace this text.
		gpsCallToActionTextView.setText(PackageViewUtilsKt.htmlToSpanned(
				getString(R.string.activity_add_to_service_no_devices_yet, getString(
								R.string.activity_add_to_service_check_offer_link))));
		gpsCallToActionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		phoneCallToActionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		activity.setTitleFromKey("addToService_header");
		setTextFromKey(headerView, "addToService_subheader");
		setTextFromKey(gpsSectionTitleView, "addToService_gpsSection_header");
		RemoteConfigActivity.setTextIfNotEmpty(gpsDevicesAddButton, activity.getRemoteOrDefault("addToService_gpsSection_addButton_text", null));
		RemoteConfigActivity.setTextIfNotEmpty(gpsCallToActionTextView, activity.getRemoteOrDefault("addToService_gpsSection_CTA_message", null));
		setTextFromKey(phoneSectionTitleView, "addToService_phoneSection_header");
		RemoteConfigActivity.setTextIfNotEmpty(phoneAddButton, activity.getRemoteOrDefault("addToService_phoneSection_addButton_text", null));
		RemoteConfigActivity.setTextIfNotEmpty(phoneCallToActionTextView, activity.getRemoteOrDefault("addToService_phoneSection_CTA_message", null));
		// Swap the GPS and phone cards when the remote flag asks for it
		if (FirebaseRemoteConfig.getInstance().getBoolean("addToService_gpsToBottom_flag")) {
			// Both indices are read before either card is removed. Example: with the GPS card at 1
			// and the phone card at 2, both cards are removed, then the phone card is inserted at
			// 1 and the GPS card at 2, which leaves them swapped.
			final int gpsCardIndex = parentLayout.indexOfChild(gpsCardView);
			final int phoneCardIndex = parentLayout.indexOfChild(phoneCardView);
			parentLayout.removeView(gpsCardView);
			parentLayout.removeView(phoneCardView);
			parentLayout.addView(phoneCardView, gpsCardIndex);
			parentLayout.addView(gpsCardView, phoneCardIndex);
		}
		return view;
	}

	/**
	 * true opens the contacts list, passing the remote experiment_variant_location value as an
	 * extra and animating with transitionOptions when they are set; false opens the operator
	 * package screen without animation.
	 */
	public final void startNextActivity(boolean isCollapsed) {
		Intent intent;
		if (isCollapsed) {
			intent = new Intent(getActivity(), ContactsListActivity.class);
			final String experiment = activity.getRemoteOrDefault("experiment_variant_location", null);
			intent.putExtra("experiment_variant_location", experiment);
			startActivityForResult(intent, 1,
					transitionOptions != null ? transitionOptions.toBundle() : null);
		} else {
			intent = new Intent(getActivity(), OperatorPackageActivity.class);
			// 40 is the request code of the operator package screen
			startActivityForResult(intent, 40);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the operator package screen returns RESULT_OK or -46, the flow moves on to the
		// contacts list, the same way as startNextActivity(true).
		if ((requestCode == 40 && resultCode == Activity.RESULT_OK)
				|| (requestCode == 40
						&& resultCode == -46)) {
			final Intent intent = new Intent(getActivity(), ContactsListActivity.class);
			final String experiment = activity.getRemoteOrDefault("experiment_variant_location", null);
			intent.putExtra("experiment_variant_location", experiment);
			startActivityForResult(intent, 1,
					transitionOptions != null ? transitionOptions.toBundle() : null);
		} else if (resultCode == -29 ||
				resultCode == -26) {
			// Result codes -29 and -26 end this screen whatever the request code, setting the host
			// activity's result to the same code and data.
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		} else if (resultCode == -45) {
			// -45 runs the contacts-list path again.
			startNextActivity(true);
		}
	}
}
