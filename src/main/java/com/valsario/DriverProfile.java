/*
 * Shows the driver's profile and lets the first and last name be edited and sent to the server.
 * onCreate resolves the driver id from the intent or the encrypted preferences and sets the
 * Application header value. init then builds the action bar, binds views and calls loadProfile.
 * Loading and saving both encrypt a JSON body into one data parameter and go through sendRequest,
 * which obtains a token through TokenGenerationActivity; ProfileTokenListener then posts the
 * request, and the reply comes back to onResponse tagged 1011 for a load or 1002 for a save. The
 * editing flag and the menu items switch between view and edit modes, and back or up while editing
 * restores the last accepted values.
 */
package com.valsario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DriverProfile class displays all the driver profile info and allows to edit the information.
 */

public class DriverProfile extends AppCompatActivity implements ResponseListener
{
    SharedPreferences prefs;
    /**
     * Filled in onCreate; an intent extra takes priority over the stored encrypted id.
     */
    public String driverId = "";
    EditText lastNameEditText, mobileEditText, emailEditText, nameEditText, countryCodeEditText;
    ProgressBar progressBar;
    CircleImageView profileImage;
    ImageView profilePickView;
    ActionBar actionBar;
    /**
     * ProfileTokenListener.onToken sets this to the activity itself before each request, and
     * ProfileResponseListener delivers replies through it.
     */
    ResponseListener profileListener;
    TokenCallback tokenCallback;
    Menu menu;
    /**
     * True from tapping edit until a valid done or a cancel through back or up; it decides whether
     * back cancels editing or closes the screen.
     */
    boolean editing = false;
    /**
     * These hold the last values accepted from the server or from validateInputs. Back and up
     * restore the fields from them, and title, status and userType are sent back unchanged by
     * saveProfile.
     */
    String firstName = "", email = "", phone = "", dialCode = "", status = "", lastName = "", title = "", userType = "";
    String serverUrl, serverToken;
    /**
     * Created only by sendRequest when isReq is true; the show and hide helpers dereference it, so
     * they may only run after such a request has been made.
     */
    ProgressDialog progressDialog;
    Activity activity;
    //region progress dialog
    private void showProgressDialog()
    {
        // Show progress dialog
        if (!progressDialog.isShowing()) {
            // The guard keeps a second call from showing the same dialog again.
            progressDialog.show();
        }
    }

    final void hideProgressDialog()
    {
        // Hide progress dialog
        if (progressDialog.isShowing()) {
            // Dismissing only while showing means a repeated hide does nothing.
            progressDialog.dismiss();
        }
    }
    //endregion

