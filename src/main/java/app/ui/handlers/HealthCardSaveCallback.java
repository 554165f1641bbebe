/*
 * Handles a successful health-card save reply. It casts the result to HealthCardAction, shows a
 * short settings-saved toast, and then refills the activity's form.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.HealthCardAction;

import pl.fenlalia.gjd.activity.HealthCardActivity;
import pl.fenlalia.gjd_zwd.R;

public class HealthCardSaveCallback extends ResultCallbackAdapter {
    public final HealthCardActivity activity;

    public HealthCardSaveCallback(HealthCardActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        HealthCardAction response = (HealthCardAction) result;
        Toast.makeText(this.activity, this.activity.getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
        // The form is refilled from the health card in the response, so it shows what the server
        // returned rather than what was typed.
        HealthCardActivity.populateForm(this.activity, response.healthCard);
    }
}
