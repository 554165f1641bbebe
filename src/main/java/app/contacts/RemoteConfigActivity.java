/*
 * Base activity that sets its own title, view texts, hints and visibility from a JSON screen
 * config read from Firebase Remote Config, plus helpers that read single remote strings. onCreate
 * starts fetchAndActivate. When that completes, the config is parsed with Gson, but applyConfig
 * waits until onPostCreate has also fired readySignal, whichever comes last. Remote keys are
 * prefixed with the runtime class's simple name, so each subclass reads its own entries.
 */
package app.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.SingleSubject;
import app.dialog.PackageViewUtilsKt;
import app.util.MessageDialogConfig;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public class RemoteConfigActivity extends AppCompatActivity {
    
    /**
     * Null until the fetch listener parses a config, and still null if no JSON was found;
     * applyConfig then replaces it with an empty one.
     */
    public ScreenConfig screenConfig;
    /**
     * Assigned after the fetch listener is registered. loadConfig dereferences it, so this relies
     * on that listener being posted to the main thread and not run inline.
     */
    public Gson gson;
    
    /**
     * Returns true only when it set text. A null view or a null or empty string leaves the view
     * unchanged and returns false.
     */
    public static boolean setTextIfNotEmpty(TextView textView, String str) {
        if (textView != null && !TextUtils.isEmpty(str)) {
            textView.setText(PackageViewUtilsKt.htmlToSpanned(str));
            return true;
        }
        return false;
    }
    
    /**
     * SingleSubject emits one value and replays it to later subscribers, so applyConfig runs
     * whether the fetch finishes before or after onPostCreate.
     */
    public SingleSubject<Boolean> readySignal = SingleSubject.create();
    
    /**
     * The default passes no arguments, so a text value containing a %s specifier throws inside
     * applyConfig. Subclasses can override this to supply arguments for each view key.
     */
    public Object[] formatArgs(String key) {
        return Collections.emptyList().toArray();
    }
    
    public ScreenConfig getScreenConfig() {
        if (screenConfig == null) {
            screenConfig = new ScreenConfig();
        }
        return screenConfig;
    }
    
    /**
     * The unused parameter and the throws clause match the RxJava Consumer shape that doOnSuccess
     * takes; exceptions are caught inside.
     */
    public void applyConfig(Boolean aBoolean) throws Exception {
        try {
            if (screenConfig != null) {
                if (!TextUtils.isEmpty(screenConfig.title)) {
                    setTitle(screenConfig.title);
                }
                for (Map.Entry<String, String> entry : screenConfig.texts.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        // Keys are view id names resolved at run time. A view that isn't found or
                        // isn't a TextView fails the instanceof test and is skipped.
                        int id = getResources().getIdentifier(entry.getKey(), "id", getPackageName());
                        View view = findViewById(id);
                        if (view instanceof TextView) {
                            ((TextView) view).setText(PackageViewUtilsKt.htmlToSpanned(String.format(value, formatArgs(key))));
                        }
                    }
                }
                // Hints are set as plain strings, without the HTML conversion used for texts;
                // views of other types are ignored.
                for (Map.Entry<String, String> entry : screenConfig.hints.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (entry.getKey() != null && value != null) {
                        int id = getResources().getIdentifier(key, "id", getPackageName());
                        View view = findViewById(id);
                        if (view instanceof TextInputLayout) {
                            ((TextInputLayout) view).setHint(value);
                        } else if (view instanceof EditText) {
                            ((EditText) view).setHint(value);
                        }
                    }
                }
                for (Map.Entry<String, String> entry : screenConfig.viewsVisibility.entrySet()) {
                    String fieldName = entry.getKey();
                    String visibility = entry.getValue();
                    if (entry.getKey() != null && visibility != null) {
                        int id = getResources().getIdentifier(fieldName, "id", getPackageName());
                        View view = findViewById(id);
                        if (view != null) {
                            // unknown values make the view visible
                            switch (visibility) {
                                case "0":
                                case "GONE":
                                    view.setVisibility(View.GONE);
                                    break;
                                case "INVISIBLE":
                                    view.setVisibility(View.INVISIBLE);
                                    break;
                                case "1":
                                case "VISIBLE":
                                default:
                                    view.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            } else {
                screenConfig = new ScreenConfig();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    
    /**
     * When the remote value is absent or empty the layout keeps its current hint; otherwise the
     * value is converted from HTML.
     */
    public void setHintFromKey(TextInputLayout layout, String key) {
        String hint = getRemoteOrDefault(key, null);
        if (!TextUtils.isEmpty(hint)) {
            layout.setHint(PackageViewUtilsKt.htmlToSpanned(hint));
        }
    }
    
    public void setTextFromKey(TextView textView, String key) {
        String str = getRemoteOrDefault(key, null);
        setTextIfNotEmpty(textView, str);
    }
    
    public void setTitleFromKey(String key) {
        String title = getRemoteOrDefault(key, null);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("experiment_variant_location", 1);
    
        // register the defaults with the remote config
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(defaults);

        // fetch and activate, then apply the screen configuration
        FirebaseRemoteConfig activeConfig = FirebaseRemoteConfig.getInstance();
        Task<Boolean> fetchTask = activeConfig.fetchAndActivate();
        OnCompleteListener<Boolean> onFetched = result -> {
            // This runs whether the fetch succeeded or failed, so after a failure it reads the
            // values already active. In this class the key read is
            // RemoteConfigActivity_remoteConfig_view.
            screenConfig = loadConfig("remoteConfig_view", ScreenConfig.class);
            readySignal.doOnSuccess(RemoteConfigActivity.this::applyConfig).subscribe();
        };
        fetchTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onFetched);
        gson = new Gson();
    }
    
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        readySignal.onSuccess(Boolean.TRUE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Key format is simple class name, underscore, key: RemoteConfigActivity with
     * remoteConfig_view gives RemoteConfigActivity_remoteConfig_view. An absent or empty value
     * reaches Gson as null and yields null.
     */
    public <T> T loadConfig(String key, Class<T> clazz) {
        String className = getClass().getSimpleName();
        String remoteKey = String.format("%s_%s", className, key);
        String remoteStr = getRemoteString(remoteKey);
        String.format("%s = %s", remoteKey, remoteStr);
        return gson.fromJson(remoteStr, clazz);
    }
    
    public String getRemoteString(final String key) {
        return getRemoteOrDefault(key, null);
    }
    
    /**
     * Both an unset key and an empty remote value yield defaultValue.
     */
    public String getRemoteOrDefault(String key, String defaultValue) {
        String remoteValue = FirebaseRemoteConfig.getInstance().getString(key);
        if (!TextUtils.isEmpty(remoteValue)) {
            return remoteValue;
        }
        return defaultValue;
    }
    
    /**
     * With screenId "home" this class reads RemoteConfigActivity_home_remoteConfig_dialog.
     */
    public MessageDialogConfig getDialogConfig(String screenId) {
        return loadConfig(String.format("%s_remoteConfig_dialog", screenId), MessageDialogConfig.class);
    }
    public PermissionActivity.PermissionRequest getPermissionRequestConfig(String screenId) {
        return loadConfig(String.format("%s_remoteConfig_permissionRequest", screenId), PermissionActivity.PermissionRequest.class);
    }
    
    /**
     * Gson builds this through its implicit no-argument constructor, so the empty-map defaults
     * remain when the JSON omits a field. An explicit null in the JSON replaces a map with null.
     */
    public static class ScreenConfig {
        @SerializedName("title")
        public String title;
        @SerializedName("texts")
        public Map<String, String> texts = Collections.emptyMap();
        @SerializedName("hints")
        public Map<String, String> hints = Collections.emptyMap();
        @SerializedName("params")
        public Map<String, String> params = Collections.emptyMap();
        @SerializedName("views_visibility")
        public Map<String, String> viewsVisibility = Collections.emptyMap();
        
        /**
         * Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" give false,
         * not defaultValue. Only a missing or empty value gives defaultValue.
         */
        public boolean getBooleanParam(String key, boolean defaultValue) {
            String value = params.get(key);
            return !TextUtils.isEmpty(value)
                    ? Boolean.valueOf(value)
                    : defaultValue;
        }
    }
}
