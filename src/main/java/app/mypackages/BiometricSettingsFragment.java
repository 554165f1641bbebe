/*
 * Shows the settings screen and asks for biometric authentication whenever the biometrics switch
 * is turned on. A shared-preference listener, created in onCreatePreferences and removed in
 * onDestroy, starts a BiometricPrompt. BiometricAuthCallback unchecks the switch again if that
 * prompt ends in an error. On devices that cannot authenticate, the switch is removed from the
 * screen.
 */
package app.mypackages;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import pl.fenlalia.gjd.activity.SettingsActivity;
import pl.fenlalia.gjd_zwd.R;

public class BiometricSettingsFragment extends PreferenceFragmentCompat
{
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        setPreferencesFromResource(R.xml.settings, s);
        // Only a change to the biometrics key whose new value is true opens a prompt. Turning the
        // switch off, including the reset done by BiometricAuthCallback, opens nothing.
        preferenceListener = (sharedPreferences, key) -> {
            if(key.equals(getString(R.string.activity_gjdPreferences_biometrics_key)) &&
                    sharedPreferences.getBoolean(key, false))
            {
                BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                        ContextCompat.getMainExecutor(getContext()),
                        new BiometricAuthCallback(this, key));
                BiometricPrompt.PromptInfo promptInfo = SettingsActivity.buildBiometricPrompt(getContext(),
                        getString(R.string.cancel));
                biometricPrompt.authenticate(promptInfo);
            }
        };
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        try
        {
            BiometricManager manager = BiometricManager.from(getContext());

            // Any result other than BIOMETRIC_SUCCESS removes the switch so it cannot be turned
            // on. If BiometricManager throws, the exception is swallowed and the switch stays.
            if(manager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS)
            {
                Preference biometricPreference =
                        getPreferenceScreen().findPreference(getString(R.string.activity_gjdPreferences_biometrics_key));

                getPreferenceScreen().removePreference(biometricPreference);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check and the reset below mean a second call unregisters nothing.
        if(preferenceListener != null)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }
}
