package pl.fenlalia.androidutils.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.ButterKnife;

/**
 * Base of the app's activities: content layout, splash start and SMS code listening.
 */
public abstract class UtilsActivity extends PermissionActivity {

    /**
     * A first run shows the splash content before anything else is decided.
     */
    public boolean firstRun = true;

    /**
     * In splash mode the splash is drawn before the start screen is decided.
     */
    public boolean splashMode;

    /**
     * Set before onCreate: the status bar is laid over the content.
     */
    public boolean transparentStatusBar;

    public Sms smsReceiver;

    public void setSplashMode(boolean splashMode) {
        this.splashMode = splashMode;
    }

    public void setTransparentStatusBar(boolean transparentStatusBar) {
        this.transparentStatusBar = transparentStatusBar;
    }

    /**
     * Whether network calls may run on the main thread (StrictMode).
     */
    public void allowNetwork(boolean allow) {
        StrictMode.ThreadPolicy.Builder policy = new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy());
        StrictMode.setThreadPolicy(allow ? policy.permitNetwork().build() : policy.detectNetwork().build());
    }

    /**
     * Hook applied before the window is created (theme, action bar).
     */
    public void applyFullScreenMode() {
    }

    /**
     * Layout set as content in onCreate, its views bound; 0 leaves the content to the subclass.
     */
    public int getContentLayoutId() {
        return 0;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean isSecondaryScreen() {
        return true;
    }

    public void setDotsVisible(boolean isVisible) {
    }

    public void showSplashContent() {
    }

    /**
     * Picks the screen that follows the splash.
     */
    public void decideStartScreen() {
    }

    /**
     * A first run shows the splash content; otherwise the start screen is decided, in splash mode
     * once the splash has been laid out.
     */
    public void startSplashFlow() {
        if (firstRun) {
            showSplashContent();
        } else if (splashMode) {
            getWindow().getDecorView().post(this::decideStartScreen);
        } else {
            decideStartScreen();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        applyFullScreenMode();
        super.onCreate(savedInstanceState);
        if (transparentStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getContentLayoutId() != 0) {
            setContentView(getContentLayoutId());
            ButterKnife.bind(this);
        }
    }

    @Override
    public void onDestroy() {
        unregisterSmsReceiver();
        super.onDestroy();
    }

    /**
     * Listens for the verification SMS (SMS Retriever); when listening cannot start (no Play
     * services) the listener gets onSmsTimeout.
     */
    public void registerSmsReceiver(Sms.SmsListener listener) {
        unregisterSmsReceiver();
        smsReceiver = new Sms(listener);
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        }
        try {
            SmsRetriever.getClient(this).startSmsRetriever()
                    .addOnSuccessListener(v -> listener.onSmsStarted())
                    .addOnFailureListener(e -> {
                        unregisterSmsReceiver();
                        listener.onSmsTimeout();
                    });
        } catch (RuntimeException e) {
            unregisterSmsReceiver();
            listener.onSmsTimeout();
        }
    }

    public void listenForSmsCode(SmsCodeReceiver.Callback callback) {
        registerSmsReceiver(new SmsCodeReceiver(callback));
    }

    public void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Receives the SMS Retriever broadcast: the message, or the timeout after five minutes.
     */
    public class Sms extends BroadcastReceiver {

        public final SmsListener listener;

        public Sms(SmsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Status status = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
            if (status == null) {
                return;
            }
            unregisterSmsReceiver();
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                listener.onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
            } else {
                listener.onSmsTimeout();
            }
        }

        public interface SmsListener {
            void onSmsStarted();

            void onSmsReceived(String smsText);

            void onSmsTimeout();
        }
    }

    /**
     * Passes on the first run of 4 to 8 digits of the received SMS as the code.
     */
    public static class SmsCodeReceiver implements Sms.SmsListener {

        public final Callback callback;

        public SmsCodeReceiver(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSmsStarted() {
        }

        @Override
        public void onSmsReceived(String smsText) {
            Matcher matcher = Pattern.compile("[0-9]{4,8}").matcher(smsText);
            if (matcher.find()) {
                callback.onCodeReceived(matcher.group());
            } else {
                callback.onError();
            }
        }

        @Override
        public void onSmsTimeout() {
            callback.onTimeout();
        }

        public interface Callback {
            void onError();

            void onTimeout();

            void onCodeReceived(String code);
        }
    }
}
