/*
 * Opens an RwdLsActivity page from a plain URL extra by copying it into the RWD_URL extra that
 * activity reads.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Web page screen: RwdLsActivity showing the page passed under the URL extra.
 */
public class WebActivity extends RwdLsActivity {

    public static Intent newIntent(Context context, String url) {
        return new Intent(context, WebActivity.class).putExtra("pl.fenlalia.gjd.IntentExtras.URL", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The copy must come before super.onCreate so the base class finds it; a missing URL
        // copies null.
        getIntent().putExtra("pl.fenlalia.gjd.RWD_URL", getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.URL"));
        super.onCreate(savedInstanceState);
    }
}
