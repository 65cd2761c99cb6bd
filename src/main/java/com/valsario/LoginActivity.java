/*
 * Drives driver sign-in in three stages: an OTP is requested for the dial code and number from the
 * launching intent, the six code boxes are checked with the server, and then email and password
 * are posted. Every request body is one encrypted "data" form field, and sendRequest posts it and
 * hands each reply to onResponse with its request code. The profile request alone goes through
 * TokenHandler and TokenRequest to gain token headers. authToken and userId come from the login
 * reply and are reused by the profile request, its storage and the DriverLoggedin launch.
 * countDownTimer is shared by the resend countdown and the wrong-code lockout, and while it is set
 * it also blocks back navigation.
 */
package com.valsario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ListHolder;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.GCM.PlayServicesChecker;
import com.valsario.GCM.RegistrationIntentService;

import dmax.dialog.SpotsDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver login screen. It first sends an OTP to the mobile number passed in the "code" (dial code)
 * and "mobileno" extras. A verified OTP reveals the email/password step. A successful login leads
 * to a profile fetch, and the profile is stored before DriverLoggedin opens. Every request carries
 * a code (1001 login, 1004 profile, 1008 OTP sent, 1009 OTP checked) that onResponse uses to route
 * the reply.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Set from the "token" field of the login reply. It is passed to executeTokenTask, added to
     * the Authorization header built by TokenRequest, and saved as authTokenDriver.
     */
    String authToken;
    TokenCallback tokenCallback;
    /**
     * These start as "" so the equalsIgnoreCase checks in onResponse never meet null.
     */
    String userId = "", userType = "";
    Activity activity;
    PackageInfo packageInfo;
    SharedPreferences preferences;
    String appVersionName;
    /**
     * Receives every reply. sendRequest and TokenHandler.onToken both set it to this activity
     * before queueing a request.
     */
    ResponseListener responseHandler;
    /**
     * loginLayout holds the email/password step and otpLayout the six code boxes. otpImageLayout
     * shows for 2000 ms after an OTP is sent, and resendLayout is the view tinted by
     * setSubmitButtonColor codes 3 and 4.
     */
    LinearLayout loginLayout, otpLayout, resendLayout, otpImageLayout;

    EditText emailField, passwordField, otp1Input, otp2Input, otp3Input, otp4Input, otp5Input, otp6Input;
    TextView resendText;
    Button loginButton, resendButton, submitButton, submitOtpButton;
    CheckBox rememberMeCheckBox;

    /**
     * Each timer start cancels the one already here. Neither timer's onFinish clears the field, so
     * it stays non-null after a countdown ends; only btnback, onDestroy and the restart paths null
     * it.
     */
    CountDownTimer countDownTimer;
    /**
     * True means the next imgInfo tap reveals the password text, and false means the next tap
     * masks it again.
     */
    boolean passwordVisible = true;
    ProgressDialog progressDialog;
    AlertDialog otpDialog;
    ImageView infoImage, backButton, backButton1, fingerprintImage;
    LinearLayout fingerprintLayout;
    TextView lostPasswordText;
    String loginCode, mobileNumber, email, password;
    ScrollView scrollView;
    SmsReceiver smsReceiver;
    /**
     * Counts only OTP checks rejected with an HTTP error body. The third one starts the lockout,
     * which resets it to 0, and a successful check does not reset it.
     */
    int wrongOtpCount = 0;
    TextView tooManyAttemptsText;

    Bitmap profileBitmap = null;
    /**
     * Filled from the profile reply and copied into DriverLoggedin extras by openDriverHome.
     * paymentType and rideStatus are read only when CurrentRide is "true"; otherwise they keep
     * their earlier values, initially "".
     */
    String size = "", currentRide = "", firstName = "", lastName = "", availability = "", driverRating = "";
    String profilePic = "", picCreatedDate = "", paymentType = "", rideStatus = "", brand = "", plateNumber = "";
    String carTypeName = "", carTypeId = "";

    public LoginActivity()
    {
        new TokenGenerationActivity(tokenCallback);
    }

    /**
     * Precondition: sendRequest must already have created progressDialog. The isShowing guard
     * keeps show from being called twice on the same dialog.
     */
    private void showProgress()
    {
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Runs after a verified OTP. It cancels the resend countdown so its ticks stop rewriting
     * resendText, swaps the OTP step for the email/password step and scrolls the ScrollView to its
     * end.
     */
    private void showLoginLayout()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        loginLayout.setVisibility(View.VISIBLE);
        otpLayout.setVisibility(View.GONE);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Takes the first run of six consecutive digits in the SMS text and puts one digit in each
     * box. For example, "Your code is 483920." fills the boxes with 4, 8, 3, 9, 2 and 0, and a run
     * of seven digits gives its first six. Each setText fires the box watchers, which move focus
     * and recolour the submit button. If there is no six-digit run, nothing changes, and any
     * exception, such as one from a null message, is swallowed.
     */
    private void fillOtpFromSms(String message)
    {
        try
        {
            Pattern pattern = Pattern.compile("(|^)\\d{6}");
            Matcher matcher = pattern.matcher(message);

            if (matcher.find())
            {
                otp1Input.setText("" + matcher.group(0).charAt(0));
                otp2Input.setText("" + matcher.group(0).charAt(1));
                otp3Input.setText("" + matcher.group(0).charAt(2));
                otp4Input.setText("" + matcher.group(0).charAt(3));
                otp5Input.setText("" + matcher.group(0).charAt(4));
                otp6Input.setText("" + matcher.group(0).charAt(5));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Package-visible and final so TokenHandler can call it. progressDialog must already exist,
     * which is why the profile code checks it for null before calling.
     */
    final void hideProgress()
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Trims both fields into email and password. The login click and the remember-me branch of the
     * profile handler both call this, so the stored credentials are whatever the fields hold at
     * that later moment.
     */
    private void readCredentials()
    {
        email = emailField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
    }

    /**
     * Called from onStart and paired with unregisterReceiver in onStop, so each visible period has
     * its own receiver. Only senders holding SmsRetriever.SEND_PERMISSION can deliver
     * SMS_RETRIEVED. A consent intent from SmsReceiver is launched with request code 200, and
     * onActivityResult reads its result.
     */
    private void registerSmsReceiver()
    {
        smsReceiver = new SmsReceiver();
        smsReceiver.listener = new SmsReceiver.SmsRetrieverListener()
        {
            @Override
            public void onConsentIntent(Intent intent)
            {
                startActivityForResult(intent, 200);
            }

            @Override
            public void onTimeout()
            {

            }
        };

        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        registerReceiver(smsReceiver, intentFilter, com.google.android.gms.auth.api.phone.SmsRetriever.SEND_PERMISSION, null);
    }

    /**
     * Builds the OTP request. All fields go into one JSON object, which is encrypted and sent as a
     * single "data" form field. The reply comes back as code 1008. UserType "3" is the same driver
     * type that onResponse checks after login.
     */
    private void requestOtp(String phone, String code, String smsType)
    {
        try
        {
            AppHelper.setLanguageFromLocale();
            String url = AppConstants.otpUrl;
            String deviceId = AppHelper.readAndroidId(this);

            // The (?!$) lookahead strips leading zeros but keeps a lone digit: "0501234" becomes
            // "501234", and "000" becomes "0".
            String phoneNumber = phone.replaceFirst("^0+(?!$)", "");
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("URL", url);
            requestData.put("PhoneNo", phoneNumber);
            requestData.put("UserType", "3");
            requestData.put("DialCode", code);
            requestData.put("Type", smsType);
            requestData.put("deviceID", deviceId);
            requestData.put("platform", "android");
            requestData.put("user_type", "driver");
            requestData.put("Language", AppConstants.language);

            JSONObject jsonData = new JSONObject(requestData);
            // Only the ciphertext of the whole JSON text travels, under the form key "data" that
            // getParams returns.
            String encryptedPayload = CryptoUtils.encrypt(jsonData.toString());

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("data", encryptedPayload);

            sendRequest(params1, 1008, url, true, getResources().getString(R.string.loading));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves focus to the next box as soon as the current box holds any text. Each call adds a new
     * watcher without removing earlier ones, and the DEL handlers call linkAllOtpFields again, so
     * a box can end up with several watchers that all make the same focus move.
     */
    private void linkOtpFields(final EditText current, final EditText next)
    {
        current.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (current.getText().toString().length() > 0)
                {
                    current.clearFocus();
                    next.requestFocus();
                    next.setCursorVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Starts the SMS User Consent API with a null sender, so a message from any sender can lead to
     * the consent prompt. Both result listeners are empty, so if the start fails, the code has to
     * be typed by hand.
     */
    private void startSmsRetriever()
    {
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsUserConsent(null);
        task.addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void unused)
            {

            }
        });
        task.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {

            }
        });
    }

    /**
     * Uses the same encrypted envelope as requestOtp but sends the six typed digits under "Code"
     * with Type fixed to "login". The reply routes as 1009: success reveals the login step, and an
     * HTTP error counts toward the three-strike lockout.
     */
    private void verifyOtp(String phone, String code, String otp)
    {
        try
        {
            AppHelper.setLanguageFromLocale();
            String url = AppConstants.verifyOtpUrl;
            String deviceId = AppHelper.readAndroidId(this);

            String phoneNumber = phone.replaceFirst("^0+(?!$)", "");
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("URL", url);
            requestData.put("PhoneNo", phoneNumber);
            requestData.put("UserType", "3");
            requestData.put("DialCode", code);
            requestData.put("Code", otp);
            requestData.put("Type", "login");
            requestData.put("deviceID", deviceId);
            requestData.put("platform", "android");
            requestData.put("user_type", "driver");
            requestData.put("Language", AppConstants.language);

            JSONObject jsonData = new JSONObject(requestData);
            String encryptedPayload = CryptoUtils.encrypt(jsonData.toString());

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("data", encryptedPayload);

            sendRequest(params1, 1009, url, true, getResources().getString(R.string.loading));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the dial code and number from the launching intent, binds the views and listeners, and
     * then sends the first OTP request. preferences must already be set by onCreate, because the
     * remember-me box is restored from it here.
     */
    private void init()
    {
        loginCode = getIntent().getStringExtra("code");
        mobileNumber = getIntent().getStringExtra("mobileno");


        emailField = (EditText) findViewById(R.id.text_email);
        scrollView = (ScrollView) findViewById(R.id.scroolview);
        passwordField = (EditText) findViewById(R.id.text_pswd);
        loginButton = (Button) findViewById(R.id.btn_login);
        lostPasswordText = (TextView) findViewById(R.id.txt_lostpaswd);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.checkbox_remember);
        // The listener is attached before the restore below, so restoring a saved true fires
        // onCheckedChanged, which writes the same value back.
        rememberMeCheckBox.setOnCheckedChangeListener(this);

        otp1Input = (EditText) findViewById(R.id.otp1);
        otp2Input = (EditText) findViewById(R.id.otp2);
        otp3Input = (EditText) findViewById(R.id.otp3);
        otp4Input = (EditText) findViewById(R.id.otp4);
        otp5Input = (EditText) findViewById(R.id.otp5);
        otp6Input = (EditText) findViewById(R.id.otp6);
        otpImageLayout = (LinearLayout) findViewById(R.id.lyOtpImage);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitOtpButton = (Button) findViewById(R.id.btnSubmitOtp);

        loginLayout = (LinearLayout) findViewById(R.id.layout1);
        otpLayout = (LinearLayout) findViewById(R.id.layout2);
        resendText = (TextView) findViewById(R.id.tvResend);
        tooManyAttemptsText = (TextView) findViewById(R.id.tvResendtext);
        fingerprintImage = (ImageView) findViewById(R.id.fingerprint_image);
        fingerprintLayout = (LinearLayout) findViewById(R.id.fingeprint_layout);
        infoImage = (ImageView) findViewById(R.id.imgInfo);
        backButton = (ImageView) findViewById(R.id.btnback);
        backButton1 = (ImageView) findViewById(R.id.btnback1);

        resendButton = (Button) findViewById(R.id.tvResendbtn);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);

        infoImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton1.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        lostPasswordText.setOnClickListener(this);

        submitOtpButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        rememberMeCheckBox.setChecked(preferences.getBoolean("DRIVER_REMEMBER_ME", false));

        registerPushToken(true, true);

        // Firebase is initialised here, and FirebaseAuth.getInstance is called only to create the
        // instance. A failure there is ignored and does not stop the OTP flow.
        FirebaseApp.initializeApp(this);
        // Adds the forward-focus watchers first. The six completeness watchers added below run
        // alongside them on the same boxes.
        linkAllOtpFields();

        try
        {
            FirebaseAuth.getInstance();
        }
        catch (Exception ignored)
        {
        }

        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        // Each of the six boxes gets this same watcher. After any edit it joins the trimmed text
        // of all six boxes, and only a combined length of exactly 6 tints the submit button
        // primary (code 1). Anything shorter, such as 5 digits after a deletion, tints it grey
        // (code 2). The colour is only visual, because btnSubmitOtp checks the length again
        // itself.
        otp1Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // The same completeness check as on the first box, so editing any box re-evaluates all
        // six.
        otp2Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();

                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        otp3Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        otp4Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        otp5Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {


                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        otp6Input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String combinedInputs = input1 + input2 + input3 + input4 + input5 + input6;

                if (combinedInputs.length() == 6)
                {
                    setSubmitButtonColor("1");
                }
                else
                {
                    setSubmitButtonColor("2");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // The first OTP request is sent automatically. A missing "code" or "mobileno" extra makes
        // trim throw, which is caught here, so the screen still opens with no OTP sent.
        try
        {
            requestOtp(mobileNumber.trim(), loginCode.trim(), "login");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Backspace on an already empty box moves focus to the previous box. Returning false lets
        // the key reach the EditText, so a box that still has a digit deletes it normally first.
        // Each backward move re-adds the forward watchers through linkAllOtpFields.
        otp6Input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                if (i == KeyEvent.KEYCODE_DEL)
                {
                    if (otp6Input.getText().toString().length() == 0)
                    {
                        otp5Input.requestFocus();
                        linkAllOtpFields();
                    }
                }
                return false;
            }
        });

        otp5Input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                if (i == KeyEvent.KEYCODE_DEL)
                {
                    if (otp5Input.getText().toString().length() == 0)
                    {
                        otp4Input.requestFocus();
                        linkAllOtpFields();
                    }
                }
                return false;
            }
        });

        otp4Input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                if (i == KeyEvent.KEYCODE_DEL)
                {
                    if (otp4Input.getText().toString().length() == 0)
                    {
                        otp3Input.requestFocus();
                        linkAllOtpFields();
                    }
                }
                return false;
            }
        });

        otp3Input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                if (i == KeyEvent.KEYCODE_DEL)
                {
                    if (otp3Input.getText().toString().length() == 0)
                    {
                        otp2Input.requestFocus();
                        linkAllOtpFields();
                    }
                }
                return false;
            }
        });

        otp2Input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                if (i == KeyEvent.KEYCODE_DEL)
                {
                    if (otp2Input.getText().toString().length() == 0)
                    {
                        otp1Input.requestFocus();
                        linkAllOtpFields();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reads the profile fields filled by onResponse, so it must run after the profile parsing.
     * Finishing this activity afterwards takes the login screen out of the back stack.
     */
    private void openDriverHome(String driver_id)
    {
        Intent i_pass = new Intent(LoginActivity.this, DriverLoggedin.class);
        i_pass.putExtra("DRIVER_ID", driver_id);
        i_pass.putExtra("FROM", "login");

        i_pass.putExtra("appupdate", appVersionName);
        i_pass.putExtra("size", size);
        i_pass.putExtra("paymentType", paymentType);
        i_pass.putExtra("currentRide", currentRide);
        i_pass.putExtra("ridestatus", rideStatus);
        i_pass.putExtra("Brand", brand);
        i_pass.putExtra("plate_number", plateNumber);
        i_pass.putExtra("car_name", carTypeName);
        i_pass.putExtra("CarType", carTypeId);
        i_pass.putExtra("driveravailable", availability);
        i_pass.putExtra("img_login", profilePic);

        startActivity(i_pass);
        activity.finish();
    }

    /**
     * Parameter i is the request code that comes back to onResponse. Code 1004 first obtains a token
     * through TokenGenerationActivity and TokenHandler; all other codes are posted directly. A new
     * progress dialog replaces the previous one on every call that shows progress.
     */
    private void sendRequest(final HashMap<String, String> data, final int i, String urlPath, final boolean showProgress, final String text)
    {
        if (showProgress)
        {

            // A new dialog is built on every call that shows progress, so later hideProgress calls
            // act on the most recent request's dialog.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            showProgress();

        }

        // The token task receives the authToken set by a successful login reply, so this path
        // depends on that reply arriving first. TokenHandler.onError hides the progress dialog on
        // failure.
        if (i == 1004)
        {

            TokenCallback tokenCallback = new TokenHandler(LoginActivity.this, urlPath, i, showProgress, data);
            new TokenGenerationActivity(tokenCallback).executeTokenTask(authToken);
        }
        else
        {

            // Replies go through this field instead of calling onResponse directly, and
            // TokenHandler.onToken sets the same field for the token path.
            responseHandler = LoginActivity.this;
            Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    if (showProgress)
                    {
                        hideProgress();
                    }

                    responseHandler.onResponse(response, i);
                }

            }, new Response.ErrorListener()
            {


                @Override
                public void onErrorResponse(VolleyError volleyError)
                {

                    String Response, body;
                    // A null networkResponse means no HTTP reply arrived at all, as with a timeout
                    // or no connection, so only the generic internet alert is shown.
                    if (volleyError.networkResponse == null)
                    {
                        if (showProgress)
                        {
                            hideProgress();
                        }
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
                        return;
                    }
                    try
                    {
                        body = new String(volleyError.networkResponse.data, "utf-8");

                        // A 401 returns to LoginMobileActivity before the body is parsed and
                        // closes this screen. FLAG_ACTIVITY_CLEAR_TOP reuses that activity if it
                        // is already in the back stack and drops everything above it.
                        if (volleyError.networkResponse.statusCode == 401)
                        {
                            Intent intent = new Intent(getApplicationContext(), LoginMobileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Error bodies use the same envelope as successful replies: a JSON object
                        // whose "data" string decrypts to another JSON object. The message is
                        // taken from "Error", then "Message", then "Errors", in that order, and if
                        // none is present the message is empty.
                        JSONObject bodyObject = new JSONObject(body);
                        body = bodyObject.getString("data");

                        String response1 = CryptoUtils.decrypt(body);
                        JSONObject jobj = new JSONObject(response1);

                        if (jobj.has("Error"))
                        {

                            Response = jobj.getString("Error");

                        }
                        else if (jobj.has("Message"))
                        {

                            Response = jobj.getString("Message");

                        }
                        else if (jobj.has("Errors"))
                        {

                            Response = jobj.getString("Errors");

                        }
                        else
                        {

                            Response = "";

                        }

                        if (showProgress)
                        {
                            hideProgress();
                        }

                        // Without a sent OTP this screen cannot continue, so an OTP-send error
                        // shows a non-cancelable dialog whose only button closes the screen. The
                        // single known English message about unregistered numbers is swapped for
                        // the localised string, and any other message is shown as received.
                        if (i == 1008)
                        {

                            if (Response.equals("This mobile number is not yet registered with us."))
                            {
                                Response = getResources().getString(R.string.this_mobile_number);
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                    .setMessage(Response)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create();

                            alertDialog.show();

                            // getButton returns the button only after show, so these changes must
                            // follow it. A weight of 10 lets the single positive button fill the
                            // button bar, centred and not upper-cased.
                            Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
                            positiveButtonLL.weight = 10;
                            buttonPositive.setLayoutParams(positiveButtonLL);
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

                        }
                        else if (i == 1009)
                        {
                            // The first two failures empty the boxes, show the invalid-code error
                            // on the first box, keep the OTP step visible and grey the submit
                            // button. The third failure starts the 121-second lockout instead.
                            ++wrongOtpCount;

                            if (wrongOtpCount == 3)
                            {
                                startOtpLockout();
                            }
                            else
                            {
                                otp1Input.setError(getResources().getString(R.string.invalid_code));
                                clearOtpFields();
                                loginLayout.setVisibility(View.GONE);
                                otpImageLayout.setVisibility(View.GONE);
                                otpLayout.setVisibility(View.VISIBLE);
                                setSubmitButtonColor("2");
                            }
                        }
                        else
                        {

                            // A login error message may itself be a JSON object of field errors.
                            // When it contains "Email", that field's value is extracted and
                            // brackets, quotes and similar symbols are stripped, so ["Invalid
                            // email"] becomes Invalid email. If this inner parse fails, the catch
                            // below swallows the error and no toast appears.
                            if (Response.contains("Email"))
                            {
                                JSONObject object = new JSONObject(Response);
                                Response = object.getString("Email");
                                String res = Response.replaceAll("[|?*<\":>+\\[\\]/']", "");
                                Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), Response, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }

                    // Dismissing twice does no harm because hideProgress checks isShowing. This
                    // call covers the exception path, where the earlier dismissal may have been
                    // skipped.
                    if (showProgress)
                    {
                        hideProgress();
                    }
                }
            })
            {
                // Volley form-encodes this map as the POST body, so the server receives a single
                // data=ciphertext field.
                @Override
                protected Map<String, String> getParams()
                {
                    return data;
                }

                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();

                    if (i == 1004)
                    {

                        headers.put("Authorization", CryptoUtils.authorizationPrefix + authToken);
                    }

                    // Every direct request carries the application, language and device ID
                    // headers.
                    headers.put("Application", AppConstants.applicationHeader);
                    headers.put("Language", AppConstants.language);
                    headers.put("deviceID", AppHelper.readAndroidId(LoginActivity.this));
                    return headers;
                }
            };

            // Caching is off, so each OTP or login post reaches the server. Volley's
            // DefaultRetryPolicy gives a 40-second timeout and one retry, and with a multiplier of
            // 1.0 the retry's timeout doubles to 80 seconds. Requests are tagged "req_login" in
            // the application's shared queue.
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(40000, 1, 1.0f));
            ValsaRioApplication.getInstance().addToRequestQueue(stringRequest, "req_login");
        }
    }

    /**
     * Codes 1 and 2 tint the OTP submit button primary or grey, codes 3 and 4 tint the resend
     * layout primary or grey, and any other value changes nothing. From API 21 a background tint
     * list is applied; older versions replace the background with a flat colour.
     */
    public void setSubmitButtonColor(String value)
    {
        if (value.equals("1"))
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                submitOtpButton.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            }
            else
            {
                submitOtpButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if (value.equals("2"))
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                submitOtpButton.setBackgroundTintList(getResources().getColorStateList(R.color.dark_gray));
            }
            else
            {
                submitOtpButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            }
        }
        else if (value.equals("3"))
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                resendLayout.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            }
            else
            {
                resendLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        else if (value.equals("4"))
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                resendLayout.setBackgroundTintList(getResources().getColorStateList(R.color.dark_gray));
            }
            else
            {
                resendLayout.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            }
        }
    }


    public boolean isValidEmail(String email)
    {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Re-enables the boxes and submit button that startOtpLockout disabled, then replaces any
     * running timer with a 61-second countdown ticking about once a second. The extra 1000 ms lets
     * the first tick read about 60. Seconds are not zero-padded, so nine seconds left shows "
     * 00:9". When it finishes, the resend button is enabled and relabelled, and the resend layout
     * is tinted primary.
     */
    public void startResendTimer()
    {
        otp1Input.requestFocus();
        otp1Input.setEnabled(true);
        otp2Input.setEnabled(true);
        otp3Input.setEnabled(true);
        otp4Input.setEnabled(true);
        otp5Input.setEnabled(true);
        otp6Input.setEnabled(true);
        submitOtpButton.setClickable(true);

        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(60000 + 1000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                long sec = millisUntilFinished / 1000;
                resendText.setText(" 00:" + sec);
            }

            public void onFinish()
            {
                resendText.setText(" 00:00");
                resendButton.setText(getResources().getString(R.string.resend_otp));
                resendButton.setEnabled(true);
                setSubmitButtonColor("3");
            }
        }.start();
    }

    /**
     * Focus moves to the first box before the boxes are emptied. Each setText("") fires the
     * completeness watchers, which grey the submit button. The forward-focus watchers act only on
     * non-empty text, so focus stays on the first box.
     */
    public void clearOtpFields()
    {
        otp1Input.requestFocus();
        otp1Input.setText("");
        otp2Input.setText("");
        otp3Input.setText("");
        otp4Input.setText("");
        otp5Input.setText("");
        otp6Input.setText("");
    }

    /**
     * Links boxes 1 to 6 in order, and the sixth box gets no forward link. Each call stacks new
     * watchers on top of the existing ones.
     */
    public void linkAllOtpFields()
    {
        linkOtpFields(otp1Input, otp2Input);
        linkOtpFields(otp2Input, otp3Input);
        linkOtpFields(otp3Input, otp4Input);
        linkOtpFields(otp4Input, otp5Input);
        linkOtpFields(otp5Input, otp6Input);
    }

    /**
     * Only Play Services availability decides whether RegistrationIntentService starts; both flags
     * are passed along but not read here. It is called from init, from onResume, and whenever
     * pushToken is still null before a login post or after an OTP check.
     */
    public void registerPushToken(boolean isUpdate, boolean isRegister)
    {
        if (PlayServicesChecker.checkPlayServices(this))
        {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Dispatches on the request code. Codes 1001, 1008 and 1009 are handled inside the first try
     * and then return, as does any unknown code; only 1004 falls through to the profile parsing.
     * An exception not caught by an inner handler shows its message in a dialog and stops here.
     */
    @Override
    public void onResponse(String response, int i) {
        try {
            if (i == 1001) {

                // An empty body is ignored without a message; sendRequest has already dismissed
                // the progress dialog by this point.
                if (response.length() > 0) {
                    // Response from Service //
                    try {
                        JSONObject jobj = new JSONObject(response.trim());
                        response = jobj.getString("data");
                        response = CryptoUtils.decrypt(response);
                        JSONObject obj = new JSONObject(response);
                        // getString throws when "token" is missing, which lands in the
                        // JSONException handler and its dialog. An empty token leaves status blank
                        // and shows a message dialog with empty text.
                        authToken = obj.getString("token");

                        String status = "";
                        if (!authToken.equals("")) {
                            // The token is decoded locally as a JWT to read its UserId and
                            // UserType claims, and it is also stored in AppConstants.sessionToken.
                            com.auth0.android.jwt.JWT jwt = new com.auth0.android.jwt.JWT(authToken);
                            userId = jwt.getClaim("UserId").asString();
                            userType = jwt.getClaim("UserType").asString();
                            AppConstants.sessionToken = authToken;
                            status = "success";
                        }

                        if (status.equalsIgnoreCase("success")) {

                            new ListHolder();
                            new ArrayList<>();


                            AppConstants.loginType = getResources().getString(R.string.gcm_check_logintype);
                            // Only UserType "3" goes on to the profile fetch. Any other type stops
                            // here with no message, and the screen stays on the login step.
                            if (userType.equalsIgnoreCase("3")) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchDriverProfile();
                                    }
                                });
                            }

                        } else {


                            AppHelper.showHtmlMessageDialog(activity, "");

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppHelper.showHtmlMessageDialog(activity, e.getMessage());

                    }

                }

            } else if (i == 1008) {
                if (response.length() > 0) {
                    try {
                        JSONObject jobj = new JSONObject(response.trim());
                        response = jobj.getString("data");
                        response = CryptoUtils.decrypt(response);

                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("Status");
                        String message = obj.optString("Message");

                        // On success the login and OTP steps are hidden and the OTP image shows
                        // for 2000 ms. The delayed runnable then reveals the code boxes, disables
                        // both resend controls and starts the resend countdown. A resend also
                        // arrives here, so its countdown replaces the running one.
                        if (status.equals("true")) {
                            if (otpDialog != null) {
                                otpDialog.dismiss();
                            } else {
                                otpDialog = new SpotsDialog(this, R.style.CustomOTP);
                                otpDialog.dismiss();
                            }

                            if (loginLayout.getVisibility() == View.VISIBLE) {
                                loginLayout.setVisibility(View.GONE);
                            }

                            if (otpLayout.getVisibility() == View.VISIBLE) {
                                otpLayout.setVisibility(View.GONE);
                            }

                            otpImageLayout.setVisibility(View.VISIBLE);

                            // new Handler() binds to the current thread's looper, and Volley
                            // delivers replies on the main thread, so the runnable also runs
                            // there.
                            new Handler().postDelayed(new Runnable() {

                                public void run() {
                                    otpImageLayout.setVisibility(View.GONE);
                                    otpLayout.setVisibility(View.VISIBLE);
                                    otp1Input.requestFocus();
                                    resendText.setEnabled(false);
                                    resendButton.setEnabled(false);
                                    setSubmitButtonColor("4");
                                    resendText.setTextColor(getResources().getColor(R.color.dark_gray));
                                    startResendTimer();
                                }
                            }, 2000);

                        } else {

                            // A "false" Status inside a successful HTTP reply only shows a toast;
                            // the OTP step is not revealed.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (i == 1009) {
                if (response.length() > 0) {
                    try {
                        JSONObject jobj = new JSONObject(response.trim());
                        response = jobj.getString("data");
                        response = CryptoUtils.decrypt(response);
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("Status");
                        String message = obj.optString("Message");

                        // A verified code reveals the email/password step. A "false" Status only
                        // shows a toast and, unlike an HTTP error, does not count toward the
                        // lockout.
                        if (status.equals("true")) {
                            if (otpDialog != null) {
                                otpDialog.dismiss();
                            } else {
                                otpDialog = new SpotsDialog(this, R.style.CustomOTP);
                                otpDialog.dismiss();
                            }

                            showLoginLayout();
                        } else {

                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        // Retries push registration while no token is known, before the login post
                        // sends AppConstants.pushToken.
                        if (AppConstants.pushToken == null) {
                            registerPushToken(true, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (i != 1004) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showHtmlMessageDialog(activity, e.getMessage());
            return;
        }

        // Profile parsing for 1004. getString throws on any missing key, so every key read here,
        // including those whose values are discarded, must be present. Otherwise the catch shows
        // the error and leaves the driver on this screen without navigating.
        try {
            JSONObject jobj = new JSONObject(response.trim());
            response = jobj.getString("data");
            response = CryptoUtils.decrypt(response);

            JSONObject obj_profile = new JSONObject(response);

            firstName = obj_profile.getString("FirstName");
            lastName = obj_profile.getString("LastName");
            availability = obj_profile.getString("Availability");
            driverRating = obj_profile.getString("DriverRating");
            profilePic = obj_profile.getString("ProfilePic");
            picCreatedDate = obj_profile.getString("PicCreatedDate");
            currentRide = obj_profile.getString("CurrentRide");
            obj_profile.getString("Version");
            size = obj_profile.getString("Size");
            obj_profile.getString("Build");

            SharedPreferences.Editor editor = preferences.edit();

            // Names and IDs are stored encrypted with CryptoUtils. authTokenDriver,
            // randomStringDriver, userUniqueIdDriver and GCMID are stored as given.
            editor.putString("DRIVER_FNAME", CryptoUtils.encrypt(firstName));
            editor.putString("DRIVER_ID", CryptoUtils.encrypt(userId));
            editor.putString("DRIVER_LNAME", CryptoUtils.encrypt(lastName));

            // ProfilePic comes from getString, so it cannot be null here. An empty or malformed
            // URL throws inside the inner try, which only hides the progress dialog, and then
            // neither the image nor PicCreatedDate is stored.
            if (profilePic != null) {
                try {

                    // The picture is downloaded on the calling thread, and onCreate's permitAll
                    // StrictMode policy allows that network access. An undecodable image gives a
                    // null bitmap, so compress throws and the image is not stored. PNG ignores the
                    // quality value 50, so the image is kept lossless as encrypted Base64 text.
                    URL newurl = new URL(profilePic);

                    InputStream imageStream = newurl.openConnection().getInputStream();
                    try {
                        profileBitmap = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    profileBitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayBitmapStream);
                    byte[] b = byteArrayBitmapStream.toByteArray();
                    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                    editor.putString("profimages", CryptoUtils.encrypt("" + encodedImage));
                    editor.putString("PicCreatedDate", CryptoUtils.encrypt(picCreatedDate));

                    if (progressDialog != null) {
                        hideProgress();
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        hideProgress();
                    }
                }
            }

            editor.putString("availability", CryptoUtils.encrypt(availability));
            editor.putString("driverating", CryptoUtils.encrypt(driverRating));
            editor.putString("authTokenDriver", authToken);
            editor.putString("randomStringDriver", userId);
            editor.putString("userUniqueIdDriver", userId);
            // The key name comes from R.string.check_login, so any reader of this flag must use
            // the same resource.
            editor.putBoolean(getResources().getString(R.string.check_login), true);
            editor.putString("GCMID", AppConstants.pushToken);
            editor.putString("EMAIL", CryptoUtils.encrypt(email));
            // Credentials are read again from the fields at this point rather than reused from the
            // login post, then stored encrypted. An unchecked box writes only the false flag and
            // leaves any credentials saved earlier in place.
            if (rememberMeCheckBox.isChecked()) {
                readCredentials();
                editor.putBoolean("DRIVER_REMEMBER_ME", true);

                String encryptemail = CryptoUtils.encrypt(email);
                String encryptpassword = CryptoUtils.encrypt(password);

                editor.putString("DRIVER_LOGIN_ID", encryptemail);
                editor.putString("DRIVER_LOGIN_PASSWORD", encryptpassword);
            } else {
                editor.putBoolean("DRIVER_REMEMBER_ME", false);
            }
            // commit writes synchronously before the car fields below are read. The preferences
            // are therefore saved even if a later getString throws and navigation is skipped.
            editor.commit();
            obj_profile.getString("CarId");
            brand = obj_profile.getString("Brand");
            obj_profile.getString("Model");
            obj_profile.getString("Year");
            plateNumber = obj_profile.getString("PlateNumber");
            carTypeId = obj_profile.getString("CarTypeId");
            obj_profile.getString("UserId");
            carTypeName = obj_profile.getString("CarTypeName");
            // Payment type and ride status are required only while a ride is in progress.
            if (currentRide.equals("true")) {
                paymentType = obj_profile.getString("PaymentType");
                rideStatus = obj_profile.getString("RideStatus");
            }

            // userId here is the JWT claim from the login reply. The profile's own UserId is read
            // above only to require that it is present.
            openDriverHome(userId);

        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null) {
                hideProgress();
            }
            AppHelper.showHtmlMessageDialog(activity, e.getMessage());
        }

    }

    /**
     * Request code 200 is the consent prompt launched through SmsReceiver. Only an accepted prompt
     * with data fills the boxes, and a null SMS extra ends up in fillOtpFromSms's catch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null)
        {
            fillOtpFromSms(data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored whenever countDownTimer is set, including after a countdown has
        // finished, because the finish callbacks leave the field set.
        if (countDownTimer == null)
        {
            super.onBackPressed();
        }
    }

    /**
     * Saves the checkbox state as soon as it changes, whether or not a login succeeds. The profile
     * handler writes the same key again after login.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("DRIVER_REMEMBER_ME", isChecked);

        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Rejects an empty or short code before any request is sent. Because the trimmed boxes
            // are joined, five filled boxes give length 5 and the invalid-code error on the first
            // box.
            case R.id.btnSubmitOtp:

                String input1 = otp1Input.getText().toString().trim();
                String input2 = otp2Input.getText().toString().trim();
                String input3 = otp3Input.getText().toString().trim();
                String input4 = otp4Input.getText().toString().trim();
                String input5 = otp5Input.getText().toString().trim();
                String input6 = otp6Input.getText().toString().trim();
                String otp = input1 + input2 + input3 + input4 + input5 + input6;

                if (TextUtils.isEmpty(otp)) {
                    otp1Input.requestFocus();
                    otp1Input.setError(getResources().getString(R.string.er_cant_empty));
                } else {
                    if (otp.length() != 6) {
                        otp1Input.requestFocus();
                        otp1Input.setError(getResources().getString(R.string.invalid_code));
                    } else {
                        verifyOtp(mobileNumber, loginCode, otp);
                    }
                }
                break;


            case R.id.btn_login:

                AppHelper.setLanguageFromLocale();
                readCredentials();
                if (email.equalsIgnoreCase("") && password.equalsIgnoreCase("")) {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_empty));
                } else if (email.equalsIgnoreCase("")) {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_email));
                } else if (password.equalsIgnoreCase("")) {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_pswd));
                } else {
                    String emailCheck = emailField.getText().toString().replaceAll(" ", "");
                    boolean checkvalidEmail = isValidEmail(emailCheck);
                    if (checkvalidEmail) {
                        try {
                            if (!NetworkUtils.isNetworkConnected(this)) {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                            } else {
                                String url = AppConstants.loginUrl;
                                String deviceId = AppHelper.readAndroidId(activity);

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("Email", email);
                                params.put("Password", password);
                                params.put("UserType", "3");
                                // PhoneNo is the raw number from the intent, without the
                                // leading-zero stripping that OTP requests apply.
                                params.put("PhoneNo", mobileNumber);
                                params.put("PlatForm", "2");
                                params.put("DeviceToken", deviceId);
                                params.put("Language", AppConstants.language);


                                if (AppConstants.pushToken == null) {
                                    registerPushToken(true, true);
                                }
                                // The value posted is whatever AppConstants.pushToken holds right
                                // now, even if the registration just started has not set it yet.
                                params.put("PushToken", AppConstants.pushToken);

                                JSONObject jsonObject = new JSONObject(params);
                                String encData = CryptoUtils.encrypt(jsonObject.toString());

                                HashMap<String, String> params1 = new HashMap<>();
                                params1.put("data", encData);

                                sendRequest(params1, 1001, url, true, getResources().getString(R.string.loading));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_validemail));

                    }

                }
                break;

            case R.id.btn_register:

                if (NetworkUtils.isNetworkConnected(activity)) {

                    // English and other languages use different base URLs, and each is completed
                    // with the language code and a shared suffix.
                    if (AppConstants.language.equals("en")){

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.registerUrlEn + AppConstants.language + AppConstants.registerUrlSuffix));

                        startActivity(i);
                    }else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.registerUrlOther + AppConstants.language + AppConstants.registerUrlSuffix));

                        startActivity(i);
                    }


                } else {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_internet));

                }

                break;


            case R.id.btnback:

                // Cancels and clears the timer before finishing. btnback1 finishes without
                // touching it, and onDestroy cancels it in either case.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                finish();


                break;


            case R.id.btnback1:

                finish();

                break;

            case R.id.tvResendbtn:

                // Both resend controls empty the boxes, clear the error on the sixth box, grey the
                // submit button and request a new OTP. requestOtp strips leading zeros itself, and
                // a successful reply restarts the countdown through the 1008 path.
                clearOtpFields();
                otp6Input.setError(null);
                setSubmitButtonColor("2");
                String phoneNumber = loginCode + mobileNumber;
                requestOtp(mobileNumber, loginCode, "login");

                break;


            case R.id.tvResend:

                // The same steps as the resend button, so either control can trigger a new OTP
                // once it is enabled.
                clearOtpFields();
                otp6Input.setError(null);
                setSubmitButtonColor("2");
                String phoneNumber1 = loginCode + mobileNumber;
                requestOtp(mobileNumber, loginCode, "login");

                break;

            case R.id.txt_lostpaswd:

                if (NetworkUtils.isNetworkConnected(activity)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.forgotPasswordUrl + AppConstants.language + AppConstants.forgotPasswordSuffix));
                    startActivity(i);
                } else {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_internet));
                }

                break;
            case R.id.imgInfo:

                // Switches between plain and masked text by swapping the transformation method,
                // and the eye icon is updated to match the new state.
                if (passwordVisible) {
                    passwordVisible = false;
                    infoImage.setImageResource(R.drawable.eye_visible);
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    infoImage.setImageResource(R.drawable.eye_invisible);
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // activity and preferences must be set before init, which reads the remember-me flag and
        // passes activity to dialogs. init also sends the first OTP before the SMS consent
        // listener starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            // permitAll removes the thread checks for this thread, which is what lets the
            // synchronous profile-picture download run.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        activity = LoginActivity.this;
        preferences = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppConstants.loginType = getResources().getString(R.string.gcm_check_logintype);
        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Sent to DriverLoggedin as the "appupdate" extra, and left null if the package lookup
            // fails.
            appVersionName = packageInfo.versionName;
            int appVersion = packageInfo.versionCode; // Version Code
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        init();
        startSmsRetriever();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling here stops pending ticks from updating views after the activity is destroyed.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        // Home finishes the screen only when no timer is set. In every case the call still reaches
        // super.
        if (id == android.R.id.home && countDownTimer == null)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Push registration runs again on every resume, so a token missed earlier can still be
        // obtained.
        registerPushToken(true, true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        registerSmsReceiver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Each onStart registers a new receiver instance, so this unregister depends on the
        // matching registration in onStart.
        unregisterReceiver(smsReceiver);
    }

    // Fetching Driver Profile from Service //
    public void fetchDriverProfile() {

        // Sends only UserId. Code 1004 takes the token path in sendRequest, so the reply reaches
        // onResponse through SuccessListener.
        try {
            String url = AppConstants.profileUrl;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("UserId", userId);

            JSONObject jsonObject = new JSONObject(params);
            String encData = CryptoUtils.encrypt(jsonObject.toString());

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("data", encData);

            sendRequest(params1, 1004, url, true, getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the failure count, empties and disables all six boxes and the submit button, and
     * replaces any timer with a 121-second countdown. Each tick hides the resend controls and
     * shows minutes and seconds, so 95 seconds left shows 01:35. On finish the resend controls
     * reappear enabled. The boxes are re-enabled only when a new OTP reply runs startResendTimer.
     */
    public void startOtpLockout()
    {
        wrongOtpCount = 0;
        clearOtpFields();
        otp1Input.setEnabled(false);
        otp2Input.setEnabled(false);
        otp3Input.setEnabled(false);
        otp4Input.setEnabled(false);
        otp5Input.setEnabled(false);
        otp6Input.setEnabled(false);
        setSubmitButtonColor("2");
        submitOtpButton.setClickable(false);

        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(120000 + 1000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                resendText.setVisibility(View.GONE);
                resendButton.setVisibility(View.GONE);
                long sec = millisUntilFinished / 1000;
                tooManyAttemptsText.setText(getResources().getString(R.string.toomanyattempt) + String.format(" %02d:%02d ", sec / 60, sec % 60) + getResources().getString(R.string.secound));
            }

            public void onFinish()
            {
                resendText.setText("00:00");
                tooManyAttemptsText.setText("");

                resendText.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.VISIBLE);
                setSubmitButtonColor("3");
                resendButton.setText(getResources().getString(R.string.resend_otp));
                resendButton.setEnabled(true);
                resendText.setEnabled(true);
            }
        }.start();
    }
}
