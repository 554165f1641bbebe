/*
 * Shows an upsell info screen described by an UpsellSchema.InfoScreen passed in the intent. It
 * sets the title, button text and tracker image from that screen and the tracker. The button's
 * action comes from InfoScreenActivity, tagged with the caller's class and the user's highest
 * subscription. The screen reports -10018 unless a child activity returns a result, which is
 * passed back as it is.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;

import app.analytics.ImageCache;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public class RalneVioUpsellActivity extends GJDActivity {


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result, whatever its request code, becomes this screen's result and closes it.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_smart_watch_upsell);
        // -10018 is the result reported when the user leaves without a child result, through back
        // or the activate-later item.
        setResult(-10018);

        UpsellSchema.InfoScreen screen = (UpsellSchema.InfoScreen) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN");
        String screenId = String.valueOf(screen.id);
        // The tag joins the caller's class name and the subscription name with an underscore, so
        // "A" and "B" give "A_B".
        String className = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME") + "_" + GJDApplication.instance.dataStore.subscription.getHighestSubscription().name();
        GpsTracker tracker = getIntent().getParcelableExtra("pl.fenlalia.gjd.TRACKER");

        ImageView infoImageView = (ImageView) findViewById(R.id.activity_upsell_image_view);
        Button actionButton = (Button) findViewById(R.id.activity_add_smart_watch_upsell_action_button);

        setTitle(screen.getTitle());
        actionButton.setText(screen.getButtonText());
        // The image is loaded with a key built from the tracker by
        // ImageCache.formatTrackerDescription.
        ImageCache.getInstance().loadImage(infoImageView, ImageCache.formatTrackerDescription(tracker));
        actionButton.setOnClickListener(InfoScreenActivity.createUpsellClickListener(this,screen, className, screenId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate later closes the screen and keeps the -10018 result.
        if (item.getItemId() == R.id.activate_later) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
