/*
 * Runs the splash screen's login flow and hands off to the main map once a login succeeds.
 * decideStartScreen picks a path: onboarding only, a number check through CheckNumberRequest and
 * LoginCallback, a session file on disk, the start chooser, or auto-login behind an optional
 * biometric prompt. Each LoginRequest sent with this activity as callback ends in onSuccess and
 * then loginAndLaunch, which runs analytics and preparation tasks off the main thread before
 * showing a reward dialog or opening MainMapActivity. onActivityResult feeds the result codes of
 * child screens back into this flow, and onErrorCode reacts to server codes. launchMainMap and
 * some branches of onActivityResult cast this to SplashActivity, so subclasses reaching them must
 * be that class.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.facebook.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.base.StringIds;
import app.base.ViewIds;
import app.core.base.model.EntryCache;
import app.contacts.model.RewardInfo;
import app.ui.handlers.DeviceMapLoader;
import app.model.TrackableObject;
import app.model.UserData;
import app.network.ResultCallback;
import app.network.ResultCallbackAdapter;
import app.net.request.CheckNumberRequest;
import app.net.request.LoginRequest;
import app.model2.BaseBean;
import app.model2.ParcelableContainer;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.analytics.InstallationId;
import app.analytics.LoginAnalytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import common.internal.NotificationHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.activities.StartActivity;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.beans.Language;
import pl.fenlalia.gjd_zwd.R;

public abstract class AbstractSplashActivity extends ServerCommunicationActivity implements ResultCallback {

    /**
     * autoLogin
     */
    public String loginInstallationId;

    /**
     * Called whenever login cannot go on: the onboarding-only action, an unreadable session file,
     * server codes 0 and 1, a cancelled child screen, a biometric error with no saved number,
     * logout, or a negative number check. Subclasses decide what to show next.
     */
    public abstract void onLoginFailed();

    /**
     * Decides which screen should be shown first. This can include sending requests to the web service.
     */
    public void decideStartScreen() {
        // Both number extras are read up front, but the MSISDN extra wins. LOG_IN_WITH_MSISDN is
        // used only when no installation id is known.
        final String loginWithMsisdn = getIntent().getStringExtra("LOG_IN_WITH_MSISDN");
        final String msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        final File prefsFile = getFileStreamPath("private_launcher_file_v2");
        // The onboarding-only action comes before every login path, so even a valid number or
        // installation id in the intent is ignored.
        if ("pl.fenlalia.gjd.ONBOARDING_ONLY".equals(getIntent().getAction())) {
            onLoginFailed();
        } else if (!TextUtils.isEmpty(msisdn)) {
            loginWithMsisdn(msisdn, false);
        } else if (TextUtils.isEmpty(loginInstallationId) && TextUtils.isEmpty(InstallationId.getOrCreateInstallationId(false))) {
            // Reached only when both the intent's installation id and the one from
            // getOrCreateInstallationId(false) are empty, so there is nothing to auto-login with.
            if (!TextUtils.isEmpty(loginWithMsisdn)) {
                loginWithMsisdn(loginWithMsisdn, false);
            } else if (prefsFile != null && prefsFile.exists()) {
                try {
                    // The file holds pipe-separated fields, and the second one becomes the third
                    // LoginRequest argument. A file with no pipe throws
                    // ArrayIndexOutOfBoundsException, which the catch turns into onLoginFailed,
                    // the same as a read error.
                    final String[] lines = NotificationHelper.readFile(prefsFile)
                            .split("\\|");
                    // If there is a session prepared for us we log in with it.
                    executeRequestWithOptions(
                            new LoginRequest(null, null, lines[1]),
                            this,
                            false);
                } catch (Exception e) {
                    onLoginFailed();
                }
            } else if (!StartActivity.hasSkipRoleChooser(getIntent())) {
                // Request code 44 comes back in onActivityResult: result 50006 falls back to
                // onLoginFailed, and any other result finishes the splash.
                startActivityForResult(new Intent(this, StartActivity.class), 44);
            } else {
                onLoginFailed();
            }
        } else {
            // An installation id exists, so the login is automatic and needs no user input.
            cancelableOnInternalError = false;
            // Auto-login
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(getString(R.string.activity_gjdPreferences_biometrics_key), false)) {

                // With the biometrics preference on, the auto-login request is sent only after a
                // successful biometric check. The callbacks run on the main executor, so they may
                // touch the activity directly.
                final BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Any authentication error, including the user cancelling, falls back to
                        // the last saved number with byForce true. EnterNumberActivity then gets
                        // erase_installation_id false, which keeps the installation id.
                        final String lastMsisdn = AppPrefs.getString("last_msisd");
                        if (!TextUtils.isEmpty(lastMsisdn)) {
                            // Present msisdn if present.
                            startMsisdnLogin(AbstractSplashActivity.this, lastMsisdn, true);
                        } else {
                            onLoginFailed();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A single unrecognised attempt leaves the prompt open, so nothing happens
                        // until success or an error.
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        autoLoginAfterBiometric(AbstractSplashActivity.this);
                    }
                });

                biometricPrompt.authenticate(SettingsActivity.buildBiometricPrompt(this, "Zaloguj się hasłem"));
            } else {
                autoLogin();
            }
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        // The result is assumed to be a ParcelableContainer, and no extra intent is passed, so
        // launchMainMap later falls back to this activity's own intent.
        loginAndLaunch((ParcelableContainer) result, null);
    }

    /**
     * Only asks the server about the number; LoginCallback then opens EnterNumberActivity or
     * reports failure, depending on the answer.
     */
    public final void loginWithMsisdn(final String msisdn, boolean byForce) {
        executeRequestWithOptions(
                new CheckNumberRequest(msisdn),
                new LoginCallback(this, msisdn, byForce),
                false);
    }


    /**
     * byForce is inverted into erase_installation_id. For example, decideStartScreen passes false,
     * so the extra is true, while the biometric fallback passes true, so it is false. Request code
     * 1 is handled by the generic branches of onActivityResult.
     */
    public static void openEnterNumber(AbstractSplashActivity activity, String msisdn, boolean byForce) {
        AnalyticsHelper.logClassEvent(activity.getClass(), "onMsisdnExist", "");
        Intent intent = new Intent(activity, EnterNumberActivity.class);
        intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", msisdn);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.erase_installation_id", !byForce);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Does the same work as loginWithMsisdn, but takes the activity as a parameter so the
     * biometric callback's anonymous class can call it.
     */
    public static void startMsisdnLogin(AbstractSplashActivity activity, String msisdn, boolean byForce) {
        activity.executeRequestWithOptions(
                new CheckNumberRequest(msisdn),
                new LoginCallback(activity, msisdn, byForce),
                false);
    }

    public static void autoLoginAfterBiometric(AbstractSplashActivity activity) {
        activity.autoLogin();
    }


    /**
     * Handling finished activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String operator = "onActivityResult with requestCode = " + requestCode + ", resultCode = " + resultCode + " and data = " + data;
        if (requestCode == 44) {
            if (resultCode == 50006) {
                onLoginFailed();
            } else {
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled main map (10005) closes the splash as well; any other cancelled child
            // screen counts as a failed login.
            if (requestCode == 10005) {
                finish();
            } else {
                onLoginFailed();
            }
        } else if (resultCode == -10005) {
            // -10005 means a child screen finished a login. Its response is used if it carries
            // one; otherwise the map opens directly if children are already loaded, and failing
            // both the start screen is decided again.
            if (data != null && data.hasExtra("pl.fenlalia.gjd.IntentExtras.LOGIN_RESPONSE")) {
                loginAndLaunch((ParcelableContainer) data.getParcelableExtra("pl.fenlalia.gjd.IntentExtras.LOGIN_RESPONSE"), null);
            } else if (GJDApplication.instance.dataStore.children != null) {
                launchMainMap(null);
            } else {
                decideStartScreen();
            }
        } else if (resultCode == -10006 ||
                resultCode == -10007 ||
                resultCode == -10016) {
            ((SplashActivity) this).splashLayout.setVisibility(View.VISIBLE);

            // The pager may not exist yet, so the NullPointerException is caught and the login
            // below still runs.
            try {
                ((SplashActivity) this).pager.setAdapter(null);
            } catch (java.lang.NullPointerException e) {
            }

            if (resultCode == -10016) {
                // After registration we send a Facebook event.
                AppEventsLogger logger = AppEventsLogger.newLogger(this, getString(R.string.facebookAppId));
                logger.logEvent("fb_mobile_activate_app");
            }
            // After the registration is finished we log in.
            executeRequestWithOptions(
                    new LoginRequest(
                            data.getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN"),
                            data.getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD")),
                    new ResultCallbackAdapter() {
                        @Override
                        public void onSuccess(BaseBean result) {
                            // The AFTER_REGISTRATION flag is set on the child's result intent.
                            // loginAndLaunch passes that intent through showRewardDialog to
                            // launchMainMap, whose extras then carry the flag. These result codes
                            // need data with MSISDN and PASSWORD extras.
                            ParcelableContainer response = (ParcelableContainer) result;
                            data.putExtra("pl.fenlalia.gjd.IntentExtras.AFTER_REGISTRATION", true);
                            continueLogin(AbstractSplashActivity.this, response, data);
                        }
                    },
                    false
            );
        } else if (resultCode == -10015) {
            // Logs the user out and clears the stored data. The session is closed by the answer to
            // the map's LogoutRequest (StartingActivity.onStop), which still carries it.
            GJDApplication application = GJDApplication.instance;
            // Local storage is cleared on its own thread; the resets below run right away and do
            // not wait for it.
            new Thread(() -> application.clearLocalStorage()).start();
            GJDApplication.instance.getGaTracker().set("&uid", null);
            GJDApplication.instance.getAnalytics().setUserId(null);
            EntryCache entryCache = GJDApplication.instance.entryCache;
            // The entry cache is emptied in place by giving it a new map and a count of zero.
            entryCache.entries = new HashMap<>();
            entryCache.count = 0;
            InstallationId.setInstallationId(null);
            try {
                // An IOException from deleting the instance id is only printed, and the logout
                // carries on.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            application.resetApplicationState();
            AppPrefs.clearPreferences();
            onLoginFailed();
        } else if (resultCode == -28) {
            // A lost connection only shows a dialog; the splash stays open and no request is sent.
            PackageViewUtilsKt.showSimpleDialogWithFlag(
                    this,
                    null,
                    getString(R.string.global_lostConnection),
                    true);
        } else if (resultCode == -10008) {
            // The parameterless LoginRequest reuses the stored installation id, and its answer
            // arrives in onSuccess.
            Toast.makeText(this, R.string.dialog_autoReloging, Toast.LENGTH_SHORT).show();
            executeRequestWithOptions(
                    new LoginRequest(),
                    this,
                    false);
        } else {
            // Any other result is first passed to the parent, then the splash finishes.
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }
    }

    /**
     * Static helper so the anonymous callback in onActivityResult can reach loginAndLaunch.
     */
    public static void continueLogin(AbstractSplashActivity activity, ParcelableContainer response, Intent data) {
        activity.loginAndLaunch(response, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Analytics are switched off and the user properties reset before any other step logs
        // events.
        AnalyticsHelper.setAnalyticsEnabled(false);
        AnalyticsHelper.setUserProperty("launcher", "0");
        AnalyticsHelper.setUserProperty("is_dev", "0");
        GJDApplication.instance.setOperator(OperatorEnum.getCurrentOperator(this));
        // A saved language is applied to the resources, the application and the default locale
        // before super.onCreate. Language.valueOf throws IllegalArgumentException if the saved
        // name matches no constant.
        final String selectedLanguage = AppPrefs.getString("selected_language");
        if (!TextUtils.isEmpty(selectedLanguage)) {
            final Language lang = Language.valueOf(selectedLanguage);

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();

            // Below API 17 the public locale field is set; from API 17 on, setLocale is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.locale = lang.getLocale();
            } else {
                conf.setLocale(lang.getLocale());
            }

            res.updateConfiguration(conf, dm);
            GJDApplication.instance.onConfigurationChanged(conf);
            Locale.setDefault(lang.getLocale());
        }
        setSplashMode(true);
        firstRun = false;
        super.onCreate(savedInstanceState);

        // The instance-id lookup is asynchronous, and onTokenResult receives it on the main
        // thread.
        Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
        OnCompleteListener tokenListener = this::onTokenResult;
        tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, tokenListener);

        // Check if there's session prepared for us, if yes, continue with that session.
        loginInstallationId = getIntent().getStringExtra("LOG_IN_WITH_INSTALLATION_ID");
        NotificationHelper.cancelAllNotifications();

        // A session key passed in the intent is stored as dataStore.login.
        if (getIntent().hasExtra("pl.fenlalia.androidutils.SSO_SESSION_KEY")) {
            GJDApplication.instance.dataStore.login = getIntent().getStringExtra("pl.fenlalia.androidutils.SSO_SESSION_KEY");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationHelper.cancelAllNotifications();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // View links whose host matches the pattern open PinActivity with the same data and
        // extras. Other view links go straight to the map if an address is known; otherwise they,
        // like every non-view intent, rerun decideStartScreen.
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            if (Pattern.compile("v\\.[a-z]*\\.app\\.example")
                    .matcher(intent.getData().getHost())
                    .find()) {
                final Intent pinIntent = new Intent(this, PinActivity.class);
                pinIntent.setData(intent.getData());
                pinIntent.putExtras(intent);
                startActivity(pinIntent);
            } else if (!TextUtils.isEmpty(GJDApplication.instance.dataStore.address)) {
                launchMainMap(intent);
            } else {
                decideStartScreen();
            }
        } else {
            decideStartScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!GJDApplication.instance.isAuthorized() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final ProgressBar view = new ProgressBar(this);
            view.getIndeterminateDrawable().setColorFilter(
                    NotificationHelper.resolveThemeColor(this, GJDApplication.instance.getCurrentOperator() == OperatorEnum.PLAY ? R.attr.colorAccent : R.attr.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onErrorCode(int code, String[] parameters) {
        // Code 5 closes the splash. Codes 0 and 1 mean the auto-login was rejected, so the session
        // is wiped and onLoginFailed runs. Code 7 wipes the session and finishes. These return
        // true; code 10 shows an update dialog but still returns false, as does every other code.
        if (code == 5) {
            finish();
            return true;
        } else if (code == 1 || code == 0) {
            AnalyticsHelper.logEvent("SplashActivity", "auto_login", "auto_login_no_longer_valid");
            clearSession();
            onLoginFailed();
            return true;
        }
        if (code == 7) {
            clearSession();
            finish();
            return true;
        } else if (code == 10) {
            PackageViewUtilsKt.showDialogWithListener(this, null, getString(R.string.activity_login_update_application_dialog_info), true, true, getString(R.string.update), (dialog, which) -> {
                // The store screen uses request code 1, whose result goes through the generic
                // branches of onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=pl.fenlalia.gjd_zwd")), 1);
            });
        }
        return false;
    }

    /**
     * Clears the stored session data.
     */
    public final void clearSession() {
        // Resets the intent extra, replaces dataStore with a new UserData and drops the stored
        // installation id; the loginInstallationId field keeps its value.
        getIntent().putExtra("LOG_IN_WITH_INSTALLATION_ID", (String) null);
        GJDApplication.instance.dataStore = new UserData();
        InstallationId.setInstallationId(null);
    }


    /**
     * Prefetches images for every child and every GPS tracker into ImageCache. It runs on an io
     * thread in loginAndLaunch and returns true unless a prefetch throws.
     */
    public Boolean clearLocalData() throws Exception {
        ImageCache imageCache = ImageCache.getInstance();
        for (TrackableObject child : GJDApplication.instance.getChildren()) {
            imageCache.prefetch(this, child);
        }
        for (TrackableObject gpsTracker : GJDApplication.instance.getGpsTrackers()) {
            imageCache.prefetch(this, gpsTracker);
        }
        return true;
    }

    /**
     * Both the close icon and the button end here: the map opens and the first-run flag turns
     * false, so the reward dialog will not show again.
     */
    public void onRewardClosed(Intent data, View view) {
        launchMainMap(data);
        AppPrefs.putBoolean("pl.fenlalia.gjd.IS_FIRST_RUN", false);
    }

    /**
     * A token is stored only when none is saved yet. A failed task makes getResult throw, and that
     * error, like any other, is ignored.
     */
    public void onTokenResult(Task t) {
        try {
            if (t.getResult() != null) {
                String fcmToken = ((InstanceIdResult) t.getResult()).getToken();
                if (TextUtils.isEmpty(AppPrefs.getFcmToken())) {
                    AppPrefs.putString("fcm", fcmToken);
                }
                String trace = String.format("FCM token: %s", fcmToken);
            }
        } catch (Exception e) {
        }
    }

    public void showRewardDialog(Intent data) throws Exception {

        // The dialog appears only when an imei is known and the first-run flag is still true (it
        // defaults to true); otherwise the map opens at once.
        if (!TextUtils.isEmpty(GJDApplication.instance.dataStore.imei) && AppPrefs.getBoolean("pl.fenlalia.gjd.IS_FIRST_RUN", true)) {

            String imei = GJDApplication.instance.dataStore.imei;
            String msisdn = GJDApplication.instance.dataStore.iccid;
            String locale = GJDApplication.instance.dataStore.locale;
            Integer rewardPoints = GJDApplication.instance.dataStore.rewardPoints;

            RewardInfo rewardInfo = new RewardInfo(imei, msisdn, locale, rewardPoints);

            View.OnClickListener listener = v -> onRewardClosed(data, v);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_Dialog_Reward));

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reward, null);

            TextView title = (TextView) dialogView.findViewById(ViewIds.dialog_reward_title_text_view);
            TextView subtitle = (TextView) dialogView.findViewById(ViewIds.dialog_reward_subtitle_text_view);
            TextView message = (TextView) dialogView.findViewById(ViewIds.dialog_reward_message_text_view);
            TextView amount = (TextView) dialogView.findViewById(ViewIds.dialog_reward_amount_text_view);
            ImageView close = (ImageView) dialogView.findViewById(ViewIds.dialog_reward_close_button);
            Button button = (Button) dialogView.findViewById(ViewIds.dialog_reward_button);

            title.setText(Html.fromHtml(rewardInfo.title));
            subtitle.setText(Html.fromHtml(rewardInfo.subtitle));
            message.setText(Html.fromHtml(rewardInfo.description));
            amount.setText(rewardInfo.rewardAmount + getString(StringIds.reward_sufix));
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.show();
            // The window background is made transparent so only the inflated layout's own
            // background shows.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            close.setOnClickListener(listener);
            button.setOnClickListener(listener);
        } else {
            launchMainMap(data);
        }
    }

    /**
     * An installation id from the intent replaces the stored one before the request, so the
     * parameterless LoginRequest logs in with it.
     */
    public final void autoLogin() {
        if (!TextUtils.isEmpty(loginInstallationId)) {
            InstallationId.setInstallationId(loginInstallationId);
        }
        executeRequestWithOptions(
                new LoginRequest(),
                this,
                false);
    }

    /**
     * Extras from the activity's intent are copied first and those from prepareData second, so
     * prepareData wins on duplicate keys. Action and data come from prepareData if given, else
     * from the activity's intent: VIEW copies both, LOCALIZE only the action.
     */
    public void launchMainMap(@Nullable Intent prepareData) {

        ((SplashActivity) AbstractSplashActivity.this).splashLayout.setVisibility(View.VISIBLE);

        try {
            ((SplashActivity) AbstractSplashActivity.this).pager.setAdapter(null);
        } catch (java.lang.NullPointerException e) {
        }

        AnalyticsHelper.logEvent("SplashActivity", "login", null);
        Intent mainMapIntent = new Intent(this, MainMapActivity.class);
        mainMapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainMapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Intent activ = prepareData != null ? prepareData : getIntent();

        if (getIntent() != null) {
            mainMapIntent.putExtras(getIntent());
        }
        if (prepareData != null) {
            mainMapIntent.putExtras(prepareData);
        }

        if (Intent.ACTION_VIEW.equals(activ.getAction())) {
            mainMapIntent.setAction(activ.getAction());
            mainMapIntent.setData(activ.getData());
        } else if ("pl.fenlalia.gjd.LOCALIZE".equals(activ.getAction())) {
            mainMapIntent.setAction(activ.getAction());
        }
        PackageViewUtilsKt.broadcastLoggedIn(this, GJDApplication.instance.getSessionToken());
        // Request code 10005 makes a cancelled map finish the splash in onActivityResult.
        startActivityForResult(mainMapIntent, 10005);
    }

    public final void loginAndLaunch(ParcelableContainer loginResponse, @Nullable final Intent data) {
        Observable analytics = Observable.fromCallable(() -> {
            // An installation id present at this point marks the login as automatic in analytics;
            // otherwise it is logged as manual.
            if (!TextUtils.isEmpty(loginInstallationId) || !TextUtils.isEmpty(InstallationId.getOrCreateInstallationId(false))) {
                AnalyticsHelper.logEvent("SplashActivity", "auto_login", "with_installation_key");
                AnalyticsHelper.logEvent("SplashActivity", "launch_first", null);
            } else {
                AnalyticsHelper.logEvent("SplashActivity", "login", "manually");
                AnalyticsHelper.logEvent("SplashActivity", "launch_next", null);
            }
            LoginAnalytics.trackLogin(this, loginResponse);


            return true;

        }).subscribeOn(Schedulers.io());

        // Each of the four preparation tasks runs on an io thread, and merging them lets them run
        // at the same time and finish in any order. The merged stream completes only after all
        // four complete.
        Observable shortTasks =
                Observable.fromCallable(() -> PackageViewUtilsKt.downloadUpsellSchema(AbstractSplashActivity.this))
                        .subscribeOn(Schedulers.io())
                        .mergeWith(
                                Observable.fromCallable(new DeviceMapLoader(AbstractSplashActivity.this))
                                        .subscribeOn(Schedulers.io())
                        )
                        .mergeWith(
                                Observable.fromCallable(this::clearLocalData)
                                        .subscribeOn(Schedulers.io())
                        )
                        .mergeWith(
                                Observable.fromCallable(() -> {
                                    try {
                                        // Deleting the launcher file keeps decideStartScreen from
                                        // using the stored session next time; a failure to delete
                                        // is ignored.
                                        deleteFile("private_launcher_file_v2");
                                    } catch (Exception e) {
                                    }
                                    return true;
                                })
                                        .subscribeOn(Schedulers.io())
                        );

        // Runs the analytics task, then the short tasks, and shows the reward dialog on the main thread when done.
        Observable tasks = analytics.concatWith(shortTasks)
                .observeOn(AndroidSchedulers.mainThread());
        // showRewardDialog runs only after all tasks complete, and emitted items are ignored. If
        // any task fails, or showRewardDialog itself throws, the error handler opens the map
        // instead.
        Action onComplete = () -> showRewardDialog(data);
        tasks.doOnComplete(onComplete)
                .subscribe(o -> { }, e -> launchMainMap(data));

    }


}
