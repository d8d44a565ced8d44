/*
 * Shows one web page in an in-app WebView and offers a back button that leaves the screen.
 */
package com.galnonia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class ConfidentialityActivity extends AppCompatActivity {

    private ImageButton backBtn;
    private WebView webView;
    private String confidentialityURL = com.galnonia.isitok.Helpers.App.server("https://www.app-site.example/privacy-policies.htm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confidentiality);

        backBtn = (ImageButton) findViewById(R.id.confidentiality_backBtn);
        webView = (WebView) findViewById(R.id.webView);

        // A plain WebViewClient makes link taps load inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(confidentialityURL);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through the normal back handling, so the button acts like the system back
                // key.
                onBackPressed();
            }
        });
    }
}
