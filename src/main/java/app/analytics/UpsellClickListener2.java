/*
 * Handles a click on an upsell dialog button according to the button's action type: it opens
 * subscription selection, activates a package directly, or sends an SMS, and any other type
 * cancels the dialog.
 */
package app.analytics;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import app.network.ResultCallbackAdapter;
import app.net.request.PackageActivationRequest;
import app.model2.BaseBean;
import app.model2.TextHolder;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.SelectSubscriptionActivity;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public class UpsellClickListener2 implements DialogInterface.OnClickListener {
	public UpsellSchema.UpsellButton upsell;
	public String trackingLabel;
	public String trackingValue;
	public ServerCommunicationActivity activity;

	public UpsellClickListener2(ServerCommunicationActivity activity, UpsellSchema.UpsellButton upsell, String trackingLabel, String trackingValue) {
		this.activity = activity;
		this.upsell = upsell;
		this.trackingLabel = trackingLabel;
		this.trackingValue = trackingValue;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// An event is logged only when both the label and the value are non-empty, and only on the
		// direct activation path.
		final boolean analyticsEnabled = !TextUtils.isEmpty(trackingValue) && !TextUtils.isEmpty(trackingLabel);

		// branches on the action type's position in its enum
		switch (upsell.actionType.ordinal()) {
			// Ordinal 1 is handled here and ordinal 2 below, while ordinal 0 and the rest fall to
			// default, so reordering the enum's constants changes which branch runs.
			case 1: {
				// When subscription groups are present, the choice moves to
				// SelectSubscriptionActivity with request code 1 and the dialog stays open;
				// otherwise the button's subscription key is activated at once.
				if (upsell.subscriptionsGroups != null && !upsell.subscriptionsGroups.isEmpty()) {
					Intent intent = new Intent(activity, SelectSubscriptionActivity.class);
					intent.putExtra("pl.fenlalia.gjd.IntentExtras.UPSELL_BUTTON", upsell);
					activity.startActivityForResult(intent, 1);
				} else {
					if (analyticsEnabled) {
						AnalyticsHelper.logEvent("upselling_success", trackingValue, trackingLabel);
					}
					activity.executeRequestWithOptions(new PackageActivationRequest(null, upsell.subscriptionKey),
							new ResultCallbackAdapter() {
								@Override
								public void onSuccess(BaseBean data) {
									// The success payload is cast to TextHolder, and its HTML text
									// is shown in a dialog with a single OK button.
									TextHolder holder = (TextHolder) data;
									PackageViewUtilsKt.showDialog(activity, null, PackageViewUtilsKt.htmlToSpanned(holder.text), activity.getString(R.string.ok), null, null);
								}
							}, true);
					// The dialog is dismissed right after the request is issued, without waiting
					// for its result.
					dialog.dismiss();
				}
				break;
			}
			case 2: {
				// On this path the dialog is neither dismissed nor cancelled here.
				PackageViewUtilsKt.sendSms(activity, upsell.la, upsell.smsCmd, false);
				break;
			}
			default:
				dialog.cancel();
				break;
		}
	}
}
