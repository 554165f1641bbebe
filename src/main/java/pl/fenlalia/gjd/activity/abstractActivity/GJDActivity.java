/*
 * Adds to ServerCommunicationActivity fragment replacement with a back stack and a title that
 * follows the resumed BaseFragment. It also routes Back first to a StackFragment in the
 * single-fragment container and handles in-app ping notifications. While resumed, a
 * PingNotificationReceiver anchored to the content view listens for local ping broadcasts, and an
 * alert MediaPlayer is kept ready; onPause unregisters the receiver and onDestroy releases the
 * player.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AppEventsLogger;

import app.mypackages.BaseFragment;
import app.ui.base.StackFragment;
import d.a.a.receiver.PingNotificationReceiver;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd_zwd.R;

/**
 * An activity that supports replacing fragments. If it is equipped with
 * {@link BaseFragment}, then it automatically changes the title when a
 * fragment is replaced.
 */
public abstract class GJDActivity extends ServerCommunicationActivity {

	/**
	 * Non-null only between onResume and onPause.
	 */
	public PingNotificationReceiver pingReceiver2;
	/**
	 * Created in onCreate and recreated in onResume whenever an earlier pause released it.
	 */
	public MediaPlayer alertPlayer;

	public PingNotificationReceiver createPingReceiver() {
		return new PingNotificationReceiver(this, null) {
			@Override
			public View getAnchorView() {
				return GJDActivity.this.findViewById(android.R.id.content);
			}
		};
	}

	/**
	 * Each replacement goes on the back stack under a null name, so Back pops it and fires the
	 * title listener below.
	 */
	public void replaceFragment(@IdRes int containerId, Fragment fragment, @Nullable String fragmentTag) {
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, fragmentTag)
				.addToBackStack(null).commit();
	}

	/**
	 * The fragment of the single-fragment container (FragmentContainerActivity, the medicines
	 * reminder) takes Back first, as in PlacesActivity, so its own child screens close first.
	 */
	@Override
	public void onBackPressed() {
		// Screens without the single-fragment container get null here and fall straight through to
		// the default Back handling.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container_frame_layout);
		// Default Back runs unless the fragment is a StackFragment and reports that it consumed
		// the event.
		if (!(fragment instanceof StackFragment) || !((StackFragment) fragment).handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// keep title up-to-date with the one described in the visible fragment
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			// Runs after every back stack change; fragments that are not BaseFragment leave the
			// title as it was.
			Fragment visibleFragment = PackageViewUtilsKt.getResumedFragment(getSupportFragmentManager());
			if (visibleFragment instanceof BaseFragment) {
				setTitle(((BaseFragment) visibleFragment).getTitle());
			}
		});

		// media player
		alertPlayer = MediaPlayer.create(this, R.raw.alert);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (pingReceiver2 != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pingReceiver2);
			try {
				if (alertPlayer != null) {
					// The player is released on pause only while it is playing; an idle player is
					// kept for reuse.
					if (alertPlayer.isPlaying()) {
						alertPlayer.stop();
						alertPlayer.release();
						alertPlayer = null;
					}
				}
			} catch (Exception e) {
			}
			pingReceiver2 = null;
		}
	}

	@Override
	public void onDestroy() {
		if (alertPlayer != null) {
			alertPlayer.release();
			alertPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Hides the top logo on any layout that includes it.
		View logo = findViewById(R.id.top_logo_image_view);
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebookAppId));

		if (pingReceiver2 == null) {
			pingReceiver2 = createPingReceiver();
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pingReceiver2,
					new IntentFilter("pl.fenlalia.gjd.action.IN_PING_NOTIFICATION"));
		}

		// Restores the player that onPause may have released.
		if (alertPlayer == null) {
			alertPlayer = MediaPlayer.create(this, R.raw.alert);
		}
	}
}
