/*
 * Loads a driver's payment summary from the server and offers a pay button labelled with the
 * amount due. onCreate decrypts the stored driver id, sets the shared request header, builds the
 * title, and calls fetchPaymentDetails. That method encrypts the request fields into one "data"
 * entry and hands it to sendRequest. sendRequest shows a progress dialog, checks connectivity and
 * asks a token generator for a token; the PaymentCallback it supplies then posts the request, and
 * the reply returns to onResponse with request code 1001. onResponse decrypts the reply and either
 * shows the pay button or shows the server's message, and tapping the button opens a confirmation
 * dialog.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ResponseListener;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    ActionBar actionBar;
    /**
     * Loaded in onCreate before any request; sendRequest reads the session token from it.
     */
    SharedPreferences prefs;
    Button payButton;
    /**
     * Created only when a request asks for progress; hideProgress uses it without a null check, so
     * callers close it only on paths where showLoader was true.
     */
    ProgressDialog progressDialog;
    /**
     * PaymentCallback.onToken sets this to the activity before the request is queued, and
     * PaymentResponseListener delivers replies through it.
     */
    ResponseListener callback;
    String uniqueId, driverId;

    /**
     * The isShowing guard prevents a second show() on a dialog that is already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Each call with showProgress true makes a fresh non-cancelable dialog and replaces the
     * previous reference.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String extraUrl, boolean showProgress, String message) {
        if (showProgress) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            showProgress();
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            // The token generator reports back through the listener's onToken or onError, and the
            // HTTP request is only built and queued in onToken.
            PaymentCallback listener = new PaymentCallback(this, extraUrl, showProgress, requestCode, params);
            TokenGenerationActivity tokenGenerator = new TokenGenerationActivity(listener);
            String sessionToken = prefs.getString("authTokenDriver", "");
            tokenGenerator.executeTokenTask(sessionToken);
        } else {
            // Closes the dialog just opened above, because it is non-cancelable and would
            // otherwise stay on screen when offline.
            if (showProgress) {
                hideProgress();
            }
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Package-private and final so PaymentCallback and the Volley listeners can close the loader.
     * The guard makes repeated calls harmless.
     */
    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            // Only the 1001 reply with a non-empty body is handled; other request codes are
            // ignored. Parse or decrypt failures are caught by the inner try and leave the button
            // as it was.
            if (requestCode == 1001 && response.length() > 0) {
                try {
                    // The reply is an envelope whose "data" string decrypts to JSON carrying
                    // Status, Message and TotalPayAmount.
                    JSONObject responseObj = new JSONObject(response.trim());
                    String encryptedData = responseObj.getString("data");
                    String decryptedData = CryptoUtils.decrypt(encryptedData);
                    JSONObject data = new JSONObject(decryptedData);

                    String status = data.optString("Status");
                    String message = data.optString("Message");
                    String amount = data.optString("TotalPayAmount");

                    // Only a Status of "true", in any letter case, shows the button, so a missing
                    // Status counts as failure.
                    if (status.equalsIgnoreCase("true")) {
                        // For example, TotalPayAmount "150" produces the payment_btn_name text, a
                        // space, and then "150".
                        String buttonText = getResources().getString(R.string.payment_btn_name) + " " + amount;
                        payButton.setText(buttonText);
                        payButton.setVisibility(View.VISIBLE);
                    } else {
                        payButton.setVisibility(View.GONE);
                        AppHelper.showHtmlMessageDialog(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // btnPay is the only view registered with this listener, in onCreate.
        if (v.getId() == R.id.btnPay) {
            showPaymentDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rideslayout);

        // Must run before the driver id is read here and before sendRequest reads the token from
        // it.
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String encUserId = prefs.getString("DRIVER_ID", "");
        // The id is stored encrypted and is decrypted before it is used in the header and in the
        // request fields.
        driverId = CryptoUtils.decrypt(encUserId);

        // Stores the header in a static field that PaymentCallbackRequest reads when sending, so it must
        // be set before fetchPaymentDetails runs below.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        TextView titleText = view.findViewById(R.id.textView);
        titleText.setText(getResources().getString(R.string.payment_details));
        titleText.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Set after setCustomView; it still applies because titleText is the same view now shown
        // in the bar.
        titleText.setTextSize(13);

        payButton = (Button) findViewById(R.id.btnPay);
        payButton.setOnClickListener(this);
        fetchPaymentDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes the up tap and closes the screen, without passing it to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connectivity is checked here and again in sendRequest; when offline, only a toast appears
     * and no dialog is opened.
     */
    public void fetchPaymentDetails() {
        try {
            boolean isOnline = NetworkUtils.isNetworkConnected(this);
            if (isOnline) {
                String url = AppConstants.paymentDetailsUrl;
                String deviceId = AppHelper.readAndroidId(this);
                Map<String, String> params = new HashMap<>();
                params.put("DriverId", driverId);
                params.put("Language", AppConstants.language);
                params.put("deviceID", deviceId);
                params.put("user_type", "driver");
                params.put("u_unique_id", uniqueId);
                params.put("plateform", "android");
                params.put("environment", AppConstants.environment);

                // The whole field map is serialized to JSON, encrypted, and sent as the single
                // "data" parameter.
                JSONObject json = new JSONObject(params);
                String payload = CryptoUtils.encrypt(json.toString());
                HashMap<String, String> request = new HashMap<>();
                request.put("data", payload);
                // Code 1001 selects the handling branch in onResponse.
                sendRequest(request, 1001, url, true, getResources().getString(R.string.loading));
            } else {
                Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is non-cancelable, so the user must pick a button. The head_yes button hides the
     * pay button and closes the screen; head_no only closes the dialog.
     */
    public void showPaymentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.payment_alert_titel))
                .setNegativeButton(getResources().getString(R.string.head_yes), (d, button) -> {
                    d.dismiss();
                    payButton.setVisibility(View.GONE);
                    finish();
                }).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.head_no), (d, button) -> {
                    d.dismiss();
                });
        AlertDialog dialog = builder.create();
        // show() must come before the lookups below, since the message view and buttons are
        // available only once the dialog has been created and shown.
        dialog.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The font is loaded from assets each time the dialog opens.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        message.setTypeface(font);
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The cast relies on the button bar being a LinearLayout; the one params object, with
        // weight 10, is shared by both buttons so they get equal widths.
        LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) pButton.getLayoutParams();
        positiveParams.weight = 10;
        pButton.setLayoutParams(positiveParams);
        nButton.setLayoutParams(positiveParams);
        // Left and right gravity push the two labels to opposite edges of their equal halves.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.RIGHT);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }
}
