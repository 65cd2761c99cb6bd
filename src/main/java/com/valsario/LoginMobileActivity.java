/*
 * Collects a mobile number and a dial code, then opens LoginActivity with both. onCreate first
 * runs detectCountry, which may store a country name and code in AppConstants from a last known
 * location, and then init, which wires the views and uses that stored name to choose the starting
 * dial code. Tapping the code opens the country picker, whose callback overwrites it. Tapping
 * submit checks that the number is not blank, then starts LoginActivity with leading zeros
 * stripped from the number. onResponse handles a reply for method 1001 by decrypting it and either
 * opening the same screen or showing the server's message.
 */
package com.valsario;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.countrypicker.CountryPickerListener;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginMobileActivity extends AppCompatActivity implements
        View.OnClickListener, ResponseListener, CountryPickerListener {

    /**
     * Built in init with this activity as its listener, so onCountrySelected fires when the user
     * picks an entry from its dialog.
     */
    public com.valsario.countrypicker.CountryPicker countryPicker;

    EditText phoneEditText;
    Button submitButton;
    ImageView backButton;
    TextView countryCodeView;
    ScrollView scrollView;

    /**
     * Set by detectCountry only when GPS is on; the fallback search keeps its result in a local
     * variable instead.
     */
    Location lastLocation;

    /**
     * Stays false until onCountrySelected runs; while it is false, init writes the default dial
     * code.
     */
    boolean countryDetected = false;

    /**
     * Only checks that the trimmed text is non-empty. On failure it focuses the field and shows
     * the error there, and the caller must stop.
     */
    private boolean validateMobile() {
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            phoneEditText.requestFocus();
            phoneEditText.setError(getResources().getString(R.string.enter_mobile));
            return false;
        }
        return true;
    }

    public void init() {
        Intent intent = getIntent();
        String desiredParam = intent.getStringExtra("FROM");

        com.valsario.countrypicker.CountryPicker.CountryPickerBuilder builder = new com.valsario.countrypicker.CountryPicker.CountryPickerBuilder();
        builder.withContext(this);
        builder.withListener(this);
        countryPicker = builder.build();

        phoneEditText = (EditText) findViewById(R.id.edtPhone);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        backButton = (ImageView) findViewById(R.id.btnback);
        countryCodeView = (TextView) findViewById(R.id.tvCountryD);
        scrollView = (ScrollView) findViewById(R.id.scroolview);
        // All three views share this activity's onClick, which switches on the view id.
        countryCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Scroll to the bottom while the soft keyboard takes up the screen
        phoneEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override

                    public void onGlobalLayout() {

                        // Runs on every layout pass, so the scroll repeats whenever the test
                        // holds. Example: a root of 1800 and a visible frame of 1000 give 800,
                        // which is more than 600, so it scrolls.
                        Rect visibleFrame = new Rect();
                        phoneEditText.getWindowVisibleDisplayFrame(visibleFrame);
                        int heightDiff = phoneEditText.getRootView().getHeight()
                                - visibleFrame.height();

                        if (heightDiff > phoneEditText.getRootView().getHeight() / 3) {

                            scrollView.fullScroll(View.FOCUS_DOWN);

                        }

                    }
                });

        if (!countryDetected) {
            // AppConstants.countryName is filled by detectCountry, which onCreate runs first. The
            // name is lowercased before the lookup, and an empty name or one the picker doesn't
            // know falls back to +41.
            if (!TextUtils.isEmpty(AppConstants.countryName)) {
                com.valsario.countrypicker.CountryInfo cinfo = countryPicker.getCountryByName(AppConstants.countryName.toLowerCase());
                if (cinfo == null) {
                    countryCodeView.setText("+41");
                } else {
                    countryCodeView.setText(cinfo.getDialCode());
                }
            } else {
                countryCodeView.setText("+41");
            }
        }
    }

    @Override
    public void onCountrySelected(com.valsario.countrypicker.CountryInfo country) {
        // Replaces whatever init or an earlier pick wrote. The text shown here is what submit and
        // onResponse send as the code extra.
        countryCodeView.setText(country.getDialCode());
        country.getCode();
        countryDetected = true;
    }

    @Override
    public void onResponse(String response, int method) {
        try {

            // Only replies tagged 1001 are handled; other tags and empty bodies are dropped
            // without any message.
            if (method == 1001) {
                if (response.length() > 0) {
                    try {
                        // The reply is a JSON object whose data field holds an encrypted string.
                        // Its decrypted text is itself JSON with a Status field and an optional
                        // Message, which optString turns into an empty string when it is missing.
                        String encrypted = new JSONObject(response.trim()).getString("data");
                        String decrypted = CryptoUtils.decrypt(encrypted);

                        JSONObject objLoginType = new JSONObject(decrypted);
                        String strStatus = objLoginType.getString("Status");
                        String strMessage = objLoginType.optString("Message");

                        // Number and code are read from the views when the reply arrives, so any
                        // edits made after submitting are what get passed on.
                        String phoneVal   = phoneEditText.getText().toString().trim();
                        String codeValue  = countryCodeView.getText().toString().trim();

                        if (strStatus.equals("true")) {

                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.putExtra("FROM", "login");
                            // The regex removes leading zeros but keeps one when the number is all
                            // zeros: 0791234 becomes 791234, and 000 becomes 0.
                            intent.putExtra("mobileno", phoneVal.replaceFirst("^0+(?!$)", ""));
                            intent.putExtra("code", codeValue);
                            startActivity(intent);

                        } else {

                            androidx.appcompat.app.AlertDialog alertDialog =
                                    new androidx.appcompat.app.AlertDialog.Builder(LoginMobileActivity.this)
                                            .setMessage(strMessage)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false)
                                            .create();

                            alertDialog.show();

                            // Buttons are fetched after show(), since the dialog builds its views
                            // then. The cast assumes the button's parent is a LinearLayout; if it
                            // is not, the exception lands in the catch below.
                            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                            layoutParams.weight = 10;
                            button.setLayoutParams(layoutParams);
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        }

                    } catch (Exception e) {
                        // A body that is not JSON, lacks data or Status, or fails to decrypt ends
                        // here with only a stack trace.
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Submit makes no server call: after validation it goes straight to LoginActivity with
            // the same extras that onResponse sends on success.
            case R.id.btnSubmit:
                if (!validateMobile()) {
                    return;
                }
                String phoneVal = phoneEditText.getText().toString().trim();
                String codeValue = countryCodeView.getText().toString().trim();

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("FROM", "login");
                intent.putExtra("mobileno", phoneVal.replaceFirst("^0+(?!$)", ""));
                intent.putExtra("code", codeValue);
                startActivity(intent);

                break;
            case R.id.btnback:
                finish();
                break;
            case R.id.tvCountryD:
                countryPicker.showDialog(getSupportFragmentManager());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);

        // Status bar coloring needs API 21 or later. The translucent flag is cleared so that the
        // color set here is the one shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent));
        }

        // detectCountry must run before init, because init reads the country name it stores. Its
        // return value is ignored.
        detectCountry();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes the screen, and every item still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null on every path. Its only output is AppConstants.countryName and countryCode,
     * which stay unchanged when no location is available, no address is found, or any step throws.
     */
    public String detectCountry() {
        try {
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = false;
            boolean network_enabled = false;

            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With GPS on, it reads the network provider's last known fix. With GPS off, it
            // returns at once without touching AppConstants.
            if (gps_enabled) {
                lastLocation = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);

                if (lastLocation != null) {

                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();

                    // Locale.ENGLISH asks for the country name in English, the form that init
                    // lowercases and looks up in the picker.
                    Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                    // Get address from latitude and longitude
                    try {
                        // Asks for at most one address and stores that address's country fields.
                        List<Address> listAddresses = geocoder.getFromLocation(latitude,
                                longitude, 1);

                        if (null != listAddresses && !listAddresses.isEmpty()) {
                            AppConstants.countryName = listAddresses.get(0).getCountryName();
                            AppConstants.countryCode = listAddresses.get(0).getCountryCode();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Fall back to the most accurate last known location of any enabled provider
                    LocationManager locationManager = (LocationManager) this
                            .getSystemService(Context.LOCATION_SERVICE);
                    List<String> providers = locationManager.getProviders(true);
                    Location bestLocation = null;
                    // Keeps the fix with the smallest accuracy value, meaning the tightest radius:
                    // fixes of 30 m and 12 m leave the 12 m one. Providers with no fix are
                    // skipped.
                    for (String provider : providers) {
                        Location l = locationManager.getLastKnownLocation(provider);
                        if (l == null) {
                            continue;
                        }
                        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = l;
                        }
                    }

                    if (bestLocation != null) {
                        double latitude = bestLocation.getLatitude();
                        double longitude = bestLocation.getLongitude();
                        // This lookup has no inner try, so a Geocoder failure here goes to the
                        // outer catch and leaves AppConstants as it was.
                        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                        // Get address from latitude and longitude
                        List<Address> listAddresses = geocoder.getFromLocation(latitude,
                                longitude, 1);

                        if (null != listAddresses && !listAddresses.isEmpty()) {

                            AppConstants.countryName = listAddresses.get(0).getCountryName();
                            AppConstants.countryCode = listAddresses.get(0).getCountryCode();

                            return null;
                        }

                        return null;
                    }

                }

            } else {

                return null;
            }
        } catch (Exception e) {
        }

        return null;
    }
}
