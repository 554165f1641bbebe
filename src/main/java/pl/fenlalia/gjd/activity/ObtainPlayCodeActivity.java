/*
 * Loads an authorization page for the given MSISDN in a WebView and watches each page start for a
 * "code" query parameter. When one appears, the code is set as the result with code -10009 and the
 * screen finishes, after Wi-Fi is turned back on when it was connected at start. When mobile data
 * is enabled but Wi-Fi is connected, a dialog first offers to turn Wi-Fi off. A
 * ConnectivityReceiver then starts or restarts authorization once a connection comes up, and a
 * 15000 ms timeout restores Wi-Fi. The web view client, the receiver and the lifecycle methods
 * share playCode, needsRetry, wifiActive and the two handlers.
 */
package pl.fenlalia.gjd.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.MessageDialogConfig;
import app.network.address.ServerAddressProvider;
import app.analytics.AnalyticsHelper;

import java.util.UUID;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd_zwd.R;

import app.dialog.PackageViewUtilsKt;

/**
 * Activity used to get one time play code.
 */
public class ObtainPlayCodeActivity extends CommonActivity {
    public WebView            webView;
    public String             msisdn;
    public String             playCode;
    public View               loadingIndicator;
    /**
     * Whether Wi-Fi was connected at creation; it decides whether Wi-Fi is enabled again after the
     * code is obtained, on errors and on pause.
     */
    public boolean wifiActive;
    /**
     * Created by the receiver to poll every 1500 ms until mobile data is connected; cleared only
     * in onPause.
     */
    public Handler            retryHandler;
    /**
     * Carries the 15000 ms Wi-Fi restore posted from the dialog; a CONNECTED broadcast removes it.
     */
    public Handler            timeoutHandler;
    public ConnectivityReceiver networkReceiver;
    public ProgressDialog progressDialog;
    /**
     * Set when a page fails while on mobile data; the next CONNECTED broadcast clears it and
     * starts authorization again.
     */
    public boolean needsRetry = Boolean.FALSE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already false when the base class's onCreate runs.
        this.requireSession = Boolean.FALSE;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obtain_play_code);
        // Inserted into the authorization URL by startAuthorization.
        msisdn        = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");

        CookieSyncManager.createInstance(ObtainPlayCodeActivity.this);
        // Clears all WebView cookies so the page starts without cookies left from earlier
        // sessions.
        CookieManager.getInstance().removeAllCookie();

        timeoutHandler    = new Handler();
        // A snapshot taken once; later Wi-Fi changes made by this screen do not update it.
        wifiActive        = PackageViewUtilsKt.isWifiConnected(this);
        loadingIndicator  = findViewById(R.id.activity_obtain_play_code_loading_indicator);

        webView = (WebView) findViewById(R.id.activity_obtain_play_code_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Reset at each page start; when set by an error, it keeps onPageFinished from
            // revealing the failed page.
            public boolean errorOccurred;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                errorOccurred = Boolean.FALSE;
                loadingIndicator.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);

                Uri    uri          = Uri.parse(url);
                // Overwritten on every page start, so a URL without a code sets playCode to null
                // again. For example, a redirect to a URL ending in "?code=abc" gives "abc".
                playCode = uri.getQueryParameter("code");
                if (!TextUtils.isEmpty(playCode)) {
                    // The page carrying the code is not loaded further; only its URL was needed.
                    view.stopLoading();
                    AnalyticsHelper.logEvent("ObtainPlayCodeActivity", "code_obtained", "not_definable");
                    Intent intent = new Intent();
                    intent.putExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE", playCode);
                    // The code is returned in the intent extra together with result code -10009.
                    ObtainPlayCodeActivity.this.setResult(-10009, intent);

                    if (PackageViewUtilsKt.isMobileConnected(ObtainPlayCodeActivity.this) && wifiActive) {
                        // Wifi was on before: turn it back on and finish once connected, or
                        // after 15000 ms if it does not connect
                        if (progressDialog != null) {
                            // progressDialog is null only if startAuthorization never ran, in
                            // which case the screen finishes at once.
                            progressDialog.setMessage(getString(R.string.activity_obtainPlayCode_progressDialog_wifi));
                            progressDialog.show();

                            registerNetworkReceiver(true);
                            PackageViewUtilsKt.enableWifi(ObtainPlayCodeActivity.this);
                            // This finish is posted on the web view, not on timeoutHandler, so a
                            // CONNECTED broadcast does not cancel it; if Wi-Fi connects sooner,
                            // the receiver finishes first.
                            webView.postDelayed(ObtainPlayCodeActivity.this::finish, 15000);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    // Any error parameter ends the screen without setting a result here.
                    String error = uri.getQueryParameter("error");
                    if (error != null) {
                        finish();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the page only while no code was found and no error happened on mobile
                // data.
                if (TextUtils.isEmpty(playCode) && !errorOccurred) {
                    try {
                        // dismiss throws if the dialog was never created or is no longer attached;
                        // the catch absorbs both.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // dialog may be missing or no longer attached
                    }
                    loadingIndicator.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On mobile data the failure is marked for a retry, which the receiver performs on
                // the next CONNECTED broadcast.
                if (PackageViewUtilsKt.isMobileConnected(ObtainPlayCodeActivity.this)) {
                    needsRetry = true;
                    errorOccurred = true;
                }
                // If Wi-Fi was connected at start but is not now, it is turned back on and the
                // receiver is created if missing; in any other case the screen finishes.
                if (!PackageViewUtilsKt.isWifiConnected(ObtainPlayCodeActivity.this) && wifiActive) {
                    PackageViewUtilsKt.enableWifi(ObtainPlayCodeActivity.this);
                    if (networkReceiver == null) {
                        registerNetworkReceiver(Boolean.TRUE);
                    }
                } else {
                    finish();
                }
            }
        });

        // A missing setting reads as 0, which counts as off.
        boolean mobileEnabled = 1 == Settings.Secure.getInt(getContentResolver(), "mobile_data", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // == binds tighter than |, so this ORs the Global value into the Secure one; either
            // being 1 counts as enabled.
            mobileEnabled = mobileEnabled | 1 == Settings.Global.getInt(getContentResolver(), "mobile_data", 0);
        }
        if (mobileEnabled) {
            if (PackageViewUtilsKt.isWifiConnected(ObtainPlayCodeActivity.this)) {

                MessageDialogConfig dialogConfig = getDialogConfig("autoOauthConsentDialog");
                // The dialog cannot be cancelled, so the user must choose a button, and
                // onWifiDialogClick decides how to go on.
                PackageViewUtilsKt.showConfiguredDialog(this, null, getString(R.string.activity_obtainPlayCode_disableWifi_message),
                        getString(R.string.ok), getString(R.string.not_now),
                        this::onWifiDialogClick, dialogConfig)
                        .setCancelable(false);
            } else {
                startAuthorization();
            }
        } else {
            startAuthorization();
        }
    }

    @Override
    public void onDestroy() {
        // The page is stopped and the WebView destroyed before the base class tears the activity
        // down.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // networkReceiver stays non-null after unregistering, so onResume registers the same
        // receiver again.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // Turns Wi-Fi on at every pause if it was connected at creation, including when the screen
        // finishes.
        if (wifiActive) {
            PackageViewUtilsKt.enableWifi(this);
        }
        if (retryHandler != null) {
            // Drops any pending poll; setting the handler to null lets a later broadcast start a
            // new one.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // dialog may be missing or no longer attached
        }
        loadingIndicator.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // false only re-registers an existing receiver; before one is created, nothing is
        // registered here.
        registerNetworkReceiver(Boolean.FALSE);
    }

    @Override
    public void onBackPressed() {
        // 0 is RESULT_CANCELED, so going back never returns a code.
        setResult(0);
        super.onBackPressed();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // not applied on API levels 21 to 25
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.applyOverrideConfiguration(overrideConfiguration);
    }

    public final void startAuthorization() {
        ServerAddressProvider sal = GJDApplication.instance.getServerConfiguration();
        // The URL is built from a string resource with three arguments: a fixed host string, the
        // MSISDN and a new random UUID, so each attempt gets a different URL.
        String playAuthorizationUrl = sal.getString(R.string.play_authorization_url_p3, "https://service.example", msisdn, UUID.randomUUID());
        webView.loadUrl(playAuthorizationUrl);
        // The dialog is created once and reused on each restart, which only changes its message
        // and shows it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.activity_obtainPlayCode_progressDialog_authorizing));
        progressDialog.show();
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // Broadcasts without extras are ignored.
            if (extras != null) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // Any CONNECTED broadcast cancels the 15000 ms Wi-Fi restore posted from the
                    // dialog.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    // With a code already obtained, the screen finishes only once the active
                    // connection is Wi-Fi.
                    if (!TextUtils.isEmpty(playCode)) {

                        if (PackageViewUtilsKt.isWifiConnected(ObtainPlayCodeActivity.this)) {
                            finish();
                        }
                    } else if (needsRetry) {
                        needsRetry = false;
                        // Retries straight away after a failed load on mobile data.
                        startAuthorization();
                    } else if (retryHandler == null) {
                        retryHandler = new Handler(getMainLooper());
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PackageViewUtilsKt.isMobileConnected(ObtainPlayCodeActivity.this)) {
                                    restartAuthorization(ObtainPlayCodeActivity.this);
                                } else {
                                    // Reschedules itself every 1500 ms until mobile data is
                                    // connected.
                                    retryHandler.postDelayed(this, 1500);
                                }
                            }
                        }, 1500);
                    }
                }
            }
        }

    }

    /**
     * With an existing receiver it registers again whatever firstCall says. With none, it creates
     * and registers one only when firstCall is true; for example, onResume before any creation
     * does nothing.
     */
    public final void registerNetworkReceiver(boolean firstCall) {
        if (networkReceiver != null) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (firstCall) {
            networkReceiver = new ConnectivityReceiver();
            registerNetworkReceiver(Boolean.FALSE);
        }
    }

    /**
     * The positive button turns Wi-Fi off, registers the receiver and posts a 15000 ms timeout
     * that stops retries and turns Wi-Fi back on. Authorization then starts from the receiver's
     * poll. Any other button starts authorization on the current connection.
     */
    public void onWifiDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiManager.setWifiEnabled(Boolean.FALSE);
            registerNetworkReceiver(Boolean.TRUE);
            timeoutHandler.postDelayed(() -> {
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                if (retryHandler != null) {
                    retryHandler.removeCallbacksAndMessages(null);
                }
                PackageViewUtilsKt.enableWifi(ObtainPlayCodeActivity.this);
            }, 15000);
        } else {
            startAuthorization();
        }
    }

    /**
     * Static entry used by the receiver's poll to start authorization on the given activity.
     */
    public static void restartAuthorization(ObtainPlayCodeActivity inst) {
        inst.startAuthorization();
    }
}
