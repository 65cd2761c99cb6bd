/*
 * Screen that tells a rider a verification email was sent, lets them ask for it again, or lets
 * them change the account email. init reads the rider and the calling screen from the intent, then
 * shows either the verification panel or the change-email form. Both server calls take one path: a
 * parameter map becomes JSON, is encrypted and wrapped under "data", and sendRequest checks
 * connectivity and asks TokenGenerationActivity for a token through an EmailVerifyRequest. The
 * reply returns to onResponse keyed by request code 1001 (resend) or 1002 (change). The static
 * sharedPrefs, set in init, is also read by EmailVerifyJsonRequest when it builds headers.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderVerifyEmail extends AppCompatActivity implements View.OnClickListener,ResponseListener{

    /**
     * Created in EmailVerifyRequest.onToken only when a dialog is wanted; showProgress and
     * dismissProgress assume it already exists.
     */
    ProgressDialog progressDialog;
    LinearLayout changeEmailLayout;
    RelativeLayout resendLayout,verifyEmailLayout,reenterEmailLayout;
    TextView ifYouAreText,verifyEmailDesc,resendVerificationText,didNotGetText,reenterEmailText,titleText,wrongEmailText;
    ImageView backButton;
    Button submitButton,okButton;
    EditText oldEmailEdit,newEmailEdit;
    /**
     * Static so the request classes can read it without an activity reference; it stays null until
     * init has run at least once.
     */
    static SharedPreferences sharedPrefs;
    LinearLayout backgroundLayout;
    /**
     * Set to this activity in onToken; EmailVerifySuccessListener passes every reply through it.
     */
    ResponseListener callback;

    /**
     * fromScreen starts empty and init only replaces it with non-null extras, so the equals calls
     * in onClick never see null.
     */
    String loginEmail="",riderId="",fromScreen="",riderName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Colouring the status bar needs API 21; the translucent flag is cleared so the colour is
        // drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        setContentView(R.layout.activity_rider_verify_email);
        init();
    }

    /**
     * Returns the Base64 HMAC-SHA256 of value under secretKey, both turned into bytes with the
     * platform default charset. Base64.DEFAULT ends the text with a newline, which buildSignature
     * trims. If the algorithm is unavailable or the key is rejected, it returns an empty string.
     */
    public static String hmacSha256(String secretKey, String value) {
        try {

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");

            sha256_HMAC.init(secret_key);

            String hash = Base64.encodeToString(sha256_HMAC.doFinal(value.getBytes()), Base64.DEFAULT);

            return hash;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        }
        return "";
    }

    private void init(){

        // Must come first, because the riderId fallback below and the headers of every later
        // request read these prefs.
        sharedPrefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        verifyEmailDesc=(TextView)findViewById(R.id.verifyEmailDesc);
        backgroundLayout=(LinearLayout)findViewById(R.id.backgroundLayout);
        resendVerificationText=(TextView)findViewById(R.id.tvResendverification);
        didNotGetText=(TextView)findViewById(R.id.tvDidNotGetAn);
        reenterEmailText=(TextView)findViewById(R.id.tvReenterEmail);
        ifYouAreText=(TextView)findViewById(R.id.tvIfYouare);
        titleText=(TextView)findViewById(R.id.titleText);
        oldEmailEdit=(EditText)findViewById(R.id.oldedtEmail);
        submitButton=(Button)findViewById(R.id.btnSubmit);
        newEmailEdit=(EditText)findViewById(R.id.newedtEmail);
        okButton=(Button)findViewById(R.id.ok_btn);
        reenterEmailLayout=(RelativeLayout)findViewById(R.id.relReenterEmail);
        wrongEmailText=(TextView)findViewById(R.id.tvEnterWrongEmail);
        resendLayout=(RelativeLayout)findViewById(R.id.relResendVerification);
        verifyEmailLayout=(RelativeLayout)findViewById(R.id.layoutVerifyEmail);
        changeEmailLayout=(LinearLayout)findViewById(R.id.layoutChangeEmail);
        backButton=(ImageView)findViewById(R.id.btnback);

        resendVerificationText.setOnClickListener(this);
        didNotGetText.setOnClickListener(this);
        reenterEmailText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resendLayout.setOnClickListener(this);
        reenterEmailLayout.setOnClickListener(this);
        wrongEmailText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        if (getIntent().getStringExtra("emailLogin")!=null)
        loginEmail=getIntent().getStringExtra("emailLogin");
        // Without an "ID" extra, the id is decrypted from the stored "RIDER_ID" preference.
        if (getIntent().getStringExtra("ID")!=null)
            riderId=getIntent().getStringExtra("ID");
        else
            riderId= CryptoUtils.decrypt(sharedPrefs.getString("RIDER_ID", ""));
        if (getIntent().getStringExtra("FROM")!=null)
            fromScreen=getIntent().getStringExtra("FROM");
        if (getIntent().getStringExtra("NAME")!=null)
            riderName=getIntent().getStringExtra("NAME");
        // Read after "FROM", so a lowercase "from" extra wins when both are present.
        if (getIntent().getStringExtra("from")!=null)
            fromScreen=getIntent().getStringExtra("from");

        // When opened from UserProfile, the screen skips the verification panel and shows the
        // change-email form at once.
        if (fromScreen!=null && fromScreen.equals("UserProfile")) {
            changeEmailLayout.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.change_email_add));
            verifyEmailLayout.setVisibility(View.GONE);
        }
        else {
            changeEmailLayout.setVisibility(View.GONE);
            verifyEmailLayout.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.authentication));
        }

        // The address is HTML-escaped before it goes inside the font tag, so characters such as <
        // or & show as text instead of being read as markup.
        String emailVerifyText=getResources().getString(R.string.an_email_with) + " <font color="+getResources().getColor(R.color.color_blue)+">" + TextUtils.htmlEncode(loginEmail) + "</font> " + getResources().getString(R.string.if_u_dont_see);
        verifyEmailDesc.setText(Html.fromHtml(emailVerifyText));
        verifyEmailDesc.setClickable(true);
        verifyEmailDesc.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString ss = new SpannableString(getResources().getString(R.string.if_u_r_not_getting));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens the help URL in whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(intent);
            }

        };
        // The link is a fixed character range inside if_u_r_not_getting: 63 to 70 for English and
        // 74 to 81 otherwise, seven characters each. If the string's wording changes, these
        // offsets must change with it, and a string shorter than the end offset makes setSpan
        // throw.
        if(AppConstants.language.equalsIgnoreCase("en"))
        {
            ss.setSpan(clickableSpan, 63, 70, 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.olive_green)), 63, 70, 0);
            ss.setSpan(new UnderlineSpan(), 63, 70, 0);
            ifYouAreText.setMovementMethod(LinkMovementMethod.getInstance());
            ifYouAreText.setText(ss, TextView.BufferType.SPANNABLE);
            ifYouAreText.setSelected(true);
        }
        else
        {
            ss.setSpan(clickableSpan, 74, 81, 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.olive_green)), 74, 81, 0);
            ss.setSpan(new UnderlineSpan(), 74, 81, 0);
            ifYouAreText.setMovementMethod(LinkMovementMethod.getInstance());
            ifYouAreText.setText(ss, TextView.BufferType.SPANNABLE);
            ifYouAreText.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {

        // The text labels only forward to their layout through performClick, so each action lives
        // in one case: resend under relResendVerification, and the switch to the form under
        // relReenterEmail.
        switch(view.getId()){
            case R.id.tvDidNotGetAn:
                resendLayout.performClick();
                break;
            case R.id.tvResendverification:
                resendLayout.performClick();
                break;
            case R.id.relResendVerification:
                sendResendVerification(loginEmail, riderId);
                break;
            case R.id.tvReenterEmail:
            case R.id.tvEnterWrongEmail:
                reenterEmailLayout.performClick();
                break;
            case R.id.relReenterEmail:
                // Switches this screen to the change-email form in place, without starting another
                // activity.
                changeEmailLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.grey200));
                verifyEmailLayout.setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.change_email_add));
                break;
            case R.id.btnback: {
                Intent intent=null;
                // fromScreen picks the destination: the booking values go back to BookingScreen,
                // the registration values to MainActivity as a registration, and anything else to
                // UserProfile as a login.
                if (fromScreen.equals("home") || fromScreen.equals("booking") || fromScreen.equals("bookingRegister")) {
                    intent = new Intent(RiderVerifyEmail.this, BookingScreen.class);
                    intent.putExtra("from",fromScreen);
                    intent.putExtra("dropplaceid","");
                    intent.putExtra("pickplaceid","");
                }
                else if (fromScreen.equals("REGISTRATION") || fromScreen.equals("register")) {
                    intent = new Intent(RiderVerifyEmail.this, MainActivity.class);
                    intent.putExtra("ID",riderId);
                    intent.putExtra("NAME",riderName);
                    intent.putExtra("FROM","REGISTRATION");
                }
                else {
                    intent = new Intent(RiderVerifyEmail.this, UserProfile.class);
                    intent.putExtra("ID",riderId);
                    intent.putExtra("NAME",riderName);
                    intent.putExtra("FROM","LOGIN");
                }
                // CLEAR_TOP with NEW_TASK brings the target forward and removes the screens above
                // any existing instance of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "finished_activity" broadcast goes out first, then finishAffinity closes
                // this activity and the ones below it in the task that share its affinity.
                sendBroadcast(new Intent("finished_activity"));
                startActivity(intent);
                androidx.core.app.ActivityCompat.finishAffinity(this);
                break;
            }
            case R.id.ok_btn: {
                Intent intent=null;
                if (fromScreen.equals("home") || fromScreen.equals("booking") || fromScreen.equals("bookingRegister")) {
                    intent = new Intent(RiderVerifyEmail.this, BookingScreen.class);
                    intent.putExtra("from",fromScreen);
                    intent.putExtra("dropplaceid","");
                    intent.putExtra("pickplaceid","");
                }
                else if (fromScreen.equals("REGISTRATION") || fromScreen.equals("register")) {
                    intent = new Intent(RiderVerifyEmail.this, MainActivity.class);
                    intent.putExtra("ID",riderId);
                    intent.putExtra("NAME",riderName);
                    intent.putExtra("FROM","REGISTRATION");
                }
                else {
                    // Unlike the back button, an unmatched fromScreen here goes to MainActivity
                    // with FROM "LOGIN" instead of to UserProfile.
                    intent = new Intent(RiderVerifyEmail.this, MainActivity.class);
                    intent.putExtra("ID",riderId);
                    intent.putExtra("NAME",riderName);
                    intent.putExtra("FROM","LOGIN");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(new Intent("finished_activity"));
                startActivity(intent);
                androidx.core.app.ActivityCompat.finishAffinity(this);
                break;
            }
            case R.id.btnSubmit:
                if (oldEmailEdit.getText().toString().equals("") || oldEmailEdit.getText().toString().length() == 0) {
                    oldEmailEdit.requestFocus();
                    oldEmailEdit.setError(getResources().getString(R.string.val_old_email));
                } else if (!isValidEmail(oldEmailEdit.getText().toString().replaceAll(" ", ""))) {
                    oldEmailEdit.requestFocus();
                    oldEmailEdit.setError(getResources().getString(R.string.alert_validemail));
                } else if (newEmailEdit.getText().toString().equals("") || newEmailEdit.getText().toString().length() == 0) {
                    newEmailEdit.requestFocus();
                    newEmailEdit.setError(getResources().getString(R.string.val_new_email));
                } else if (!isValidEmail(newEmailEdit.getText().toString().replaceAll(" ", ""))) {
                    newEmailEdit.requestFocus();
                    newEmailEdit.setError(getResources().getString(R.string.alert_validemail));
                } else {
                    // Only the new address reaches the request; the old one is used just for
                    // validation.
                    sendEmailChange(oldEmailEdit.getText().toString().replaceAll(" ", ""), newEmailEdit.getText().toString().replaceAll(" ", ""));
                }
                break;
        }
    }

    /**
     * Guarded so the same dialog is not shown twice if a second request starts while one is
     * showing.
     */
    final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    public boolean isValidEmail(String email)
    {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher m = pattern.matcher(email);
        return m.matches();
    }
    final void dismissProgress() {
        // Checked so a dialog that is no longer showing is left alone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the resend payload from loginEmail and riderId and sends it as request 1001 with a
     * loading dialog; any exception while building it is printed and nothing is sent.
     */
    private void sendResendVerification(String email, String riderId) {
        try {
            String url = AppConstants.resendVerificationUrl;
            String device_token = AppHelper.readAndroidId(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Email", email);
            params.put("DeviceToken", device_token);
            params.put("UserType", "2");
            params.put("PlatForm", "2");
            params.put("UserId", riderId);
            params.put("Language", AppConstants.language);
            JSONObject japarams = new JSONObject(params);

            buildSignature(device_token, japarams.toString());
            // The server receives only the encrypted JSON text, under the single form key "data".
            String encrypteddata= CryptoUtils.encrypt(japarams.toString());

            HashMap<String, String> dataParams = new HashMap<String, String>();
            dataParams.put("data",encrypteddata);

            sendRequest(dataParams, 1001, url, true, getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same path as the resend, under request code 1002. Here the device id goes under "deviceID"
     * and "Email" carries the new address.
     */
    private void sendEmailChange(String oldemail, String newemail) {
        try {
            String url =AppConstants.changeEmailUrl;
            String device_token = AppHelper.readAndroidId(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Email", newemail);
            params.put("UserId", riderId);
            params.put("deviceID", device_token);
            params.put("UserType", "2");
            params.put("PlatForm", "2");
            params.put("Language", AppConstants.language);
            JSONObject japarams = new JSONObject(params);

            buildSignature(device_token, japarams.toString());
            String encrypteddata= CryptoUtils.encrypt(japarams.toString());

            HashMap<String, String> dataParams = new HashMap<String, String>();
            dataParams.put("data",encrypteddata);

            sendRequest(dataParams, 1002, url, true, getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no connection it only shows a short toast. Otherwise nothing is sent yet:
     * TokenGenerationActivity gets the stored Authorization value, and the request goes out from
     * EmailVerifyRequest.onToken once a token arrives.
     */
    private void sendRequest(HashMap<String, String>  params, final int requestCode, final String url, final boolean showDialog, final String loadingMessage){

        if (NetworkUtils.isNetworkConnected(RiderVerifyEmail.this)) {

            EmailVerifyRequest verifyRequest=new EmailVerifyRequest(RiderVerifyEmail.this,showDialog,loadingMessage,url,requestCode,params);
            TokenGenerationActivity TokenHelper=new TokenGenerationActivity(verifyRequest);
            TokenHelper.executeTokenTask(sharedPrefs.getString("Authorization", ""));
        }
        else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Signs the device token followed by the JSON text; for example, token "abc" with params
     * "{...}" gives the HMAC of "abc{...}". trim drops the newline that Base64 appends.
     */
    public static String buildSignature(String device_token, String params) {
        String hmac = "";
        String jsonterm = device_token + params;
        hmac = hmacSha256(CryptoUtils.hmacKey, jsonterm);
        return hmac.trim();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Both codes expect a JSON body whose "data" field decrypts to an object with "Status" and
        // "Message"; an empty body is ignored without a toast.
        if (requestCode == 1001) {
            String message = "";
            try {
                if (response.length() > 0) {
                    JSONObject mainObj = new JSONObject(response.trim());
                    String data = mainObj.getString("data");

                    //Decrypting the data
                    String jsonString = CryptoUtils.decrypt(data);

                    JSONObject object = new JSONObject(jsonString);

                    String status = object.getString("Status");
                    message = object.getString("Message");

                    // Status is compared as the text "true". On any other value the toast shows
                    // the status text itself, not the message.
                    if (status.equals("true")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }
        } else if (requestCode == 1002) {

            // Uses the same decoding as 1001. A malformed body or a missing key ends in the
            // printed JSONException, with no toast.
            if (response.length() > 0) {
                try {
                    JSONObject mainObj = new JSONObject(response.trim());
                    String data = mainObj.getString("data");
                    String jsonString = CryptoUtils.decrypt(data);
                    JSONObject object = new JSONObject(jsonString);
                    String status = object.getString("Status");
                    object.getString("Message");

                    if (status.equals("true")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_change), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor= sharedPrefs.edit();
                        // The address is read again from the field at reply time, with spaces
                        // stripped, and commit writes it before UserProfile starts.
                        editor.putString("PREPOPULATE_EMAIL", newEmailEdit.getText().toString().replaceAll(" ", ""));
                        editor.commit();

                        Intent i = new Intent(this, UserProfile.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // CLEAR_TOP brings back an existing UserProfile in the task and closes the
                        // screens above it, this one included.
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }
    }
}
