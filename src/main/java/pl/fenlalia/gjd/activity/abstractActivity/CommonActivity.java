/*
 * Base activity that checks in onCreate that a user session is loaded in the application's shared
 * data store, and otherwise finishes through logoutAndFinish. With a valid session it attaches a
 * process-wide lifecycle observer that finishes the screen after five minutes with the app in the
 * background. The shared data store and upsell schema are saved to the instance state bundle and
 * restored before super.onCreate. onResume handles one-shot flags on the application instance,
 * registers three local broadcast receivers that onPause removes, and may start the feedback and
 * rating dialog chain. onActivityResult passes a fixed set of result codes up the stack by
 * finishing with the same code.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.UserData;
import d.a.a.receiver.AlertDismissReceiver;
import d.a.a.receiver.KeepOpenAlertReceiver;
import d.a.a.receiver.ClearAlertReceiver;
import app.analytics.AppPrefs;
import app.analytics.AnalyticsHelper;
import app.permission.Callback;
import app.util.KeyboardVisibilityListener;

import com.google.android.gms.analytics.HitBuilders;
import common.internal.NotificationHelper;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.activities.UtilsActivity;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.SendFeedbackActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

/**
 * Abstract activity, all activities should extend.
 */
public abstract class CommonActivity extends UtilsActivity {
	/**
	 * Set to true only in onCreate when the session check passes, so it stays false on a screen
	 * that logoutAndFinish is closing.
	 */
	public boolean sessionValid = false;

	public boolean isStarted;

	/**
	 * should the action bar be hidden or not
	 */
	public boolean actionBarHidden;

	/**
	 * Nothing here sets this; onResume offers the feedback dialog only while it is true and
	 * feedbackShown is false.
	 */
	public boolean canShowFeedback;
	/**
	 * Set before the preferences are checked, so the prompt is weighed at most once per activity
	 * instance even when it is not shown.
	 */
	public boolean feedbackShown = false;

	// autologout + ping receivers
	public ClearAlertReceiver logoutReceiver;
	/**
	 * Each receiver is created and registered in onResume only while its field is null, and
	 * onPause unregisters it and clears the field, so a receiver is registered at most once per
	 * resumed period.
	 */
	public AlertDismissReceiver closeAppReceiver;
	public KeepOpenAlertReceiver pingReceiver;

	/**
	 * Attached to the process lifecycle rather than to this activity, so onDestroy and onTimeout
	 * must detach it; it is null when none is attached.
	 */
	public LifecycleEventObserver inactivityObserver;

	/**
	 * Read inside onCreate, so a subclass must change it before calling super.onCreate, for
	 * example in a field initializer, for the change to take effect.
	 */
	public boolean requireSession = true;

	/**
	 * Set by KeyboardVisibilityListener while the soft keyboard is shown.
	 */
	public boolean keyboardVisible;

	/**
	 * Hands the activity to KeyboardVisibilityListener.
	 */
	public static class ActivityHost implements Callback {
		/**
		 * Set once at construction; onPostCreate makes one host per activity and passes it to
		 * KeyboardVisibilityListener.
		 */
		public final CommonActivity activity;

		public ActivityHost(CommonActivity activity) {
			this.activity = activity;
		}
	}

	@Override
	public void applyFullScreenMode() {
		// Passes the current actionBarHidden value, so the outcome depends on setActionBarHidden
		// having been called first.
		NotificationHelper.applyTheme(this, actionBarHidden);
	}

	/**
	 * Result -10008 is also in the list that onActivityResult forwards, so a parent CommonActivity
	 * finishes with the same code and the chain of screens closes one by one.
	 */
	public void logoutAndFinish() {
		GJDApplication.instance.closeApp();
		setResult(-10008);
		finish();
	}

