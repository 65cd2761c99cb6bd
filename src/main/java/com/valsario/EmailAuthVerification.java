/*
 * Collects a six-character email code across six input boxes, checks it with the server, and can
 * ask the server to send a new code. init reads the extras (source, email, user id, name), wires
 * the buttons and attaches the text and key listeners. Every change in any box rebuilds otpCode
 * from all six, and once it is six characters long submitOtp runs. submitOtp and resendOtp both
 * encrypt their parameters as JSON and hand them to sendRequest under request codes 1001 and 1002,
 * and onResponse uses those codes to tell the replies apart. sendRequest first gets a token, and
 * OtpRequestCallback then posts the request. A confirmed code on 1001 opens BookingScreen or
 * MainActivity, depending on source.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthVerification extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * The six single-character boxes; read in order from 1 to 6 they spell the code.
     */
    EditText otpField1, otpField2, otpField3,
            otpField4,otpField5,otpField6;
    ImageView backButton;
    Button submitButton;
    ProgressDialog progressDialog;
    TextView descriptionView,cancelButton,resendButton;
    /**
     * Static so that OtpRequest can read the stored Authorization value without a reference to the
     * activity; init sets it, so it is null until an instance has run onCreate.
     */
    static SharedPreferences preferences;
    /**
     * Concatenation of the six trimmed box texts, rebuilt by every box watcher; it stays null
     * until the first edit, and submitOtp sends "" in that case.
     */
    String otpCode;
    /**
     * Each keeps its empty default unless the matching extra is present, so none of them becomes
     * null from a missing extra.
     */
    String source = "",userId = "",userName = "";

    // ************************ OTP ********************
    private String email = "";

    /**
     * Assigned to this activity by OtpRequestCallback.onToken just before each request is queued.
     */
    ResponseListener listener;


    /**
     * Must run after setContentView, because every view lookup here depends on the inflated
     * layout.
     */
    private void init(){
        // ******************** otp *****************************
        preferences   = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        backButton    =  findViewById(R.id.btnback2);
        cancelButton  = findViewById(R.id.cancel_action);
        descriptionView = findViewById(R.id.smsDesc);
        resendButton  = findViewById(R.id.tvResendbtn);
        submitButton  =  findViewById(R.id.btnSubmitOtp);
        otpField1     = findViewById(R.id.otp1);
        otpField2     = findViewById(R.id.otp2);
        otpField3     = findViewById(R.id.otp3);
        otpField4     = findViewById(R.id.otp4);
        otpField5     = findViewById(R.id.otp5);
        otpField6     = findViewById(R.id.otp6);

        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        if(getIntent().getStringExtra("from") != null)
        {
            source = getIntent().getStringExtra("from");
        }
        // email is only replaced when the extra exists, so it keeps "" when the extra is absent.
        if (getIntent().getStringExtra("CHANGE_EMAILID") != null) {
            email = getIntent().getStringExtra("CHANGE_EMAILID");
        }
        if (getIntent().getStringExtra("CHANGE_EMAIL") != null) {
            getIntent().getStringExtra("CHANGE_EMAIL");
        }
        if(getIntent().getStringExtra("ID") != null)
        {
            userId = getIntent().getStringExtra("ID");
        }
        if(getIntent().getStringExtra("NAME") != null)
        {
            userName = getIntent().getStringExtra("NAME");
        }
        // The address is appended to the prompt only when it is non-empty; otherwise the layout's
        // own text stays.
        if (email != null && !email.equals("")) {
            descriptionView.setText(getResources().getString(R.string.pls_confrm_email) + " " +email);
        }
        //**************** otp ************************
        attachOtpWatchers();
        setupFocusChain();
    }

