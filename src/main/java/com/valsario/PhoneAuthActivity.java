/*
 * Two-step phone registration: the send button validates phone and email and posts the OTP values
 * as request 1001. A successful reply reveals the code field and verify button, which post the
 * same values plus the code and push token as 1002. sendRequest encrypts the values into one data
 * parameter and routes every reply to onReply by request code. onReply stores the new rider's
 * credentials only for a successful 1002.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.PlayServicesChecker;
import com.valsario.GCM.RegistrationIntentService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a guest as a rider. The phone number (with its dial code) and email go to the OTP
 * service (1001, Type "register", UserType "2", the keys LoginActivity sends for a driver); the
 * six-digit code from the SMS is then checked (1002), with the device's push token (PushToken, which
 * RegistrationIntentService fetches as for LoginActivity). A checked code answers with the new rider's
 * UserId and Token: they are stored as RIDER_ID (encrypted) and Authorization, the guest id is
 * dropped, and EmailAuthVerification opens to confirm the email (from = this screen's FROM,
 * CHANGE_EMAILID, ID). Both requests go straight to the server, without the token step.
 */
public class PhoneAuthActivity extends AppCompatActivity {

    EditText dialCodeField;
    EditText phoneField;
    EditText emailField;
    EditText codeField;
    /**
     * Created once in onCreate and shared by both requests; each listener dismisses it before
     * handling the reply.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        setTitle(getResources().getString(R.string.register));
        progressDialog = CryptoUtils.createProgressDialog(this);
        dialCodeField = findViewById(R.id.et_dial_code);
        phoneField = findViewById(R.id.et_phone);
        emailField = findViewById(R.id.et_email);
        codeField = findViewById(R.id.et_code);
        // The registration service starts only when Play Services is available; otherwise
        // AppConstants.pushToken keeps whatever value it already had when 1002 is sent.
        if (PlayServicesChecker.checkPlayServices(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneField.getText().toString().trim().equals("")) {
                    phoneField.setError(getResources().getString(R.string.enter_mobile));
                } else if (!emailField.getText().toString().trim()
                        .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    emailField.setError(getResources().getString(R.string.alert_validemail));
                } else {
                    sendRequest(otpValues(), 1001, AppConstants.otpUrl);
                }
            }
        });
        findViewById(R.id.btn_verify_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed length is checked, so any six characters are sent; digits are
                // not enforced here.
                if (codeField.getText().toString().trim().length() != 6) {
                    codeField.setError(getResources().getString(R.string.invalid_code));
                } else {
                    // The values are rebuilt from the current fields, so a phone or email edited
                    // after sending the code is what request 1002 carries.
                    HashMap<String, String> values = otpValues();
                    values.put("Code", codeField.getText().toString().trim());
                    values.put("PushToken", AppConstants.pushToken);
                    sendRequest(values, 1002, AppConstants.verifyOtpUrl);
                }
            }
        });
    }

    /** The OTP keys, leading zeros stripped from the number as LoginActivity does. */
    HashMap<String, String> otpValues() {
        HashMap<String, String> values = new HashMap<>();
        // The lookahead strips leading zeros but keeps the last character: 00712 becomes 712 and
        // 000 becomes 0.
        values.put("PhoneNo", phoneField.getText().toString().trim().replaceFirst("^0+(?!$)", ""));
        values.put("UserType", "2");
        values.put("DialCode", dialCodeField.getText().toString().trim());
        values.put("Email", emailField.getText().toString().trim());
        values.put("Type", "register");
        values.put("deviceID", AppHelper.readAndroidId(this));
        values.put("platform", "android");
        values.put("user_type", "rider");
        values.put("Language", AppConstants.language);
        return values;
    }

    void sendRequest(HashMap<String, String> values, final int requestCode, String url) {
        // Without a connection the method returns before the dialog is shown, so nothing needs
        // dismissing.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        // The server sees one form field, data, holding the encrypted JSON of all values.
        params.put("data", CryptoUtils.encrypt(new JSONObject(values).toString()));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                onReply(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The message is the first of Error, Message or Errors in the decrypted body.
                String message = getResources().getString(R.string.try_again);
                try {
                    // With no response body, or a body that is not the encrypted envelope, the
                    // exception is swallowed and the try-again text stays as the message.
                    JSONObject body = new JSONObject(CryptoUtils.decrypt(new JSONObject(
                            new String(error.networkResponse.data, "utf-8")).getString("data")));
                    message = body.optString("Error", body.optString("Message", body.optString("Errors", message)));
                } catch (Exception ignored) {
                }
                Toast.makeText(PhoneAuthActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Language", AppConstants.language);
                headers.put("deviceID", AppHelper.readAndroidId(PhoneAuthActivity.this));
                return headers;
            }
        };
        request.setShouldCache(false);
        // 40-second initial timeout and one retry; with Volley's backoff, the multiplier 1.0
        // doubles the timeout for that retry to 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    void onReply(String response, int requestCode) {
        try {
            JSONObject reply = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
            // Any reply whose Status is not the text true shows the server's Message and changes
            // nothing, for either request.
            if (!reply.getString("Status").equals("true")) {
                Toast.makeText(this, reply.optString("Message"), Toast.LENGTH_LONG).show();
            } else if (requestCode == 1001) {
                codeField.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_verify_code).setVisibility(View.VISIBLE);
            } else {
                String userId = reply.getString("UserId");
                SharedPreferences.Editor editor = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).edit();
                editor.putString("RIDER_ID", CryptoUtils.encrypt(userId));
                editor.putString("Authorization", reply.getString("Token"));
                editor.putString("GUEST_ID", "");
                // commit writes synchronously, so the new id and token are saved before
                // EmailAuthVerification starts. A missing UserId or Token throws before anything
                // is written and lands in the catch.
                editor.commit();
                Intent verify = new Intent(this, EmailAuthVerification.class);
                verify.putExtra("from", getIntent().getStringExtra("FROM"));
                verify.putExtra("CHANGE_EMAILID", emailField.getText().toString().trim());
                verify.putExtra("ID", userId);
                startActivity(verify);
                // Finishing removes the registration form, so back from the email check does not
                // reopen it.
                finish();
            }
        } catch (Exception e) {
            // Reached for an undecryptable or malformed reply, or for a missing Status, UserId or
            // Token.
            Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }
}
