/*
 * Shows a web page in a WebView, with the URL and window title taken from the intent. JavaScript
 * and DOM storage are on and the cache is bypassed. Page and chrome events go to RwdWebViewClient
 * and RwdChromeClient, which both receive this activity.
 */
package pl.fenlalia.gjd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.ui.handlers.RwdChromeClient;
import app.ui.handlers.RwdWebViewClient;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class RwdLsActivity extends GJDActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public String windowTitle;
    public String url;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request 13 closes this screen as well, after the superclass has handled
        // it.
        if (requestCode == 13) {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rwd_ls);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);


        webView = (WebView) findViewById(R.id.orderWebView);

        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new RwdWebViewClient(this));
        webView.setWebChromeClient(new RwdChromeClient(this));

        windowTitle = getIntent().getStringExtra("pl.fenlalia.gjd.RWD_LS_WINDOW_TITLE");
        setTitle(windowTitle);

        url = getIntent().getStringExtra("pl.fenlalia.gjd.RWD_URL");

        // The URL extra is loaded as given, so the intent must supply it.
        webView.loadUrl(url);
    }

    public final Intent buildResultIntent() {
        return null;
    }

    /**
     * Each constant carries its parameter string; for example GO_TO_APP gives "gotoApplication".
     */
    public enum ActionParamEnum {
        CLOSE("close"),
        GO_TO_APP("gotoApplication"),
        GO_TO_APP_PARAMS("gotoApplicationParams");

        public final String paramName;

        ActionParamEnum(String paramName) {
            this.paramName = paramName;
        }

        public String getParamName() {
            return paramName;
        }
    }
}
