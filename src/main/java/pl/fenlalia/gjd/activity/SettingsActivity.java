/*
 * Hosts the biometric settings fragment and handles two extra tasks. A logout request arriving as
 * a new intent with the logout action asks for confirmation, and on yes returns result -10015 and
 * finishes. Starts of the account-info or language screens are turned into starts for result with
 * request code 1. buildBiometricPrompt is a static helper giving a prompt titled with the app
 * name.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import app.mypackages.BiometricSettingsFragment;
import app.analytics.AnalyticsHelper;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.FragmentContainerActivity;
import pl.fenlalia.gjd_zwd.R;

public class SettingsActivity extends FragmentContainerActivity {
    @Override
    public Fragment createFragment() {
        return new BiometricSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The action is a string resource, so the sender must use that same resource value; any
        // other action is ignored here.
        if(getString(R.string.activity_gjdPreferences_logOut_action).equals(intent.getAction())) {
            PackageViewUtilsKt.showDialog(
                    this,
                    null,
                    getString(R.string.activity_gjdPreferences_logOut_question),
                    getString(R.string.activity_gjdPreferences_logOut),
                    getString(R.string.no),
                    (dialog, which) -> {
                        // Only the positive button logs out; the negative button just closes the
                        // dialog.
                        if(DialogInterface.BUTTON_POSITIVE == which) {
                            AnalyticsHelper.logClassEvent(SettingsActivity.class, "logout", "manual");
                            setResult(-10015);
                            finish();
                        }
                    });
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Reads the class name of the intent's component, so it expects an explicit intent; the
        // two matched screens go through startActivityForResult so their results come back to this
        // activity.
        if (intent.getComponent().getClassName().equals(AccountInfoActivity.class.getName()) ||
                intent.getComponent().getClassName().equals(ChangeLanguageActivity.class.getName())) {
            startActivityForResult(intent, 1);
        } else {
            super.startActivity(intent);
        }
    }

    public static BiometricPrompt.PromptInfo buildBiometricPrompt(Context context, String cancelLabel) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.app_name))
                .setNegativeButtonText(cancelLabel)
                .build();
    }
}
