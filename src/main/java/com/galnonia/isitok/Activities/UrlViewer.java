/*
 * Shows the page named by the "URL" intent extra in a WebView inside this activity. Setting a
 * plain WebViewClient keeps link navigation inside this WebView. The back button calls
 * onBackPressed rather than webView.goBack(), so it does not step through page history.
 */
package com.galnonia.isitok.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.galnonia.R;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;

public class UrlViewer extends BaseAppCombatActivity {

    public String loadURL;
    public WebView webView;
    private ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_viewer);

        backBtn = (ImageButton) findViewById(R.id.urlViewer_backBtn);

        loadURL = getIntent().getStringExtra("URL");
        webView = (WebView) findViewById(R.id.URLLoadderwebView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(loadURL);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