/************************************ Check OTP ***********************************************/
    private void submitOtp(){
        try {
            String url = AppConstants.emailOtpUrl;
            HashMap<String, String> params = new HashMap<>();
            params.put("Email", email);
            params.put("otp",otpCode != null ? otpCode : "");
            params.put("UserType", "2");
            params.put("PlatForm","2");
            params.put("UserId",userId);
            params.put("Language",AppConstants.language);
            // The whole parameter map is serialized to JSON, encrypted, and sent as one form field
            // named "data"; onResponse decodes replies the same way in reverse.
            String encrypt  = CryptoUtils.encrypt(new JSONObject(params).toString());
            HashMap<String, String> data = new HashMap<>();
            data.put("data",encrypt);
            sendRequest(data,1001,url,true,getResources().getString(R.string.loading));

        } catch (Exception e) {
            // Any failure, such as in encryption, is only printed: nothing is sent and the user
            // sees no message.
            e.printStackTrace();
        }

    }
    /************************************ RESEND OTP ***********************************************/
    private void resendOtp(String emailotp){
        try {
            String url = AppConstants.emailOtpUrl;
            String  deviceID = AppHelper.readAndroidId(EmailAuthVerification.this);
            HashMap<String, String> params = new HashMap<>();
            params.put("Email", emailotp);
            params.put("UserId",userId);
            params.put("deviceID",deviceID);
            params.put("UserType", "2");
            params.put("PlatForm","2");
            params.put("Language",AppConstants.language);
            String encrypt  = CryptoUtils.encrypt(new JSONObject(params).toString());
            HashMap<String, String> data = new HashMap<>();
            data.put("data",encrypt);
            sendRequest(data,1002,url,true,getResources().getString(R.string.loading));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth_verification);
        init();

    }
    public void attachOtpWatchers(){

        // Puts focus on the first box and forces the soft keyboard open so the user can type
        // straight away.
        otpField1.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        setupFocusChain();
        otpField1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means a space counts as empty; boxes "4","7","1","0","9","2" give
                // "471092", length 6, which submits. All six watchers do the same thing, so
                // editing any box while all six are filled submits again.
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();
                if(otpCode.length() ==6){

                submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();

                if(otpCode.length() ==6){

                    submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpField3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();

                if(otpCode.length() ==6){
                    submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpField4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();

                if(otpCode.length() ==6){
                    submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpField5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();

                if(otpCode.length() ==6){
                    submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpField6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpCode = otpField1.getText().toString().trim()+ otpField2.getText().toString().trim()+ otpField3.getText().toString().trim()+ otpField4.getText().toString().trim()+
                        otpField5.getText().toString().trim()+ otpField6.getText().toString().trim();

                if(otpCode.length() ==6){

                    submitOtp();

                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Delete on an already empty box moves focus back one box; the first box has no such
        // listener because nothing comes before it.
        otpField6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(otpField6.getText().toString().length()==0) {
                        otpField5.requestFocus();
                        setupFocusChain();
                    }
                }
                // Returning false lets the key event carry on to the box's normal handling, so the
                // deletion itself still happens.
                return false;
            }
        });
        otpField5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(otpField5.getText().toString().length()==0) {
                        otpField4.requestFocus();
                        setupFocusChain();
                    }
                }
                return false;
            }
        });
        otpField4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(otpField4.getText().toString().length()==0) {
                        otpField3.requestFocus();
                        setupFocusChain();
                    }
                }
                return false;
            }
        });
        otpField3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(otpField3.getText().toString().length()==0) {
                        otpField2.requestFocus();
                        setupFocusChain();
                    }
                }
                return false;
            }
        });
        otpField2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(otpField2.getText().toString().length()==0) {
                        otpField1.requestFocus();
                        setupFocusChain();
                    }
                }
                return false;
            }
        });
    }
    /**
     * Links each box to the next one, five links in all; the sixth box has no successor, so focus
     * stays on it after the last character.
     */
    public void setupFocusChain() {
        chainFocus(otpField1, otpField2);
        chainFocus(otpField2, otpField3);
        chainFocus(otpField3, otpField4);
        chainFocus(otpField4, otpField5);
        chainFocus(otpField5, otpField6);
    }

    /**
     * As soon as current holds any character, focus jumps to next and its cursor is made visible.
     */
    private void chainFocus(final EditText current, final EditText next) {
        current.addTextChangedListener( new TextWatcher( ) {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check keeps a deletion that empties a box from moving focus forward.
                if (current.getText().toString().length() > 0){
                    current.clearFocus();
                    next.requestFocus();
                    next.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * jsonValue becomes the POST form body through OtpRequestCallback.params and
     * OtpRequest.getParams; show and message control the progress dialog built once the token
     * arrives.
     */
    private void sendRequest(final HashMap<String,String> jsonValue, final int requestCode, final String url, final boolean show, String message){

        if (NetworkUtils.isNetworkConnected(EmailAuthVerification.this)) {
            OtpRequestCallback tokenCallback = new OtpRequestCallback(EmailAuthVerification.this,show,message,url,requestCode,jsonValue);
            // The token task gets the stored Authorization value, or "" if none was saved, and
            // reports back through tokenCallback.
            new TokenGenerationActivity(tokenCallback).executeTokenTask(preferences.getString("Authorization",""));
        }else {
            // When offline, only a toast appears and nothing is queued or retried.
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * progressDialog exists only after OtpRequestCallback.onToken has created it with showDialog
     * set; the isShowing check keeps it from being shown twice.
     */
    final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        /*************************Email OTP***************************/
        if (requestCode == 1001){
            // The reply is an outer JSON object whose "data" string decrypts to JSON holding
            // "Status" and "Message"; Status is compared as the text "true".
            try {
            if(response.length() > 0){
                JSONObject responseObj   = new JSONObject(response.trim());
                String jsonValue = responseObj.getString("data");
                String data = CryptoUtils.decrypt(jsonValue);
                JSONObject loginObj = new JSONObject(data);
                String Status       = loginObj.getString("Status");
                String Errors       = loginObj.getString("Message");
                if(Status.equals("true")) {
                    Intent mainIntent;
                    // These three source values lead to BookingScreen with empty place ids; any
                    // other value, including the default "", leads to MainActivity with the user
                    // id and name.
                    if(source.equals("home")|| source.equals("booking") || source.equals("bookingRegister")){
                      mainIntent = new Intent(EmailAuthVerification.this, BookingScreen.class);
                        mainIntent.putExtra("from", source);
                        mainIntent.putExtra("dropplaceid","");
                        mainIntent.putExtra("pickplaceid","");
                    }else{
                         mainIntent = new Intent(EmailAuthVerification.this, MainActivity.class);
                        mainIntent.putExtra("ID", userId);
                        mainIntent.putExtra("NAME", userName);
                        mainIntent.putExtra("FROM", "LOGIN");
                    }
                    // CLEAR_TOP with NEW_TASK, followed by finishAffinity, closes this screen and
                    // the activities below it in the same affinity, so back does not return to the
                    // code screen.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "finished_activity" broadcast goes out before the next screen starts.
                    sendBroadcast(new Intent("finished_activity"));
                    startActivity(mainIntent);
                    androidx.core.app.ActivityCompat.finishAffinity(EmailAuthVerification.this);
                }else{
                    Toast.makeText(getApplicationContext(), Errors,Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        /************************************** RESEND EMAIL OTP *********************************/
        else if (requestCode == 1002) {
            // The server Message is shown whether Status is true or not; an empty response shows
            // nothing.
            if(response.length() > 0){
                try {
                    JSONObject responseObj   = new JSONObject(response.trim());
                    String jsonValue = responseObj.getString("data");
                    String data = CryptoUtils.decrypt(jsonValue);
                    JSONObject loginObj = new JSONObject(data);
                    String Status       = loginObj.getString("Status");
                    String Errors       = loginObj.getString("Message");
                    if(Status.equals("true")) {
                        Toast.makeText(getApplicationContext(), Errors,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), Errors,Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException err){
                    err.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmitOtp:
                submitOtp();
                break;
            case R.id.tvResendbtn:

                resendOtp(email);

                break;
            // Back and cancel both close the screen without sending anything.
            case R.id.btnback2:
            case R.id.cancel_action:
                finish();
                break;
        }
    }
}
