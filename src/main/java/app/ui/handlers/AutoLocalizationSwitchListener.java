/*
 * Reacts to the auto-localization switch. While the activity holds a pending upsell, any change is
 * undone and the info screen opens instead; with no upsell pending, the change is saved through
 * the activity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.widget.CompoundButton;

import pl.fenlalia.gjd.activity.AutoLocalizationActivity;
import pl.fenlalia.gjd.activity.InfoScreenActivity;

public class AutoLocalizationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final AutoLocalizationActivity activity;

    public AutoLocalizationSwitchListener(AutoLocalizationActivity autoLocalizationActivity) {
        this.activity = autoLocalizationActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AutoLocalizationActivity autoLocalizationActivity = this.activity;
        // The check ignores isChecked, so switching either way is blocked while an upsell is
        // pending.
        if (autoLocalizationActivity.pendingUpsell != null) {
            // Revert the switch without re-triggering this listener and show the info screen first
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(false);
            compoundButton.setOnCheckedChangeListener(this);
            Intent intent = new Intent(this.activity, InfoScreenActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", this.activity.pendingUpsell);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", this.activity.getLocalClassName());
            // Request code 1 is the code the activity receives in onActivityResult when the info
            // screen returns.
            this.activity.startActivityForResult(intent, 1);
            return;
        }
        autoLocalizationActivity.saveSettings();
    }

}
