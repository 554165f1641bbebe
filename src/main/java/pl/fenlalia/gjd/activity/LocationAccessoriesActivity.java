/*
 * Web-based screen listing location accessories, with a menu action that opens device adding.
 * Whatever result comes back from any started activity is passed through as this screen's own
 * result, and the screen closes.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.analytics.AnalyticsHelper;

import common.internal.NotificationHelper;

import pl.fenlalia.gjd_zwd.R;

public class LocationAccessoriesActivity extends WebActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result data is forwarded only when present, so a null intent becomes a bare result code.
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NotificationHelper.applyTheme(this, actionBarHidden);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the action bar ends up shown whatever actionBarHidden held
        // when the theme was applied.
        setActionBarHidden(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.localization_accessories_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_accessory:
                AnalyticsHelper.logEvent("LocationAccessoriesActivity", "button_press", "add_device");
                startActivityForResult(new Intent(this, AddDeviceActivity.class), 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
