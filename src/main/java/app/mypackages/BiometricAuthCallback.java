/*
 * Handles the outcome of the biometric prompt that BiometricSettingsFragment starts when its
 * biometrics switch is turned on. Only an error changes state. It looks up the switch by
 * preferenceKey on the owner's preference screen and unchecks it, so the setting does not stay on
 * without a finished authentication.
 */
package app.mypackages;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.preference.SwitchPreference;

import java.util.Locale;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback
{
    public final BiometricSettingsFragment owner;
    public final String preferenceKey;

    public BiometricAuthCallback(final BiometricSettingsFragment owner, final String key)
    {
        super();

        this.owner = owner;
        this.preferenceKey = key;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
    {
        super.onAuthenticationError(errorCode, errString);
        owner.getContext();
        String.format(Locale.getDefault(),
                "BiometricPrompt onAuthenticationError (%d): %s",
                errorCode,
                errString);
        final SwitchPreference preference =
                (SwitchPreference) owner.getPreferenceScreen().findPreference(preferenceKey);
        // Unchecking stores false, so the settings listener sees false and does not start a new
        // prompt; the cast expects a SwitchPreference under this key.
        preference.setChecked(false);
    }

    @Override
    public void onAuthenticationFailed()
    {
        super.onAuthenticationFailed();
        owner.getContext();
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
    {
        super.onAuthenticationSucceeded(result);
        owner.getContext();
    }
}
