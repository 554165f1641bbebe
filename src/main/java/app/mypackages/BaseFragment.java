/*
 * Base for fragments that need a CommonActivity host. onAttach stores the host in activity, or
 * throws a RuntimeException for any other host, and setTextFromKey fills a TextView from that
 * host's remote value for a key, with null as the default.
 */
package app.mypackages;

import android.content.Context;
import android.widget.TextView;

import app.ui.base.StackFragment;
import app.contacts.RemoteConfigActivity;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;

public abstract class BaseFragment extends StackFragment {

	public CommonActivity activity;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof CommonActivity) {
			activity = (CommonActivity) context;
		} else {
			throw new RuntimeException(String.format(
					"Parent of %s must implement %s",
					BaseFragment.class.getSimpleName(),
					CommonActivity.class.getSimpleName()
			));
		}
	}

	public void setTextFromKey(TextView textView, String key) {
		RemoteConfigActivity.setTextIfNotEmpty(textView, activity.getRemoteOrDefault(key, null));
	}
}
