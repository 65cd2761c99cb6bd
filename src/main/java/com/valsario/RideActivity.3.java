package com.valsario;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.t;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import java.io.IOException;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * NewApi is suppressed because checkSelfPermission and requestPermissions are called on the
 * Activity itself. Those calls exist only from API 23.
 */
@SuppressLint("NewApi")
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, NavigationView.OnNavigationItemSelectedListener, t, h.j.a.a.e.a {


    private MapView mapView;
    Activity activity;
    String driverId;
    TextView subtitleText,dropText;
    private boolean gpsEnabled;
    protected LocationManager locationManager;
    AlertDialog confirmAlert;
    Button actionButton;

    protected double latitude, longitude;

    ProgressDialog progressDialog;

    SwitchCompat onlineSwitch;


    /**
     * An empty string means no fare is known yet. showAmountDialog then leaves the layout's
     * default amount text in place.
     */
    String fareAmount = "";
    /**
     * makePhoneCall also dials this value after "tel:+", so it must hold the digits with country
     * code and no leading plus.
     */
    String cancelReason = "";
    /**
     * "card" or "credit", in any case, selects the card flow in the payment dialogs. Any other
     * value, including empty, is treated as cash.
     */
    String rideDetails = "";
    AlertDialog alertDialog;

    androidx.appcompat.app.AlertDialog amountDialog;



    /**
     * Asks the driver to confirm logout. On confirm, it sends an encrypted logout request, but
     * only when the network is up.
     */
    private void showLogoutDialog() {

        final View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.logout_screen,
                null);
        AlertDialog.Builder adb1 = new AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        final AlertDialog dialog = adb1.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // show() must come before the getButton and findViewById calls below. AlertDialog builds
        // its buttons and message view only when first shown, so earlier calls would find nothing.
        dialog.show();
        TextView okBtn = customMaps.findViewById(R.id.ok_btn);
        TextView cancelBtn = customMaps.findViewById(R.id.cancel_btn);
        TextView txtverify_email = customMaps.findViewById(R.id.verifyEmailDesc);
        txtverify_email.setText(getResources().getString(R.string.alert_logout1driver));


        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkConnected(RideActivity.this)) {

                    // The online switch is turned off before the request is sent, so it reads
                    // offline even if the request later fails.
                    if (onlineSwitch != null) {
                        onlineSwitch.setChecked(false);
                    }

                    String url = AppConstants.logoutUrl;
                    AppHelper.readAndroidId(RideActivity.this.activity);
                    HashMap<String, Object> value = new HashMap<>();
                    value.put("PlatForm", "2");
                    // The payload is a JSON object, e.g. {"PlatForm":"2"}, encrypted and sent as
                    // the single "data" form field.
                    String data = new JSONObject(value).toString();
                    String encryptData = CryptoUtils.encrypt(data);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", encryptData);
                    // Request code 1001 is how the response callback tells the logout reply apart
                    // from other requests.
                    sendRequest(
                            params, 1001,
                            url,
                            true,
                            getResources().getString(R.string.loading));

                } else {
                    // When offline, the dialog stays open and only a toast is shown.
                    Toast.makeText(RideActivity.this, RideActivity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                confirmAlert.cancel();
            }
        });



        TextView textView = dialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        // increase width of positive button
        Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The cast relies on the dialog's button bar being a LinearLayout. Weight 10 lets the
        // positive button take most of the spare width.
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);
        // center align text of positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    // Decrypts the stored profile image in the background.
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        public ProfileImageTask(String url) {

        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            try {
                // The stored value is decrypted off the main thread. A missing preference decrypts
                // from "", and any exception is printed and leaves profileImageBase64 as it was.
                profileImageBase64 = CryptoUtils.decrypt(appPrefs.getString("profimages",""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute always receives null. The result is only the side effect on
            // profileImageBase64.
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);


        }
    }


    /**
     * Reads the EXIF orientation of the file at path and returns a bitmap turned upright. It
     * throws IOException if the file's EXIF data cannot be read.
     */
    public static Bitmap correctImageOrientation(Bitmap srtBitmap, String path)
            throws IOException {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        // Only rotations by 90, 180 and 270 and the two plain flips are handled. Transposed,
        // transversed, normal and unknown values return the input unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                srtBitmap = rotateBitmap(srtBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                srtBitmap = rotateBitmap(srtBitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                srtBitmap = rotateBitmap(srtBitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                srtBitmap = flipBitmap(srtBitmap, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                srtBitmap = flipBitmap(srtBitmap, false, true);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
        }

        // This is either the same bitmap or a new one. The input is not recycled here, so the
        // caller owns both.
        return srtBitmap;
    }


    /**
     * Positive degrees rotate clockwise. For 90 or 270 the size swaps, e.g. 400x300 becomes
     * 300x400. Filtering is on, so edges are smoothed.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    /**
     * Shows the four-box code entry and starts onboard navigation only when the typed code matches
     * bookingCode.
     */
    private void showOtpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.activity_otp_popup, null);
        builder.setView(view);
        alertDialog = builder.create();
        // The window starts with the keyboard hidden. It is opened explicitly below, once the
        // first box has focus.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();

        // Initialize buttons and EditTexts inside the OTP dialog
        TextView btnSubmitOtp = view.findViewById(R.id.btnSubmitOtp);
        TextView btnCancelOtp = view.findViewById(com.stripe.android.R.id.cancel_action);
        EditText otp1 = view.findViewById(R.id.otp1);
        EditText otp2 = view.findViewById(R.id.otp2);
        EditText otp3 = view.findViewById(R.id.otp3);
        EditText otp4 = view.findViewById(R.id.otp4);

        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a length of exactly 4 and an exact match are required. With boxes
                // "1","2","","4" the code is "124" and is rejected.
                if(enteredOtp.length()==4 && enteredOtp.equals(bookingCode)) {
                    alertDialog.dismiss();
                    startOnboardNavigation();

                }else{
                    Toast.makeText(RideActivity.this, "Please enter the correct otp", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancelOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        otp1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Filling a box moves focus forward: 1 to 2, 2 to 3, 3 to 4. The last box keeps focus.
        linkOtpFields(otp1, otp2);
        linkOtpFields(otp2, otp3);
        linkOtpFields(otp3, otp4);

        otp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // The full code is rebuilt from all four boxes on any change, so it stays correct
                 // whichever box was edited. Each box is trimmed, so spaces count as empty.
                 enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();
                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Backspace on an empty field moves focus back to the previous one
        otp4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp4.getText().toString().length() == 0) {
                        otp3.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);
                    }
                }
                // Returning false lets the key also reach the EditText, so a non-empty box still
                // deletes its character normally.
                return false;
            }
        });
        otp3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp3.getText().toString().length() == 0) {
                        otp2.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);

                    }
                }
                return false;
            }
        });
        otp2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp2.getText().toString().length() == 0) {
                        otp1.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);
                    }
                }
                return false;
            }
        });
    }
    /**
     * Adds a watcher that moves focus to nextField as soon as currentField holds any text. Every
     * call adds a further watcher to currentField.
     */
    private void linkOtpFields(final EditText currentField, final EditText nextField) {
        currentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentField.getText().toString().length() > 0) {
                    currentField.clearFocus(); // Remove focus
                    nextField.requestFocus(); // Request focus on nextField
                    nextField.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * enteredOtp holds the current joined contents of the four boxes. bookingCode is the value it
     * must equal for the rider to board.
     */
    String enteredOtp;
    String bookingCode;


    /**
     * Shows the fare and asks the driver to confirm cash collection or charge the card, depending
     * on rideDetails.
     */
    private void showAmountDialog() {

        View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.new_custom_alert_amount,
                null);
        androidx.appcompat.app.AlertDialog.Builder adb1 = new androidx.appcompat.app.AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        amountDialog = adb1.create();
        amountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        amountDialog.show();
        TextView message_title = customMaps.findViewById(R.id.payment_method);
        TextView amount = customMaps.findViewById(R.id.val_regular_price);
        ImageView valpaymentImage = customMaps.findViewById(R.id.payment_img);
        ImageView close = customMaps.findViewById(R.id.close);
        LinearLayout cash_card_received = customMaps.findViewById(R.id.cash_card_received);
        actionButton = customMaps.findViewById(R.id.val_button_text);
        if (!fareAmount.equals("")) {
            amount.setText(fareAmount);
        }
        // This check and the one in the click handler must stay identical, so the dialog text and
        // the payment type sent always agree.
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            message_title.setText(getResources().getString(R.string.req_credit_card));
            valpaymentImage.setImageResource(R.drawable.card);
            actionButton.setText(getResources().getString(R.string.charge_credit));
        } else {
            message_title.setText(getResources().getString(R.string.req_cash));
            valpaymentImage.setImageResource(R.drawable.money_payment);
            actionButton.setText(getResources().getString(R.string.cash_collected));

        }

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog. No payment update is sent.
                amountDialog.dismiss();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
                    sendRatingUpdate("credit",true);
                } else {
                    sendRatingUpdate("cash",true);
                }
            }
        });

        TextView textView = amountDialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positiveBtn = amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);

        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(getResources().getColor(R.color.colorPrimary));
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        amountDialog.setCanceledOnTouchOutside(false);


    }



    /**
     * done is compared as the text "true" or "false". Only "false" changes the amount and icon,
     * and only "true" leads on to the logged-in screen.
     */
    private void showTransactionDialog(final String done) {

        View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.transaction_declined,
                null);
        androidx.appcompat.app.AlertDialog.Builder adb1 = new androidx.appcompat.app.AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        alertDialog2 = adb1.create();
        alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog2.show();
        TextView amount = customMaps.findViewById(R.id.val_regular_price);
        ImageView transaction_status = customMaps.findViewById(R.id.imageview);
        final Button ok_btn = customMaps.findViewById(R.id.val_button_text);
        if (done.equals("false")) {

            if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
                transaction_status.setImageResource(R.drawable.ic_close);
                amount.setText(getResources().getString(R.string.tot_price) + " " + fareAmount);
            } else {

                amount.setText(getResources().getString(R.string.tot_price) + " " + fareAmount);
                // In the cash branch the close icon is also tinted red. The card branch keeps the
                // drawable's own colours.
                transaction_status.setImageResource(R.drawable.ic_close);
                transaction_status.setColorFilter(ContextCompat.getColor(RideActivity.this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (confirmAlert != null) {
                    confirmAlert.dismiss();
                }
                // This depends on the button's text. If it matches the cash-collected string, the
                // cash update is sent again instead of leaving the screen.
                if (ok_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cash_collected))) {
                    sendRatingUpdate("cash",true);
                } else if (done.equals("true")) {
                    Intent history = new Intent(RideActivity.this, DriverLoggedin.class);
                    history.putExtra("ID", driverId);
                    history.putExtra("DRIVER_ID", driverId);
                    history.putExtra("FROM", "ordercompleted");
                    // CLEAR_TOP removes activities above an existing DriverLoggedin instance, so
                    // back does not return to this ride.
                    history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(history);
                }
            }
        });

        TextView textView = alertDialog2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positiveBtn = alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);

        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        alertDialog2.setCanceledOnTouchOutside(false);


    }

    androidx.appcompat.app.AlertDialog alertDialog2;

    /**
     * ACTION_CALL dials without user confirmation, so CALL_PHONE is needed. Without it, request
     * code 456 is raised and nothing is dialled in this call.
     */
    private void makePhoneCall() {

        try {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 456);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:+" + cancelReason));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Without fine location, permission is requested with code 111 and this call ends. With it,
     * only the GPS provider decides between the details dialog and the settings prompt.
     */
    private void requestLocation() {
        try {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                return;
            }
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled) {
                setupDetailsDialog();
            } else {
                showLocationSettingsDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to the default coordinates from AppConstants. Neither
            // dialog is shown then.
            latitude = AppConstants.defaultLatitude;
            longitude = AppConstants.defaultLongitude;

        }

    }

    private void requestLocationPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(RideActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Ask for permission...
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                34
        );
        mapView.G();
    }
    /**
     * Offers to open the system location settings. Both buttons close the dialog, and Cancel does
     * nothing else.
     */
    private void showLocationSettingsDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
    private void showProgressDialog() {

        // Any exception while showing the progress dialog is ignored.
        try {
            if (!progressDialog.isShowing()) {
                if ((progressDialog != null)) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }


}
