package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

public class CheckoutPaymentActivity extends AppCompatActivity implements ResponseListener {

    TextView titleView;
    androidx.appcompat.app.ActionBar actionBar;
    SharedPreferences prefs;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * status and message stay empty until a redirect supplies them, and finishWithResult copies
     * them into the result intent.
     */
    String requestUrl, status = "", message = "", from = "", guestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkoutpayment);
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
        // guestId starts as "", so this branch always runs on create and loads GUEST_ID from
        // preferences.
        if (guestId != null) {
            if (guestId.equals("")) {
                guestId = prefs.getString("GUEST_ID", "");
            }
        }
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        // 16 = show custom view
        int actionBarOption = 16;
        actionBar.setDisplayOptions(actionBarOption);
        actionBar.setDisplayHomeAsUpEnabled(true);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout cLayout = (LinearLayout) inflater.inflate(R.layout.main_actionbar, null);
        titleView = cLayout.findViewById(R.id.textView);
        titleView.setText(getResources().getString(R.string.payment_methods));
        int width = -2;
        int height = -2;
        int gravity = Gravity.CENTER;
        androidx.appcompat.app.ActionBar.LayoutParams layoutParams =
                new androidx.appcompat.app.ActionBar.LayoutParams(width, height, gravity);
        actionBar.setCustomView(cLayout, layoutParams);
        // "Ratingride" must hold an integer string, because parseInt throws on anything else and
        // onCreate then fails.
        int rating = Integer.parseInt(prefs.getString("Ratingride", "0"));
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra("requesturl");
        from = intent.getStringExtra("from");
        if (from != null) {
            // The suffix begins with "&", so a notification launch needs a URL that already has a
            // query string.
            if (from.equals("notification")) {
                requestUrl = requestUrl + "&platform=2";
            }
        }
        // The dialog can't be cancelled by the user and closes only in onPageFinished or
        // onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        webView.loadUrl(requestUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing would otherwise outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
    }

    private class PaymentWebViewClient extends WebViewClient {
        /**
         * The result code is always RESULT_OK, so the caller tells success from failure by the
         * "status" extra.
         */
        public void finishWithResult() {
            Intent intent = new Intent();
            intent.putExtra("status", status);
            intent.putExtra("message", message);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPageFinished(WebView view, String galleryUrl) {
            super.onPageFinished(view, galleryUrl);
            String url = view.getUrl();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The payment page redirects here with the result in the query string
            if (url.startsWith("http://my.app/")) {
                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("status");
                String message = uri.getQueryParameter("message");
                // Putting the literal first means a missing "status" parameter (null) is not
                // matched and does not throw.
                if ("success".equals(status)) {
                    webView.stopLoading();
                    progressDialog.dismiss();
                    CheckoutPaymentActivity.this.status = status;
                    CheckoutPaymentActivity.this.message = message;
                    finishWithResult();
                } else if ("failed".equals(status)) {
                    webView.stopLoading();
                    progressDialog.dismiss();
                    CheckoutPaymentActivity.this.status = status;
                    CheckoutPaymentActivity.this.message = message;
                    finishWithResult();
                } else {
                    progressDialog.dismiss();
                }
            } else if (url.contains("https://web.ridehub.example/failure")) {
            } else if (url.contains("https://web.ridehub.example/success")) {
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL loads in this WebView and returning true stops the system from handing it to
            // another app. The dialog stays up until the next onPageFinished.
            view.loadUrl(url);
            try {
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            } catch (WindowManager.BadTokenException ignored) {
            }
            return true;
        }
    }
}
