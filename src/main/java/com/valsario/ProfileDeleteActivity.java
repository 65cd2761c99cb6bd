/*
 * Lets a rider choose a reason and delete their profile. The radio group records the chosen
 * reason, and the submit button validates it and asks for confirmation. deleteProfile then builds
 * a JSON payload, encrypts it under "data" and passes it to sendAuthenticatedRequest, which
 * obtains a token before a DeleteTokenHandler queues the POST. The result returns to onResponse
 * with request code 1001. On success the stored preferences are cleared, Firebase is signed out
 * and the app restarts at the splash screen.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ErrorDialog;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileDeleteActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, ResponseListener {

    RadioGroup radioGroup;
    RadioButton rdReason1;
    RadioButton rdReason2;
    RadioButton rdReason3;
    RadioButton rdReason4;
    RadioButton rdOther;
    EditText edtReason;
    Button btnSubmit;
    Button btnCancel;

    ActionBar actionBar;

    /**
     * Created by DeleteTokenHandler.onToken only when progress is requested. showProgress and
     * hideProgress both assume it has been set.
     */
    ProgressDialog progressDialog;
    /**
     * The handler assigns this activity here just before the request is queued, and
     * DeleteResponseListener forwards through it.
     */
    ResponseListener responseListener;

    SharedPreferences prefs;
    /**
     * selectedReason holds the label of the checked radio button, so an empty value means no
     * button is checked yet. otherReasonText is filled only for the "other" choice.
     */
    String selectedReason = "", otherReasonText = "";
    /**
     * userId is decrypted from preferences in onCreate and is sent as both UserId and UpdatedBy.
     */
    String userId = "", uniqueId, deviceToken;

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout. It
     * replaces the action bar title with a centred custom view and registers this activity as the
     * listener for the radio group and both buttons.
     */
    public void init() {
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout mCustomView = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        TextView mTitleTextView =  mCustomView.findViewById(R.id.textView);
        mTitleTextView.setText(getResources().getString(R.string.delete_user_profile));
        mTitleTextView.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        actionBar.setCustomView(mCustomView, param);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        rdReason1 = findViewById(R.id.rd1);
        rdReason2 = findViewById(R.id.rd2);
        rdReason3 = findViewById(R.id.rd3);
        rdReason4 = findViewById(R.id.rd4);
        rdOther = findViewById(R.id.rd5);
        edtReason = findViewById(R.id.edtReason);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Only request code 1001, the deletion call, is handled, and an empty body shows nothing. The
     * body is expected as {"data": cipher}. After decryption, Status is compared
     * case-insensitively, so "True" and "true" both take the success path. "false" shows an
     * ErrorDialog, and any other value shows the message as HTML.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        String message, status, result;
        if (requestCode == 1001) {
            try {
                if(response.length() > 0) {
                    try {
                        JSONObject encryptedData = new JSONObject(response);
                        result = encryptedData.getString("data");
                        String decrypt = CryptoUtils.decrypt(result);
                        JSONObject responseObject = new JSONObject(decrypt);
                        status = responseObject.getString("Status");
                        message = responseObject.optString("Message");
                        // The dialog cannot be cancelled by back or outside taps. Tapping OK wipes
                        // every stored preference, including the Authorization value. It then
                        // signs out of Firebase, closes the task's activities and starts the
                        // splash screen.
                        if (status.equalsIgnoreCase("true")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileDeleteActivity.this);
                            alertDialog.setMessage(message).setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.clear();
                                    editor.commit();
                                    FirebaseAuth.getInstance().signOut();
                                    // The platform has had finishAffinity since API 16, and older
                                    // devices go through the compat helper.
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        finishAffinity();
                                    } else {
                                        ActivityCompat.finishAffinity(ProfileDeleteActivity.this);
                                    }
                                    Intent intent = new Intent(ProfileDeleteActivity.this, SplashScreenActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }).setCancelable(false);
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                            // These lookups work only after show(), because that is when the
                            // dialog's views are created.
                            TextView messageText = alert.findViewById(android.R.id.message);
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                            messageText.setTypeface(typeface);
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            Button positiveBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams positiveButtonLL = (android.widget.LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
                            positiveButtonLL.weight = 10;
                            positiveBtn.setLayoutParams(positiveButtonLL);
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                        } else if (status.equalsIgnoreCase("false")) {
                            new ErrorDialog(getApplicationContext(), ProfileDeleteActivity.this, message);
                        } else {
                            AppHelper.showHtmlMessageDialog(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showHtmlMessageDialog(this, getResources().getString(R.string.plasetry));
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rd1) {
            selectedReason = rdReason1.getText().toString();
            otherReasonText = "";
            edtReason.setVisibility(View.GONE);
        } else if (i == R.id.rd2) {
            selectedReason = rdReason2.getText().toString();
            otherReasonText = "";
            edtReason.setVisibility(View.GONE);
        } else if (i == R.id.rd3) {
            selectedReason = rdReason3.getText().toString();
            otherReasonText = "";
            edtReason.setVisibility(View.GONE);
        } else if (i == R.id.rd4) {
            selectedReason = rdReason4.getText().toString();
            otherReasonText = "";
            edtReason.setVisibility(View.GONE);
        } else if (i == R.id.rd5) {
            selectedReason = rdOther.getText().toString();
            otherReasonText = edtReason.getText().toString();
            edtReason.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Submit checks run in order. A reason must be chosen, and "other" also needs text that is
        // non-blank after trimming. For example, choosing "other" and typing only spaces shows the
        // reason_write prompt. The network is checked before confirmation is asked.
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSubmit:
                if (!cz.msebera.android.httpclient.util.TextUtils.isEmpty(selectedReason)) {
                    if (selectedReason.equalsIgnoreCase(rdOther.getText().toString()) && cz.msebera.android.httpclient.util.TextUtils.isEmpty(edtReason.getText().toString().trim())) {
                        AppHelper.showHtmlMessageDialog(this, getResources().getString(R.string.reason_write));
                    } else {
                        if (NetworkUtils.isNetworkConnected(this)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileDeleteActivity.this);
                            // The neutral button carries the confirm label and starts the
                            // deletion. The positive button carries the cancel label and only
                            // closes the dialog.
                            alertDialog.setMessage(getResources().getString(R.string.delete_user_profile_msg)).setNeutralButton(getResources().getString(R.string.head_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    deleteProfile();
                                }
                            }).setCancelable(false).setPositiveButton(getResources().getString(R.string.head_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            // Button and message styling must come after show(), when the dialog's
                            // views exist.
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                            TextView messageText = alert.findViewById(android.R.id.message);
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                            messageText.setTypeface(typeface);
                            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    AppHelper.showHtmlMessageDialog(this, getResources().getString(R.string.reason_msg));
                }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_delete);

        this.prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        userId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
        // applicationHeader is static state that DeleteProfileRequest.getHeaders reads later, so
        // it is set here before submit can run.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(userId);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the only case, so the missing break has no effect, and super still runs
            // afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the payload from the activity's current state. It sends it with request code 1001,
     * which onResponse checks for, and with a progress dialog showing the loading text.
     */
    public void deleteProfile() {
        // The free-text reason is only sent when "other" is the chosen reason
        if (selectedReason.equalsIgnoreCase(rdOther.getText().toString())) {
            otherReasonText = edtReason.getText().toString();
        }
        String deleteUserProfileUrl = AppConstants.deleteProfileUrl;
        // For a preset reason, otherReasonText is "". For example, choosing the second button
        // sends that button's label as Reason and an empty string as other_text.
        HashMap<String, String> selfie = new HashMap<>();
        selfie.put("UserId", userId);
        selfie.put("UpdatedBy", userId);
        selfie.put("Reason", this.selectedReason);
        selfie.put("other_text", this.otherReasonText);
        selfie.put("Language", AppConstants.language);
        selfie.put("plateform", "android");
        selfie.put("environment", AppConstants.environment);
        selfie.put("u_unique_id", this.deviceToken);
        selfie.put("user_type", "rider");
        // The request body is sent encrypted under the "data" key
        JSONObject json = new JSONObject(selfie);
        String encrypt = CryptoUtils.encrypt(json.toString());
        HashMap<String,String> finalObj = new HashMap<>();
        finalObj.put("data",encrypt);
        sendAuthenticatedRequest(finalObj, 1001, deleteUserProfileUrl, true,
                getResources().getString(R.string.loading), this.uniqueId);
    }

    /**
     * The network is checked again at send time. When connected, a token is generated from the
     * stored Authorization value. The handler's onToken then sends the request, or its onError
     * toasts the failure.
     */
    private void sendAuthenticatedRequest(final HashMap<String,String> params, final int requestCode, final String url,
                                          final boolean showProgress, final String message, String uniqueId) {
        if (NetworkUtils.isNetworkConnected(ProfileDeleteActivity.this)) {
            TokenCallback handler = new DeleteTokenHandler(this,showProgress,message,url,requestCode,params,uniqueId);
            new TokenGenerationActivity(handler).executeTokenTask(prefs.getString("Authorization", ""));
        } else
            Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
    }

    /**
     * Relies on the handler having created progressDialog. The isShowing check stops repeated
     * calls from showing it twice.
     */
    final void showProgress(){
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }

    /**
     * Both listeners call this only when showProgress was true, which is the same condition under
     * which the handler creates the dialog.
     */
    final void hideProgress(){
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }
}
