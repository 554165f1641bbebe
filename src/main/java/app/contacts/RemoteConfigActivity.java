package app.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import g.a.b.b.g.j_2;

import j.c.a.c.r.l_2;
import j.c.d.t.b;
import j.c.d.t.d_2;
import j.c.d.t.f;
import j.c.d.t.k.e;
import j.c.d.t.k.k_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import m.c.b0.c;
import app.dialog.k0;

import app.util.MessageDialogConfig;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenlalia.androidutils.activities.PermissionActivity;

public class RemoteConfigActivity extends AppCompatActivity {
    
    public ScreenConfig screenConfig;
    public Gson gson;
    
    /**
     * Returns true only when text was set; a null view or a null or empty string leaves the
     * current text unchanged.
     */
    public static boolean setTextIfNotEmpty(TextView textView, String str) {
        if (textView != null && !TextUtils.isEmpty(str)) {
            textView.setText(k0.f(str));
            return true;
        }
        return false;
    }
    
    public c<Boolean> readySignal = new c<>();
    
    /**
     * Returns no arguments; subclasses return the values for a key's placeholders, and without
     * them a value containing "%s" throws, which ends applyConfig for all later entries.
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
     * Any exception is recorded and printed, not rethrown, so one bad entry stops the rest from
     * being applied.
     */
    public void applyConfig(Boolean aBoolean) throws Exception {
        try {
            // A null config, such as one from a missing remote value, is replaced by an empty one
            // and nothing is applied.
            if (screenConfig != null) {
                if (!TextUtils.isEmpty(screenConfig.title)) {
                    setTitle(screenConfig.title);
                }
                // An explicit null for a map in the JSON leaves that field null, and the resulting
                // exception is caught below; an absent key keeps the empty map.
                for (Map.Entry<String, String> entry : screenConfig.texts.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        // Keys are view id names; a name with no matching id gives 0, no view is
                        // found and the instanceof check skips it.
                        int id = getResources().getIdentifier(entry.getKey(), "id", getPackageName());
                        View view = findViewById(id);
                        if (view instanceof TextView) {
                            ((TextView) view).setText(k0.f(String.format(value, formatArgs(key))));
                        }
                    }
                }
                for (Map.Entry<String, String> entry : screenConfig.hints.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Unlike texts, hint values are set without passing through k0.f.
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
                // Matching is case-sensitive, so "gone" falls through to VISIBLE.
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
    
    public void setHintFromKey(TextInputLayout layout, String key) {
        // A remote value that is null or empty leaves the existing hint in place.
        String hint = getRemoteOrDefault(key, null);
        if (!TextUtils.isEmpty(hint)) {
            layout.setHint(k0.f(hint));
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
        // Defaults are converted to strings: the 1 here is stored as "1", and byte arrays are
        // decoded with the platform default charset.
        defaults.put("experiment_variant_location", 1);
    
        // register the defaults with the remote config
        f remoteConfig = f.c();
        Map<String, String> defaultsStrings = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                defaultsStrings.put(entry.getKey(), new String((byte[]) value));
            } else {
                defaultsStrings.put(entry.getKey(), value.toString());
            }
        }
    
        try {
            j.c.d.t.k.f.b builder = j.c.d.t.k.f.b();
            builder.a = new JSONObject(defaultsStrings);
            j.c.d.t.k.f defaultsContainer = builder.a();
            e defaultsCache = remoteConfig.e;
            synchronized (defaultsCache) {
                defaultsCache.c = j_2.y(defaultsContainer);
            }
            defaultsCache.f(defaultsContainer, false);
        } catch (JSONException ex) {
            // A failure here is only logged; the fetch below still runs.
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", ex);
        }

        // fetch and activate, then apply the screen configuration
        f activeConfig = f.c();
        k_2 fetchHandler = activeConfig.f;
        // The minimum fetch interval comes from the stored setting, falling back to k_2.j_3 when
        // none is stored.
        j.c.a.c.r.j_2 fetchTask = fetchHandler.a(fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", k_2.j_3))
                .m(d_2.a)
                .n(activeConfig.b, new b(activeConfig));
        j.c.a.c.r.e onFetched = result -> {
            // Uses gson, which must be non-null by the time this callback runs.
            screenConfig = loadConfig("remoteConfig_view", ScreenConfig.class);
            readySignal.d(RemoteConfigActivity.this::applyConfig).e();
        };
        ((j.c.a.c.r.k0) fetchTask).b(l_2.a, onFetched);
        // Created after the fetch callback is registered, and loadConfig depends on it.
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
    
    public <T> T loadConfig(String key, Class<T> clazz) {
        String className = getClass().getSimpleName();
        // Keys are prefixed with the runtime class's simple name, so renaming a subclass changes
        // which remote keys it reads: for "LoginActivity" and "remoteConfig_view" the key is
        // "LoginActivity_remoteConfig_view".
        String remoteKey = String.format("%s_%s", className, key);
        String remoteStr = getRemoteString(remoteKey);
        String.format("%s = %s", remoteKey, remoteStr);
        // Gson returns null for a null string, so a missing remote value yields a null config.
        return gson.fromJson(remoteStr, clazz);
    }
    
    public String getRemoteString(final String key) {
        return getRemoteOrDefault(key, null);
    }
    
    public String getRemoteOrDefault(String key, String defaultValue) {
        String remoteValue = f.c().d(key);
        // An empty remote value is treated as missing, and the default is returned instead.
        if (!TextUtils.isEmpty(remoteValue)) {
            return remoteValue;
        }
        return defaultValue;
    }
    
    public MessageDialogConfig getDialogConfig(String screenId) {
        // For screenId "intro" the key becomes "<ClassName>_intro_remoteConfig_dialog".
        return loadConfig(String.format("%s_remoteConfig_dialog", screenId), MessageDialogConfig.class);
    }
    public PermissionActivity.PermissionRequest getPermissionRequestConfig(String screenId) {
        return loadConfig(String.format("%s_remoteConfig_permissionRequest", screenId), PermissionActivity.PermissionRequest.class);
    }
    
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
        
        public boolean getBooleanParam(String key, boolean defaultValue) {
            String value = params.get(key);
            // Boolean.valueOf is true only for "true" in any letter case; any other non-empty
            // value, such as "yes", gives false rather than the default.
            return !TextUtils.isEmpty(value)
                    ? Boolean.valueOf(value)
                    : defaultValue;
        }
    }
}
