/*
 * Settings screen for a logged-in driver: it shows the app version, stores a 12- or 24-hour time
 * format in shared preferences, opens the profile, returns to DriverLoggedin and deletes the
 * account. Deletion runs confirmDeleteUser, then requestDeleteUser, which encrypts a JSON body,
 * then sendRequest, which shows a loader and fetches a token through TokenGenerationActivity with
 * a TokenFetchCallback. That callback posts a DeleteUserRequest, and the reply comes back to
 * onResponse under request code 1008. The static sharedPrefs and AppConstants.applicationHeader
 * are both set in onCreate and read by DeleteUserRequest, so onCreate must run before any request.
 */
package com.valsario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Driver_Setting_Activity extends AppCompatActivity implements ResponseListener
{
    ActionBar actionBar;
    TextView actionBarTitle,versionInfoText;
    LinearLayout profileLayout,deleteUserLayout;
    String driverId,versionName,versionLabel;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RadioGroup timeFormatGroup;
    RadioButton rd12Hours,rd24Hours;
    String timeFormat ="";
    int versionCode;
    PackageInfo packageInfo;
    ProgressDialog progressDialog;
    ResponseListener responseListener;
    /**
     * Static so that DeleteUserRequest and clearPreferences can read it without an instance; it
     * stays null until some instance's onCreate assigns it.
     */
    static SharedPreferences sharedPrefs;
    ImageView refreshButton;

    /**
     * Only closes this screen, whereas the close icon and the refresh button restart
     * DriverLoggedin as a new task.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Removes every key in the app preferences file, including the stored driver id, auth token
     * and time format, and commit writes synchronously. Throws if called before any onCreate has
     * set sharedPrefs.
     */
    public static void clearPreferences()
    {

        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Shows the loader created in sendRequest; any exception, including one from a null
     * progressDialog, is ignored and the request goes ahead without a loader.
     */
    private void showProgress() {
        try {
            if (!progressDialog.isShowing()){
                progressDialog.show();
            }

        }catch (Exception e){

        }
    }

    /**
     * Needs the content view set first, since it looks up the toolbar and refresh button in it.
     * Replaces the action bar title with a centered, bold, upper-case custom view and shows the
     * close icon as the home button.
     */
    private void init() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout mCustomView = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        actionBarTitle = (TextView) mCustomView.findViewById(R.id.textView);
        actionBarTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        actionBarTitle.setTypeface(null, Typeface.BOLD);
        actionBarTitle.setAllCaps(true);
        actionBarTitle.setTextSize(13);
        String header = "<b>"+getResources().getString(R.string.title_profile)+"</b>";
        actionBarTitle.setText(Html.fromHtml(header));
        ActionBar.LayoutParams layParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(mCustomView, layParams);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        refreshButton = (ImageView) findViewById(R.id.btn_refresh_assets);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same intent as the home button in onOptionsItemSelected: CLEAR_TASK with
                // NEW_TASK empties the current task, so DriverLoggedin becomes its only activity,
                // and it receives the driver id and FROM set to ORDER_DETAIL.
                Intent i = new Intent(Driver_Setting_Activity.this, DriverLoggedin.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("DRIVER_ID",driverId);
                i.putExtra("FROM", "ORDER_DETAIL");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_setting_activity);
        // Mode 0 is MODE_PRIVATE, and both fields read the same file. The static one must be set
        // here because DeleteUserRequest and clearPreferences use it.
        sharedPrefs = getSharedPreferences(
                AppConstants.prefsName, 0);
        prefs = getSharedPreferences(
                AppConstants.prefsName, 0);
        deleteUserLayout = (LinearLayout) findViewById(R.id.lyDeleteUser);
        profileLayout = (LinearLayout) findViewById(R.id.ViewProfile);
        timeFormatGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rd24Hours = (RadioButton) findViewById(R.id.rd_24_hours);
        rd12Hours = (RadioButton) findViewById(R.id.rd_12_hours);
        versionInfoText = (TextView) findViewById(R.id.tv_ver_info);

        try {
            // For versionName 2.3 and versionCode 45 the text becomes "Ver 2.3 (45)."; if the
            // lookup throws, the stack trace is printed and the text keeps its layout value.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            versionLabel = versionName +" ("+versionCode+").";
            versionInfoText.setText("Ver "+versionLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String from = intent.getStringExtra("FROM");
        if(intent!=null)
        {
            // An id passed in the intent takes precedence over the stored one.
            driverId = intent.getStringExtra("DRIVER_ID");
        }
        if(driverId==null )
        {
            // The stored id is encrypted. A missing key passes an empty string to
            // decrypt.
            driverId = CryptoUtils.decrypt(sharedPrefs.getString("DRIVER_ID",""));
        }

        // AppConstants.applicationHeader is static and DeleteUserRequest sends it as the
        // Application header, so it is rebuilt from this driver id before any request can be made.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
        init();
        deleteUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteUser();
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen opens only when online; otherwise a toast shows the
                // no-internet string.
                if (NetworkUtils.isNetworkConnected(Driver_Setting_Activity.this)) {
                    Intent i = new Intent(Driver_Setting_Activity.this,
                            DriverProfile.class);
                    i.putExtra("DRIVER_ID",driverId);
                    startActivity(i);

                } else {
                    Toast.makeText(Driver_Setting_Activity.this, Driver_Setting_Activity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Restores the saved format before the listener below is attached, so these setChecked
        // calls trigger no toast and no extra save. Stored values are "12" or "24", matched
        // ignoring case and rewritten as such; any other non-empty value checks neither button.
        timeFormat = prefs.getString("time_format","");
        if (!timeFormat.equalsIgnoreCase("")) {
            if (timeFormat.equalsIgnoreCase("12")) {
                rd12Hours.setChecked(true);
                rd24Hours.setChecked(false);
                prefsEditor = prefs.edit();
                prefsEditor.putString("time_format", "12").commit();
            } else if (timeFormat.equalsIgnoreCase("24")) {
                rd12Hours.setChecked(false);
                rd24Hours.setChecked(true);
                prefsEditor = prefs.edit();
                prefsEditor.putString("time_format", "24").commit();

            }


        } else {
            // With no saved value, 24-hour is shown by default but nothing is written, so the key
            // stays empty until the driver picks one.
            rd24Hours.setChecked(true);
        }

        // Each change saves the picked format and toasts a confirmation only while the network is
        // connected; offline, only the no-internet toast appears and the preference keeps its old
        // value.
        timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rd_12_hours:
                        if (NetworkUtils.isNetworkConnected(Driver_Setting_Activity.this)) {
                            rd12Hours.setChecked(true);
                            rd24Hours.setChecked(false);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("time_format", "12").commit();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.tost_12_hour), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Driver_Setting_Activity.this, Driver_Setting_Activity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        }


                        break;

                    case R.id.rd_24_hours:
                        if (NetworkUtils.isNetworkConnected(Driver_Setting_Activity.this)) {
                            rd12Hours.setChecked(false);
                            rd24Hours.setChecked(true);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("time_format", "24").commit();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.tost_24_hour), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Driver_Setting_Activity.this, Driver_Setting_Activity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        });


    }


    /**
     * Cancels a loader that is still showing, so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog!=null){
            if (progressDialog.isShowing()){
                progressDialog.cancel();
            }
        }
    }

    /**
     * The close icon restarts DriverLoggedin exactly as the refresh button does; the result still
     * comes from the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, DriverLoggedin.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("DRIVER_ID",driverId);
                i.putExtra("FROM", "ORDER_DETAIL");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();


    }

    /**
     * For driver id 42, builds a body with UserId 42, Reason driver, UpdatedBy 42, plus language,
     * platform android and environment. It serialises the body as JSON, encrypts it and sends it
     * as the single form field data under request code 1008, which onResponse matches.
     */
    public void requestDeleteUser() {

        String getProfRequestURL = AppConstants.deleteProfileUrl;
        Map<String,String> body = new HashMap<String,String>();

        body.put("UserId",driverId);
        body.put("Reason","driver");
        body.put("UpdatedBy",driverId);
        body.put("Language", AppConstants.language);
        body.put("plateform","android");
        body.put("environment",AppConstants.environment);
        String bodyContent = new JSONObject(body).toString();
        String encryptedBody = CryptoUtils.encrypt(bodyContent);
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("data",encryptedBody);

        sendRequest(params, 1008,getProfRequestURL,true,getResources().getString(R.string.loading));

    }


    /**
     * Shows a non-cancelable loader if asked. When online, it fetches a token using the stored
     * driver auth token; TokenFetchCallback posts the request once the token arrives and dismisses
     * the loader on a token error. Offline, the loader is dismissed and a toast is shown. The
     * return value is always null.
     */
    private String sendRequest(final HashMap<String,String> params, final int requestCode,final String sendServer,final boolean isShowLoader,final String message) {


        if (isShowLoader) {
                // Each call creates a new dialog and overwrites the field, so dismissProgress and
                // onDestroy act only on the latest one.
                progressDialog = new ProgressDialog(Driver_Setting_Activity.this);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                showProgress();
        }

        if(NetworkUtils.isNetworkConnected(Driver_Setting_Activity.this)) {
            new TokenGenerationActivity(new TokenFetchCallback(this, sendServer, isShowLoader, requestCode, params))
                    .executeTokenTask(sharedPrefs.getString("authTokenDriver",""));

        }
        else {

            if (isShowLoader) {
                dismissProgress();
            }
            Toast.makeText( getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();

        }
        return null;
    }

    /**
     * Package-private so that TokenFetchCallback can close the loader after a token error;
     * exceptions, including one from a null progressDialog, are ignored.
     */
    final void dismissProgress() {
        try{
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }

        }
        catch (Exception e){

        }
    }

    /**
     * Only request code 1008 is handled, and an empty response is ignored. The reply is a JSON
     * object whose data field decrypts to JSON with Status and Message; a Status of "true", in any
     * letter case, counts as success.
     */
    @Override
    public void onResponse(String response,int requestCode) {
        // Any exception outside the inner parse block, such as one from a null response, is caught
        // below and dropped without a message.
        try {
            if (requestCode == 1008) {
                if (response.length() > 0) {

                    try {
                        String decryptedData, status,message;
                        JSONObject dataObj = null;
                        dataObj = new JSONObject(response);
                        decryptedData = CryptoUtils.decrypt(dataObj.getString("data"));
                        final JSONObject jsonObj = new JSONObject(decryptedData);
                        { status = jsonObj.getString("Status");
                            message =   jsonObj.getString("Message");
                            if(status.equalsIgnoreCase("true"))
                            {
                                // The success dialog cannot be cancelled; its OK button opens
                                // LoginRegisterActivity with CLEAR_TOP and finishes this screen.
                                Dialog alertDialog = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).setCancelable(false)
                                        .create();
                                ((AlertDialog) alertDialog).show();

                                // The buttons are styled after show() because
                                // AlertDialog.getButton returns null until the dialog is shown.
                                Button yesButton = ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)yesButton.getLayoutParams();
                                layoutParams.weight = 10;
                                yesButton.setLayoutParams(layoutParams);
                                ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                                ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

                            }else
                            {
                                // On failure, the server message is shown as HTML.
                                AppHelper.showHtmlMessageDialog(this, message);

                            }
                        }
                    } catch (Exception e) {
                        // A missing field, bad JSON or failed decryption ends up here, and the
                        // exception message is shown to the driver.
                        e.printStackTrace();
                        AppHelper.showHtmlMessageDialog(Driver_Setting_Activity.this, e.getMessage());

                    }
                }
            }



        }catch (Exception e){

        }

    }

    /**
     * Asks for confirmation only when online. The labels are swapped relative to the dialog roles:
     * the negative button carries the yes text and starts requestDeleteUser, while the positive
     * button carries the no text and only dismisses.
     */
    public void confirmDeleteUser() {
        if(NetworkUtils.isNetworkConnected(this)) {

            // Add the buttons
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(getResources().getString(R.string.delete_user_profile_msg1));
            builder1.setNegativeButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    requestDeleteUser();

                    }
            });
            builder1.setPositiveButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            builder1.setCancelable(false);
            // Create the AlertDialog
            AlertDialog alert11 = builder1.create();
            // The message view and buttons exist only once the dialog is shown, so the font and
            // button styling come after show().
            alert11.show();
            ((TextView)alert11.findViewById(android.R.id.message)).setTypeface(Typeface.createFromAsset(getAssets(),"font/helvetica.ttf"));
            Button btnPositive = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);

            // The positive button's params object, with weight set to 10, is applied to both
            // buttons. The yes button is then aligned left and the no button right.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);

            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.RIGHT);
            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        }
        else
        {
            Toast.makeText(this,getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
        }
    }
}