	/**
	 * The positive button opens the store page for this package through a market URI and turns the
	 * rate-us prompt off for good. Any other button only increments the later-click counter, for
	 * example from 2 to 3, and leaves the prompt enabled.
	 */
	public void onRateDialogClick(DialogInterface dialog, int button) {
		if (button == DialogInterface.BUTTON_POSITIVE) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivityForResult(i, 1);
			AppPrefs.putBoolean("show_rate_us_popup", false);
			AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "rate");
		} else {
			int counter = AppPrefs.getLaterClickCounter();
			AppPrefs.putInt("later_click_counter", counter + 1);
			AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "rate_later");
		}
	}

	/**
	 * "Yes" leads on to the rate dialog handled by onRateDialogClick. "No" turns the prompt off
	 * and then offers to open SendFeedbackActivity.
	 */
	public void onFeedbackDialogClick(DialogInterface dialog, int button) {
		if (button == DialogInterface.BUTTON_POSITIVE) {
			AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "yes");
			PackageViewUtilsKt.showDialog(CommonActivity.this, getString(R.string.dialog_feedback_positive_title),
					getString(R.string.dialog_feedback_positive_message), getString(R.string.ok),
					getString(R.string.later), this::onRateDialogClick);
		} else {
			AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "no");
			// Turned off before the follow-up dialog opens, so whatever the user answers there,
			// the prompt is not shown again.
			AppPrefs.putBoolean("show_rate_us_popup", false);
			PackageViewUtilsKt.showDialog(CommonActivity.this, getString(R.string.dialog_feedback_negative_title),
					getString(R.string.dialog_feedback_negative_message), getString(R.string.ok),
					getString(R.string.no), (d, i) -> {
						if (i == DialogInterface.BUTTON_POSITIVE) {
							AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "send_feedback");
							Intent intent = new Intent(CommonActivity.this, SendFeedbackActivity.class);
							startActivityForResult(intent, 1);
						} else {
							AnalyticsHelper.logEvent("CommonActivity", "feedback_dialog", "no_feedback");
						}
					});
		}
	}

	/**
	 * Called from onCreate and from onRestoreInstanceState with the keys written by
	 * onSaveInstanceState. A key that is missing or null leaves the current application value in
	 * place.
	 */
	public final void restoreFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			UserData recoverData = savedInstanceState.getParcelable("pl.fenlalia.gjd.IntentExtras.DATA_HOLDER");
			if (recoverData != null) {
				GJDApplication.instance.dataStore = recoverData;
			}
			UpsellSchema upsellSchema = (UpsellSchema) savedInstanceState.getSerializable(
					"pl.fenlalia.gjd.IntentExtras.UPSELL_SCHEMA");
			if (upsellSchema != null) {
				GJDApplication.instance.upsellSchema = upsellSchema;
			}
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param actionBarShown
	 */
	public void onActionBarHiddenChanged(boolean actionBarShown) {
	}

	/**
	 * Sets actionbar hidden flag and applies this.
	 * 
	 * @param hidden
	 */
	public void setActionBarHidden(boolean hidden) {
		// The flag is stored even when no support action bar exists, so applyFullScreenMode still
		// sees it. In that case only the flag changes.
		actionBarHidden = hidden;
		try {
			if (getSupportActionBar() != null) {
				if (actionBarHidden) {
					getSupportActionBar().hide();
				} else {
					getSupportActionBar().show();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getContentLayoutId() {
		return 0;
	}

	/**
	 * Needs a view only for its window token. It prefers the focused view, then preferedView, then
	 * a new View built from this context.
	 */
	public void hideSoftInput(@Nullable View preferedView) {
		View view = getCurrentFocus();
		if (view == null) {
			if (preferedView != null) {
				view = preferedView;
			} else {
				view = new View(this);
			}
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	public void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each listed code the child's result is handed on unchanged. For example, a child
		// that finishes with -28 makes this activity finish with -28 as well, and its own parent
		// does the same.
		switch (resultCode) {
		case -28:
		case -10015:
		case -10006:
		case -10008:
		case -39:
		case -10005:
		case -10016:
		case -38:
		case -10017:
		case 50001:
			setResult(resultCode, data);
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate, so anything that runs during it, and the session check
		// below, sees the recovered data store.
		restoreFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(NotificationHelper.resolveThemeColor(this, android.R.attr.statusBarColor));
		}
		// The session counts as missing when the application instance, its data store or its
		// children list is null, or when login is null or empty. For example, a restored store
		// with login "" logs out.
		if (requireSession
				&& (GJDApplication.instance == null
				|| GJDApplication.instance.dataStore == null
				|| GJDApplication.instance.dataStore.children == null
				|| TextUtils.isEmpty(GJDApplication.instance.dataStore.login)
				)

				) {
			// finish() does not stop the subclass onCreate that called super, so subclass code
			// still runs and can check sessionValid.
			logoutAndFinish();
		} else {
			sessionValid = true;
			// login valid
			// inactivity lifecycle observer
			if (inactivityObserver != null) {
				// Detaching first keeps at most one observer of this activity on the process
				// lifecycle.
				ProcessLifecycleOwner.get().getLifecycle().removeObserver(inactivityObserver);
			}
			// ON_STOP fires when the whole app goes to the background and starts the timer.
			// ON_START fires when it returns and cancels the timer, so only an uninterrupted
			// background stay of 300000 ms (5 minutes) triggers onTimeout.
			inactivityObserver = new LifecycleEventObserver() {
				private static final long MAX_INACTIVITY_PERIOD = 300000;

				public Disposable timerDisposable;

				@Override
				public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
					if (Lifecycle.Event.ON_STOP.equals(event)) {
						// Any earlier timer is disposed first so that only one countdown runs.
						if (timerDisposable != null) {
							timerDisposable.dispose();
							timerDisposable = null;
						}
						// On the main thread: onTimeout changes the lifecycle's observers and ends the screen.
						timerDisposable = Observable.timer(MAX_INACTIVITY_PERIOD, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::onTimeout);
					} else if (Lifecycle.Event.ON_START.equals(event)) {
						if (timerDisposable != null) {
							timerDisposable.dispose();
							timerDisposable = null;
						}
					}
				}

				// Clearing inactivityObserver stops onDestroy from detaching it again and from
				// sending it the synthetic ON_START.
				public void onTimeout(Long value) throws Exception {
					ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
					GJDApplication.instance.closeApp();
					inactivityObserver = null;
					CommonActivity.this.finish();
				}
			};
			// An observer added while the app is already started receives the replayed ON_START at
			// once, which does nothing because no timer is running yet.
			ProcessLifecycleOwner.get().getLifecycle().addObserver(inactivityObserver);
		}
	}

	@Override
	public void onDestroy() {
		if (inactivityObserver != null) {
			ProcessLifecycleOwner.get().getLifecycle().removeObserver(inactivityObserver);
			// ON_START makes the observer dispose any pending inactivity timer.
			inactivityObserver.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow enabled in onPostCreate acts exactly like Back.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (logoutReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
		if (closeAppReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(closeAppReceiver);
			closeAppReceiver = null;
		}
		if (pingReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pingReceiver);
			pingReceiver = null;
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		View rootView = findViewById(android.R.id.content);
		/**
		 * Callback object for viewtreeobserver
		 */
		Callback callback = new ActivityHost(this);
		// A ViewTreeObserver that is no longer alive throws when listeners are added, so it is
		// checked first.
		if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(rootView,
					callback));
		}
		try {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// A title passed in the intent's LABEL extra replaces the default title. Without
				// that extra the title is left unchanged.
				actionBar.setElevation(0);
				actionBar.setDisplayHomeAsUpEnabled(true);
				String labelExtra = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.LABEL");
				if (labelExtra != null) {
					actionBar.setTitle(labelExtra);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// On recreation this is the second restore from the same bundle; the first ran in
		// onCreate.
		restoreFromBundle(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each flag is cleared before finishing, so only the first CommonActivity resumed
		// afterwards reacts. -28 is forwarded up the stack by onActivityResult, while -10000 is
		// not in that list and goes to the superclass.
		if (GJDApplication.instance.passwordChangeRequired) {
			GJDApplication.instance.passwordChangeRequired = false;
			setResult(-10000);
			finish();
		} else if (GJDApplication.instance.sessionExpired) {
			GJDApplication.instance.sessionExpired = false;
			setResult(-28);
			finish();
		} else {
			if (logoutReceiver == null) {
				logoutReceiver = new ClearAlertReceiver(this);
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver,
						new IntentFilter("pl.fenlalia.gjd.IntentActions.LOGOUT"));
			}
			if (closeAppReceiver == null) {
				closeAppReceiver = new AlertDismissReceiver(this);
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(closeAppReceiver,
						new IntentFilter("pl.fenlalia.gjd.action.CLOSE_APP"));
			}
			if (pingReceiver == null) {
				pingReceiver = new KeepOpenAlertReceiver(this);
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pingReceiver,
						new IntentFilter("pl.fenlalia.gjd.action.PING_MESSAGE"));
			}
			if (!feedbackShown && canShowFeedback) {
				feedbackShown = true;
				boolean showRateUsPopup = AppPrefs.shouldShowRateUsPopup();
				// Both the application's own rule and the stored preference must agree before the
				// first dialog opens.
				if (GJDApplication.instance.shouldShowRateDialog() && showRateUsPopup) {
					PackageViewUtilsKt.showDialog(this, null, getString(R.string.dialog_feedback_message),
							getString(R.string.yes), getString(R.string.no), this::onFeedbackDialogClick);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the app-wide objects with every screen's state, so whichever activity is recreated
		// first can put them back.
		savedInstanceState.putParcelable("pl.fenlalia.gjd.IntentExtras.DATA_HOLDER", GJDApplication.instance.dataStore);
		savedInstanceState.putSerializable("pl.fenlalia.gjd.IntentExtras.UPSELL_SCHEMA",
				GJDApplication.instance.upsellSchema);
	}

	@Override
	@CallSuper
	public void onStart() {
		super.onStart();
		// Names the screen after the concrete subclass and sends a screen view hit; onStop clears
		// the name.
		GJDApplication.instance.getGaTracker().set("&cd", getClass().getName());
		GJDApplication.instance.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	@CallSuper
	public void onStop() {
		super.onStop();
		GJDApplication.instance.getGaTracker().set("&cd", null);
	}
}
