/*
 * Fetches a fresh token from the server. executeTokenTask runs TokenTask on a thread pool, and its
 * doInBackground encrypts an empty JSON object into a "data" form field and passes it to
 * requestToken, which only queues a Volley POST. The response listener decrypts the reply, stores
 * its "Token" value in the token field and in AppConstants.currentToken, and passes it to
 * TokenCallback.onToken; failures go to onError instead. Because the request completes later, the
 * string the task returns is whatever token an earlier response had stored, or null if none had.
 */
package com.valsario;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenGenerationActivity extends Activity implements ResponseListener {

    /**
     * Last token parsed from a successful response; null until one has been handled.
     */
    String token;
    Context context;
    ResponseListener listener;
    /**
     * Receives onToken on success and onError with a message on failure; it is assigned only in
     * the constructor.
     */
    TokenCallback callback;

    public AsyncTask<String, String, String> executeTokenTask(String authToken){
        // Using THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue. No execute parameters are passed, so the auth token
        // reaches the task only through the TokenTask constructor.
        return new TokenTask(authToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public class TokenTask extends AsyncTask<String, String, String> {

        /**
         * Returned by doInBackground; it stays empty if an exception is thrown before requestToken
         * returns.
         */
        String result = "";
        String authToken = "";
        public TokenTask(String authToken) {
            this.authToken = authToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String url = AppConstants.tokenUrl;//CURRENT TOKEN

                HashMap<String, String> jsonParams = new HashMap<String, String>();

                // The map is empty, so the plaintext sent, before encryption, is the JSON "{}".
                String JSon = new JSONObject(jsonParams).toString();

                String rc14Json = CryptoUtils.encrypt(JSon);

                final HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("data", rc14Json);

                result = requestToken(params1, 1001, url, true, authToken);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The instance itself is stored as the context, since an Activity is a Context.
     */
    TokenGenerationActivity(TokenCallback callback){
        this.callback = callback;
        this.context = this;
    }

    /**
     * Requests a token with a POST request.
     *
     * @param params   The parameters for the request.
     * @param method   Not used; the request is always sent as POST.
     * @param url      The URL to which the request is made.
     * @param isStringURL Not used.
     * @param authToken The authentication token used for the request.
     * @return The token currently stored in this instance; the request itself completes asynchronously.
     */
    public String requestToken(final HashMap<String, String> params, final int method, final String url, boolean isStringURL, final String authToken) {

        try {
            // Tag used to cancel the request
            String tag_string_req = "req_login";
            // The ResponseListener onResponse of this class is empty, so callers get results only
            // through callback.
            listener = this;
            final Request<String> strReq = new StringRequest(Request.Method.POST,  url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response1) {
                    try {
                        // The response holds an encrypted "data" field whose decrypted JSON
                        // carries "Token". A parse or decrypt failure is logged, and
                        // callback.onError gets the try-again message.
                        JSONObject response = new JSONObject(response1.trim());
                        String data = response.getString("data");
                        data = CryptoUtils.decrypt(data);
                        JSONObject juser = new JSONObject(data);
                        token = juser.getString("Token");
                        // The token is written to the shared AppConstants.currentToken before the
                        // callback runs, so code reading that constant sees the new value from
                        // this point on.
                        AppConstants.currentToken = token;
                        callback.onToken(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(ValsaRioApplication.getInstance().getResources().getString(R.string.try_again));
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // networkResponse is null for timeouts and connection failures. The
                        // resulting exception is caught and logged, and onError gets the
                        // no-internet message in that case.
                        String str = new String(volleyError.networkResponse.data, "utf-8");
                        String message = "";
                        // A 401 clears the session and restarts: through MainActivity for the
                        // Rider user type, and through DriverLoggedin for any other type. Parsing
                        // of the body still continues after this, so onError can also be called.
                        if (volleyError.networkResponse.statusCode == 401) {
                            Log.e("URL_ERROR", url);
                            if (AppConstants.userType.equals("Rider"))
                                MainActivity.clearSessionAndRestart();
                            else
                                DriverLoggedin.clearPrefsAndRestart();
                        }
                        JSONObject response;

                        response = new JSONObject(str);
                        String data = response.getString("data");
                        data = CryptoUtils.decrypt(data);
                        JSONObject juser = new JSONObject(data);
                        // Keys are checked in order. For example, a decrypted body with "Message"
                        // but no "Error" uses the "Message" text, and a body with none of the
                        // three keys passes an empty string to onError.
                        if (juser.has("Error"))
                            message = juser.getString("Error");
                        else if (juser.has("Message"))
                            message = juser.getString("Message");
                        else if (juser.has("Errors"))
                            message = juser.getString("Errors");
                        callback.onError(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the case with no network response reports to the callback here. A
                        // response body that fails to parse or decrypt is just logged.
                        if (volleyError.networkResponse == null)
                            callback.onError(ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner));
                    }
                }
            }) {
                @Override
                protected Map<String,String> getParams() {
                    // Volley form-encodes these params as the POST body, so the server receives
                    // one "data" field holding the encrypted JSON.
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Application",AppConstants.applicationHeader);

                    // For example, with authToken "" and user type "Driver" the header uses
                    // AppConstants.driverToken. Any non-empty authToken, or the Rider user type,
                    // uses authToken itself, even when it is empty.
                    if(!authToken.equals("") || AppConstants.userType.equals("Rider")) {
                        headers.put("Authorization", CryptoUtils.authorizationPrefix + authToken);
                    } else
                        headers.put("Authorization", CryptoUtils.authorizationPrefix + AppConstants.driverToken);

                    return headers;
                }
            };
            // Caching is turned off so each call goes to the server rather than being answered
            // from Volley's cache.
            strReq.setShouldCache(false);
            // The first attempt waits up to 50000 ms, and then Volley's default retry count and
            // backoff multiplier apply.
            strReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            ValsaRioApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            // The Toast uses this instance as its Context and is shown only when building or
            // queueing the request throws.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

        return token;

    }


    @Override
    public void onResponse(final String message, final int method) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