    //region private
    private void sendRequest(HashMap<String, String> params, int method, String url, boolean isReq, String message)
    {
        //show progress dialog depending upon request
        //as when retrieving profile we dont require progress dialog
        if (isReq) {
            // Each request with isReq true gets a fresh dialog that cannot be cancelled, so it
            // stays up until a listener hides it; loads pass false and rely on the progress bar
            // instead.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            showProgressDialog();
        }
        // Connectivity is checked before token generation; when offline no request is queued and
        // only a toast appears.
        if (NetworkUtils.isNetworkConnected(this)) {
            // The listener carries the url, method code, params and dialog flag through token
            // generation to the Volley request.
            ProfileTokenListener tk = new ProfileTokenListener(this, url, isReq, method, params);
            TokenGenerationActivity tactivity = new TokenGenerationActivity(tk);
            // The stored driver auth token is passed in, and the resulting token reaches
            // ProfileTokenListener.onToken.
            tactivity.executeTokenTask(prefs.getString("authTokenDriver", ""));
        } else {
            //if no internet need to hide progress dialog
            if (isReq) {
                hideProgressDialog();
            }
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region bind views
    public void bindViews()
    {
        //Bind all the views
        progressBar = findViewById(R.id.user_profile_progress);
        profileImage = findViewById(R.id.user_profile_pic);
        profilePickView = findViewById(R.id.pick_profile);
        nameEditText = findViewById(R.id.user_name_editText);
        lastNameEditText = findViewById(R.id.user_lname_editText);
        emailEditText = findViewById(R.id.user_email_editText);
        mobileEditText = findViewById(R.id.user_mobile_editText);
        countryCodeEditText = findViewById(R.id.editTextCountryCode);
    }
    //endregion

    //region fill fields with available and successful response values
    public void fillFields()
    {
        try {
            // Writes the cached values into the views; email and phone are refreshed too, even
            // though editing never enables them.
            nameEditText.setText(firstName);
            lastNameEditText.setText(lastName);
            emailEditText.setText(email);
            mobileEditText.setText(phone);
            countryCodeEditText.setText(dialCode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Sits outside the try, so the progress bar is hidden even when setting the text threw.
        progressBar.setVisibility(ProgressBar.GONE);
    }
    //endregion

    //region initialise all ,param
    public void init()
    {
        //set actionBar
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Up shows as the arrow here; its taps reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Adjust the layout for custom view on top
        @SuppressLint("InflateParams") LinearLayout actionbarView = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar,
                null);
        TextView titleView = actionbarView.findViewById(R.id.textView);
        String headerTitle = getResources().getString(R.string.title_profile);
        titleView.setText(headerTitle);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(13);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(actionbarView, layoutParams);
        // Views must be bound before loadProfile, because its reply reaches fillFields, which
        // writes to them.
        bindViews();
        loadProfile();
    }
    //endregion

    //region profile listener
    @Override
    public void onResponse(String response, int method)
    {
        // 1011 is the code loadProfile passes to sendRequest and 1002 the code saveProfile passes;
        // the token listener hands it back with the reply.
        if (method == 1011) {
            try {
                // The reply wraps encrypted JSON under data, holding user and car objects. A
                // missing key or a failed decrypt hides the spinner and asks to try again, and the
                // fields keep their old values.
                JSONObject base = new JSONObject(response.trim());
                String d= CryptoUtils.decrypt(base.getString("data"));
                JSONObject jsonobject = new JSONObject(d);
                JSONObject user = jsonobject.getJSONObject("user");
                JSONObject car = jsonobject.getJSONObject("car");
                String status = user.getString("Status");
                // Only a Status of 1 fills the fields; any other value leaves the fields and the
                // progress bar as they were.
                if (status.equalsIgnoreCase("1")) {
                    String dispName = user.getString("DisplayName");
                    String rating = user.getString("DriverRating");
                    String imageUrl = user.getString("ProfilePic");
                    firstName = user.getString("FirstName");
                    lastName = user.getString("LastName");
                    email = user.getString("Email");
                    phone = user.getString("PhoneNo");
                    dialCode = user.getString("DialCode");
                    title = user.getString("Title");
                    // The field is named through this because the local status above shadows it;
                    // saveProfile sends this value back.
                    this.status = user.getString("Status");
                    userType = user.getString("UserType");
                    fillFields();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                progressBar.setVisibility(ProgressBar.GONE);
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.plasetry), Toast.LENGTH_SHORT).show();
            }
        } else if (method == 1002) {
            try {
                try {
                    // An empty body is ignored: no toast, no colour change and no update of the
                    // cached values.
                    if (response.length() > 0) {
                        JSONObject base = new JSONObject(response.trim());
                        String d = CryptoUtils.decrypt(base.getString("data"));
                        JSONObject jsonobject = new JSONObject(d);
                        String success = jsonobject.getString("Status");
                        String msg = jsonobject.optString("Message");
                        nameEditText.setTextColor(getResources().getColor(R.color.olive_green));
                        emailEditText.setTextColor(getResources().getColor(R.color.olive_green));
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // A save counts as successful only when Status is the string true, unlike
                        // the load path, which expects 1.
                        if (success.equalsIgnoreCase("true")) {
                            // The typed names are stored encrypted only when the update succeeded.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("DRIVER_FNAME", CryptoUtils.encrypt(nameEditText.getText().toString()));
                            editor.putString("DRIVER_LNAME", CryptoUtils.encrypt(lastNameEditText.getText().toString()));
                            editor.commit();
                            // The cached values are refreshed from the save reply, whose keys
                            // differ from the load reply, for example email and phone_number
                            // instead of Email and PhoneNo.
                            firstName = jsonobject.getString("FirstName");
                            lastName = jsonobject.getString("LastName");
                            email = jsonobject.getString("email");
                            dialCode = jsonobject.getString("dial_code");
                            phone = jsonobject.getString("phone_number");
                            fillFields();
                        } else {
                            // On failure the message appears again in a dialog after the toast;
                            // the fields keep what was typed, although edit mode has already
                            // ended.
                            AppHelper.showHtmlMessageDialog(this, msg);
                        }
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region overriding back button press
    @Override
    public void onBackPressed()
    {
        // editing only becomes true from the edit item, which needs the menu created in
        // onCreateOptionsMenu, so menu is set whenever this branch runs.
        if (editing) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_done).setVisible(false);
            // Unsaved edits are discarded by restoring the last accepted values.
            nameEditText.setText(firstName);
            lastNameEditText.setText(lastName);
            emailEditText.setText(email);
            nameEditText.setEnabled(false);
            emailEditText.setEnabled(false);
            lastNameEditText.setEnabled(false);
            editing = false;
        } else {
            finish();
        }
    }
    //endregion

    //region overriding onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_profile);
        activity = this;
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        // The intent extra wins, and the encrypted preference is the fallback.
        if (getIntent().getStringExtra("DRIVER_ID") != null)
            driverId = getIntent().getStringExtra("DRIVER_ID");
        else driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        // An extra that is present but empty also falls back to the stored id.
        if (driverId.equalsIgnoreCase("")){
            driverId= CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        }
        // This must run before init, because loadProfile sends a request whose Application header
        // reads AppConstants.applicationHeader.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
        init();
    }
    //endregion

    //region overriding create menu
    @Override
    public boolean onCreateOptionsMenu(Menu mmu)
    {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, mmu);
        // Kept so the edit and done items can be switched in onOptionsItemSelected and
        // onBackPressed.
        this.menu = mmu;
        menu.findItem(R.id.action_edit).setVisible(true);
        return super.onCreateOptionsMenu(mmu);
    }
    //endregion

    //region overriding options menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks
        switch (item.getItemId()) {
            case R.id.action_edit:
                //if internet connection available
                if (NetworkUtils.isNetworkConnected(this)) {
                    // Only the first and last name become editable; email and phone stay disabled.
                    editing = true;
                    if (menu != null) {
                        menu.findItem(R.id.action_done).setVisible(true);
                        menu.findItem(R.id.action_edit).setVisible(false);
                    }
                    nameEditText.setEnabled(true);
                    //move cursor to end
                    nameEditText.setSelection(firstName.length());
                    nameEditText.setTextColor(getResources().getColor(R.color.olive_green));
                    lastNameEditText.setEnabled(true);
                    lastNameEditText.setSelection(lastName.length());
                    lastNameEditText.setTextColor(getResources().getColor(R.color.olive_green));
                } else {
                    Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_done:
                //if internet connection availbale
                if (NetworkUtils.isNetworkConnected(this)) {
                    // Invalid input shows a dialog and keeps edit mode on, so the user can correct
                    // and tap done again.
                    if (validateInputs()) {
                        editing = false;
                        // The save is only queued here; the screen returns to view mode at once,
                        // before any reply arrives.
                        saveProfile();
                        if (menu != null) {
                            menu.findItem(R.id.action_done).setVisible(false);
                            menu.findItem(R.id.action_edit).setVisible(true);
                        }
                        nameEditText.setEnabled(false);
                        emailEditText.setEnabled(false);
                        lastNameEditText.setEnabled(false);
                    }
                } else {
                    Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:
                // While editing, up works like onBackPressed: it restores the cached values and
                // leaves edit mode instead of closing.
                if (editing) {
                    menu.findItem(R.id.action_edit).setVisible(true);
                    menu.findItem(R.id.action_done).setVisible(false);
                    nameEditText.setText(firstName);
                    lastNameEditText.setText(lastName);
                    emailEditText.setText(email);
                    nameEditText.setEnabled(false);
                    emailEditText.setEnabled(false);
                    lastNameEditText.setEnabled(false);
                    editing = false;
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region onResume
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    //endregion

    //region  load profile loadProfile() ,reads the profile
    public void loadProfile()
    {
        try {
            String url = AppConstants.driverProfileUrl;
            String dId = AppHelper.readAndroidId(activity);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The load body carries only the user id, and the encrypted JSON becomes the single
            // data parameter.
            hashMap.put("UserId", driverId);
            JSONObject jsonObject = new JSONObject(hashMap);
            CryptoUtils.signPayloadForDevice(dId, jsonObject.toString());
            String d = CryptoUtils.encrypt(jsonObject.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("data", d);
            // isReq false means no dialog for a load; the progress bar covers it until fillFields
            // or the error toast hides it.
            sendRequest(params, 1011, url, false, getResources().getString(R.string.loading));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region save profile ,saveProfile() ,writes the data to server
    public void saveProfile()
    {
        try {
            String url = AppConstants.updateProfileUrl;
            JSONObject jsonbody = new JSONObject();
            try {
                // title, status and userType come from the last successful load, so a save before
                // any load sends them as empty strings.
                jsonbody.put("UserId", driverId);
                jsonbody.put("Title", title);
                jsonbody.put("UpdatedBy", driverId);
                // Names are sent as typed and untrimmed, even though validateInputs caches a
                // trimmed first name.
                jsonbody.put("FirstName", nameEditText.getText().toString());
                jsonbody.put("LastName", lastNameEditText.getText().toString());
                jsonbody.put("Language", AppConstants.language);
                jsonbody.put("Status", status);
                jsonbody.put("UserType", userType);
            } catch (JSONException j) {
                j.printStackTrace();
            }
            CryptoUtils.signPayload(serverUrl, jsonbody.toString(), serverToken);
            String d = CryptoUtils.encrypt(jsonbody.toString());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("data", d);
            // isReq true shows a blocking dialog until the response, error or token-failure path
            // hides it.
            sendRequest(params, 1002, url, true, getResources().getString(R.string.loading));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    //endregion

    //region validateInputs ,to check all the inputs before update
    public boolean validateInputs()
    {
        // Checks run in order and stop at the first failure: empty first name, empty last name,
        // then email format. A name of only spaces passes, since only exact emptiness is rejected.
        if (nameEditText.getText().toString().equals("")) {
            AppHelper.showHtmlMessageDialog(this,getResources().getString(R.string.alert_Fname));
        } else if (lastNameEditText.getText().toString().equals("")) {
            AppHelper.showHtmlMessageDialog(this,getResources().getString(R.string.alert_lname));
        } else if (isValidEmail(emailEditText.getText().toString().replaceAll(" ", ""))) {
            // On success the first name and email are cached trimmed; the last name is not cached
            // here and changes only from the save reply.
            firstName = nameEditText.getText().toString().trim();
            this.email = emailEditText.getText().toString().trim();
            return true;
        } else {
            AppHelper.showHtmlMessageDialog(this,getResources().getString(R.string.alert_validemail));
        }
        return false;
    }
    //endregion

    private boolean isValidEmail(String email)
    {
        String emailRegEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // Compile the ReGex
        Pattern p = Pattern.compile(emailRegEx);

        // Pattern class contains matcher() method
        // to find matching between given email
        // and regular expression.
        Matcher m = p.matcher(email);

        // Return if the email
        // matched the ReGex
        return m.matches();
    }

    //region constructor
    public DriverProfile()
    {
        new TokenGenerationActivity(tokenCallback);
    }
    //endregion
}
