package com.pelteno.insider;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the URL of an inapp's link action (action 10) in a web view, over the activity the inapp
 * shows on. keepActivity false lets it go as soon as the user leaves it, so it stays out of the
 * back stack. Inapp finishes it when an inapp shown on it is destroyed.
 */
public class InsiderInappActivity extends Activity {

    private boolean keepActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            keepActivity = getIntent().getBooleanExtra("keepActivity", false);
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links inside the page load here rather than in another app.
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra("url"));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!keepActivity) {
            finish();
        }
    }
}
