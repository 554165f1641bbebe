/*
 * Help screen built from the help preference XML, with two entries wired to actions. newInstance
 * stores an optional MessageDialogConfig in the arguments. The welcome-tour entry shows the movie
 * onboarding dialog with that config, or with a default built from string resources when none was
 * stored. The about-app entry starts SplashActivity with the onboarding-only action.
 */
package app.mypackages;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import app.dialog.PackageViewUtilsKt;
import app.util.MessageDialogConfig;

import pl.fenlalia.gjd.activity.SplashActivity;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd_zwd.R;

public class HelpFragment extends PreferenceFragmentCompat {

	public static HelpFragment newInstance(final MessageDialogConfig extra) {
		final Bundle args = new Bundle(1);
		args.putSerializable("pl.fenlalia.gjd.IntentExtras.REMOTE_DIALOG_CONFIG", extra);
		final HelpFragment helpFragment = new HelpFragment();
		helpFragment.setArguments(args);
		return helpFragment;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.help, rootKey);
		// Both keys must exist in the help XML, because the result of findPreference is used
		// directly.
		getPreferenceManager().findPreference(getString(R.string.activity_help_welcome_tour_key)).setOnPreferenceClickListener(
				preference -> {
					MessageDialogConfig extra = (MessageDialogConfig) getArguments().getSerializable("pl.fenlalia.gjd.IntentExtras.REMOTE_DIALOG_CONFIG");
					if (extra == null) {
						extra = new MessageDialogConfig(true, false, getString(R.string.dialog_tutorial_title), getString(R.string.dialog_tutorial_info), getString(R.string.dialog_tutorial_see_video), getString(R.string.tutorial_youtube_video_id), getString(R.string.skip), false, null);
					}
					PackageViewUtilsKt.showMovieOnboardingDialog((CommonActivity) getActivity(), extra);
					// Returning true marks the click as handled.
					return true;
				}
		);
		getPreferenceManager().findPreference(getString(R.string.activity_help_about_app_key)).setOnPreferenceClickListener(
				preference -> {
					final Intent intent = new Intent(getActivity(), SplashActivity.class);
					intent.setAction("pl.fenlalia.gjd.ONBOARDING_ONLY");
					startActivityForResult(intent, 1);
					return true;
				});
	}
}
