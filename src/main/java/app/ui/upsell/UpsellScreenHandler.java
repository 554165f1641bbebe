/*
 * Turns an upsell tip's target screen into navigation: openUpsellScreen switches on the
 * UpsellScreen ordinal and starts the matching activity with request code 1, shows a toast, or
 * hands unlisted screens to UpsellClickListener. Screens tied to a child pick one through
 * findChild, which prefers the child selected on MainMapActivity and otherwise falls back to the
 * application's child list; when no child qualifies, nothing opens.
 */
package app.ui.upsell;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.analytics.UpsellClickListener;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.AccountInfoActivity;
import pl.fenlalia.gjd.activity.ChildActionActivity;
import pl.fenlalia.gjd.activity.ContactsListActivity;
import pl.fenlalia.gjd.activity.HelpActivity;
import pl.fenlalia.gjd.activity.HistoryActivity;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.activity.NotificationSettingsActivity;
import pl.fenlalia.gjd.activity.PackagesListActivity;
import pl.fenlalia.gjd.activity.PlacesActivity;
import pl.fenlalia.gjd.activity.SendAppActivity;
import pl.fenlalia.gjd.activity.WebActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd_zwd.R;

import app.model.TrackableObject;

public class UpsellScreenHandler extends UpsellClickListener {

	public UpsellScreenHandler(Activity activity, UpsellSchema.Tip tip) {
		super(activity, tip);
	}

	public UpsellScreenHandler(Activity activity, UpsellSchema.Tip tip, String analyticsLabel) {
		super(activity, tip, analyticsLabel);
	}

	@Override
	public void openUpsellScreen(UpsellScreen screen) {
		Intent intent;
		// cases are UpsellScreen ordinals
		switch (screen.ordinal()) {
			case 0:
				intent = PlacesActivity.newIntent(activity, null, "tip");
				activity.startActivityForResult(intent, 1);
				break;
			// Both ordinals open history for the same child; only LOCALIZATION_HISTORY_LIST sets
			// SHOW_LIST to true.
			case 3:
			case 4:
				Child historyChild = findChild(false);
				// If no child is selected and the child list is empty, findChild(false) returns
				// null and nothing opens.
				if (historyChild == null) {
					break;
				}
				intent = new Intent(activity, HistoryActivity.class);
				intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", historyChild.getId());
				intent.putExtra("pl.fenlalia.gjd.SHOW_LIST", UpsellScreen.LOCALIZATION_HISTORY_LIST.equals(screen));
				activity.startActivityForResult(intent, 1);
				break;
			case 5:
				openScreen(SendAppActivity.class);
				break;
			case 7:
				intent = WebActivity.newIntent(activity, activity.getString(R.string.activity_mainMap_helpUrl_tracker));
				activity.startActivityForResult(intent, 1);
				break;
			// This screen does nothing here and does not reach the superclass.
			case 8:
				break;
			case 2:
			case 17:
				Toast.makeText(activity, R.string.global_mysteriousButton_text, Toast.LENGTH_LONG).show();
				break;
			case 18:
				Child sendAppChild = findChild(false);
				if (sendAppChild == null) {
					break;
				}
				long id = sendAppChild.getId();
				intent = new Intent(activity, ChildActionActivity.class);
				intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", id);
				intent.putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.SEND_APP);
				activity.startActivityForResult(intent, 1);
				break;
			// id is the long declared in case 18. Switch cases share one scope, but it must be
			// assigned here because that initializer only runs on the case 18 path.
			case 19:
				Child child = findChild(true);
				if (child != null) {
					id = child.getId();
					intent = new Intent(activity, ChildActionActivity.class);
					intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", id);
					intent.putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.LOC_AGREEMENT);
					activity.startActivityForResult(intent, 1);
				}
				break;
			case 6:
				intent = new Intent(activity, SendAppActivity.class);
				intent.putExtra("pl.fenlalia.gjd.SHOW_PARENT_APP", true);
				activity.startActivityForResult(intent, 1);
				break;
			case 11:
				intent = WebActivity.newIntent(activity, activity.getString(R.string.activity_starting_blogUrl));
				activity.startActivityForResult(intent, 1);
				break;
			case 12:
				openScreen(NotificationSettingsActivity.class);
				break;
			case 13:
				openScreen(AccountInfoActivity.class);
				break;
			case 14:
				openScreen(HelpActivity.class);
				break;
			case 15:
				intent = WebActivity.newIntent(activity, activity.getString(R.string.activity_help_faq_url));
				activity.startActivityForResult(intent, 1);
				break;
			case 16:
				openScreen(PackagesListActivity.class);
				break;
			// Ordinals 9 and 10 open the same contacts list.
			case 9:
				openScreen(ContactsListActivity.class);
				break;
			case 10:
				openScreen(ContactsListActivity.class);
				break;
			// Any other ordinal, including ones added later, goes to the superclass.
			default:
				super.openUpsellScreen(screen);
				break;
		}
	}

	// with notLocalizable set, only a child that cannot be localized yet is returned
	public final Child findChild(boolean localizable) {
		// The selected child is kept unless localizable is true and it can already be localized.
		// Otherwise, with localizable true, the first child in the application list that cannot be
		// localized is taken; with false, simply the first child. For example, with localizable
		// true, a selected child that can be localized and a list of A (can) and B (cannot), the
		// result is B. The result is null when no selected child qualifies and the list is empty
		// or has no match.
		Child selectedChild = null;
		if (activity instanceof MainMapActivity) {
			TrackableObject selectedObject = ((MainMapActivity) activity).selectedItem;
			if (selectedObject instanceof Child) {
				if (!localizable || !selectedObject.canBeLocalized()) {
					selectedChild = (Child) selectedObject;
				}
			}
		}

		if (selectedChild == null) {
			if (localizable) {
				for (Child child : GJDApplication.instance.getChildren()) {
					if (!child.canBeLocalized()) {
						selectedChild = child;
						break;
					}
				}
			} else if (!GJDApplication.instance.getChildren().isEmpty()) {
				selectedChild = GJDApplication.instance.getChildren().get(0);
			}
		}
		return selectedChild;
	}
}
