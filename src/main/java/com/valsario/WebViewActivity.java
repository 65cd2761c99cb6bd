/*
 * Shows the page named by the Url intent extra in a WebView with JavaScript enabled and keeps
 * every followed link inside that view. The activity closes as soon as a finished page's URL
 * contains status=Success.
 */
package com.valsario;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;

public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String redirectUrl = getIntent().getStringExtra("Url");
        webView.loadUrl(redirectUrl);



    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String eachUrl = view.getUrl();
            // Close the screen once the page reports success
            if (eachUrl != null && eachUrl.contains("status=Success")) {
                webView.stopLoading();
                finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps navigation in this WebView
            // instead of handing it to another app. Only this String overload is overridden.
            view.loadUrl(url);
            return true;
        }
    }
}
