package com.valsario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.RootDetector;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationService;

/**
 * Entry screen that checks for root, then location settings, permission and network in turn. It
 * then opens DriverLoggedin when a stored driver id decrypts to a non-empty value, and
 * LoginRegisterActivity otherwise.
 */
public class SplashScreenActivity extends AppCompatActivity {
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Set once a delayed navigation has started the next screen. Several navigations can be posted
     * (from onResume, the dialogs and the settings result), and any that run later only finish
     * this activity, so the next screen starts once.
     */
    boolean launched;
    SharedPreferences prefs;
    /**
     * Delay in milliseconds before navigating, 900 ms here.
     */
    private static int splashDelay = 900;
    Activity activity;
    boolean locationEnabled;

    /**
     * Initializes the activity, sets up SharedPreferences, configures window flags for fullscreen,
     * sets the layout and hides the version info view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        //on for full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature above must run before the content view is set, otherwise the window
        // rejects the feature request.
        setContentView(R.layout.activity_splash);
        //hide version
        TextView tv_ver_info = (TextView) findViewById(R.id.tv_ver_info);
        tv_ver_info.setVisibility(View.GONE);

        AppHelper.setLanguageFromLocale();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101, the one showPermissionDialog asks with, is handled here.
        // An empty result array means the request was interrupted, and nothing is done for it.
        switch (requestCode) {
            case 101: {
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Permission alone is not enough: the service starts only when GPS is also on,
                    // otherwise the settings dialog is shown.
                    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gps_enabled) {
                        startService(new Intent(activity, LocationService.class));
                    } else {
                        showLocationServiceDialog();
                    }
                } else {
                    AppHelper.showHtmlMessageDialog(activity, "Gps Permission Denied");
                }
            }
            break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Displays a dialog explaining why the location permission is needed.
     * Its "OK" button requests the fine location permission on API 23 and above
     * and then dismisses the dialog.
     */
    private void showPermissionDialog() {
        View messageView = getLayoutInflater().inflate(R.layout.activity_prominent_form, null);
        TextView okButton = (TextView) messageView.findViewById(R.id.ok_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // requestPermissions exists only from API 23. The result comes back through
                // onRequestPermissionsResult with request code 101.
                if (Build.VERSION.SDK_INT >= 23)
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(messageView);
        alertDialog.show();
    }

    /**
     * Checks if the app has the necessary location permission and whether the GPS service is enabled.
     * <p>
     * This method verifies if the app has been granted the `ACCESS_FINE_LOCATION` permission.
     * If it has, it then checks if the GPS service is enabled on the device.
     * If the GPS is enabled, the app can navigate after a delay if there is an active internet connection.
     * If the GPS is disabled or the internet connection is unavailable, appropriate dialogs will be displayed.
     * <p>
     * If the necessary permissions are not granted, a dialog will prompt the user to enable location permissions.
     * </p>
     * <p>
     * The method also handles any exceptions that may occur during the permission check or while fetching
     * the GPS provider status.
     * </p>
     */
    private void checkLocationPermission() {
        try {
            activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // Activity.checkSelfPermission needs API 23. This method is only reached from the API
            // 23+ branch of proceedAfterLocation.
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We don't have the appropriate permissions to read the gps.
                showPermissionDialog();
            } else {
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showLocationServiceDialog();
                } else {
                    if (NetworkUtils.isNetworkConnected(SplashScreenActivity.this)) {
                        // Navigation happens only when the permission is granted, GPS is on and a
                        // network is connected. Each failed condition shows its own dialog and
                        // stops here.
                        navigateAfterDelay(splashDelay);
                    } else {
                        AppHelper.showHtmlMessageDialog(SplashScreenActivity.this, getResources().getString(R.string.alert_interner));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the current state of the location services on the device.
     * <p>
     * This method verifies whether the device's location services are enabled using the
     * `isLocationEnabled()` method. If the Android version is below 21 (pre-Lollipop),
     * it checks if both GPS and network location providers are enabled. If the version
     * is 21 or above, it directly checks if the location services are enabled.
     * </p>
     * <p>
     * If the required location services are enabled, the user proceeds to the next steps
     * after successful location verification. Otherwise, it shows a dialog informing
     * the user that location services are required to continue.
     * </p>
     */
    private void checkLocationState() {
        try {
            // If this throws, locationEnabled keeps its previous value, which is false on the
            // first pass.
            locationEnabled = isLocationEnabled(this);
        } catch (Exception e) {
        }

        // Below API 21 both the GPS and network providers must be on. From 21, any location mode
        // other than off is enough.
        if (Build.VERSION.SDK_INT < 21) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                proceedAfterLocation();
            } else {
                showLocationServiceDialog();
            }
        } else {
            if (locationEnabled) {
                proceedAfterLocation();
            } else {
                showLocationServiceDialog();
            }
        }
    }

    /**
     * Checks if the location services are enabled on the device.
     * <p>
     * This method checks the location mode on the device depending on the Android version.
     * </p>
     *
     * @param context The application context used to access system settings.
     * @return true if location services are enabled, false otherwise.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;

        // From KitKat the LOCATION_MODE setting decides, and a missing setting counts as disabled.
        // Before KitKat, any non-empty allowed-providers list counts as enabled, and null counts
        // as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Blocks rooted devices, otherwise checks the location state.
     */
    @Override
    protected void onResume() {
        // This runs every time the activity returns to the foreground, including after the
        // settings screen or a permission prompt. The checks can therefore run several times, and
        // the launched flag keeps navigation to one screen.
        super.onResume();
        // Verify if the device is rooted
        if (RootDetector.isDeviceRooted()) {
            showRootedDeviceAlert();
        } else {
            checkLocationState();
        }
    }

    /**
     * Call on after location ON
     */
    public void proceedAfterLocation() {
        // Defaults to true when the key has never been written. It is read before the branches
        // below run.
        boolean firstrun = prefs.getBoolean("FIRSTRUNDRIVER", true);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Below API 23 the permission is granted at install, so only GPS is checked here. From 23
        // the runtime permission path decides.
        if (Build.VERSION.SDK_INT < 23) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startService(new Intent(activity, LocationService.class));
                navigateAfterDelay(splashDelay);
            } else {
                showLocationServiceDialog();
            }
        } else {
            checkLocationPermission();
        }
        // On the first run, remember-me is reset to false and FIRSTRUNDRIVER is cleared, so this
        // block runs once until the preferences are cleared. Each commit writes synchronously.
        if (firstrun) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("DRIVER_REMEMBER_ME", false);
            editor.commit();

            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putBoolean("FIRSTRUNDRIVER", false);
            editor1.commit();
        }
    }


    /**
     * Show dialog alert for user not to use this app for security reasons
     */
    public void showRootedDeviceAlert() {
        // The dialog cannot be cancelled or dismissed by touching outside. Its only button sends
        // the user to the home screen and finishes this activity, so the app cannot be used past
        // this alert.
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.head_alert));
        dialog.setMessage(getResources().getString(R.string.rooted_device_alert));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int which) {
                dialog1.dismiss();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Its own button opens the system location settings with request code 1, and the result is
     * handled in onActivityResult.
     */
    public void showLocationServiceDialog() {
        LayoutInflater inflater = LayoutInflater.from(SplashScreenActivity.this);
        // Inflate and set the layout for the dialog
        View dialogView = inflater.inflate(R.layout.location_service_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(SplashScreenActivity.this);
        b.setView(dialogView);
        b.setCancelable(false);

        final androidx.appcompat.app.AlertDialog dialog = b.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView locationCancel = (TextView) dialogView.findViewById(R.id.button_ok);
        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView desc = (TextView) dialogView.findViewById(R.id.desc);

        title.setText(getResources().getString(R.string.location_service));
        desc.setText(getResources().getString(R.string.location_service_driver));
        locationCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationIntent, 1);
            }
        });
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "font/helvetica.ttf");
        messageText.setTypeface(typeface);

        dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button butdevice_Info = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) butdevice_Info.getLayoutParams();
        layoutParams.weight = 10;
        butdevice_Info.setLayoutParams(layoutParams);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setTextColor(SplashScreenActivity.this.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(SplashScreenActivity.this.getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(getResources().getString(R.string.head_alert))
                        .setMessage(getResources().getString(R.string.You_may_not_get_rider_location_details))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SplashScreenActivity.this.dialog.dismiss();
                                dialog.cancel();
                                navigateAfterDelay(splashDelay);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.head_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

    }

    public void navigateAfterDelay(int splashDelay) {
        com.google.firebase.FirebaseApp.initializeApp(this);
        // Rebuilt before each navigation. Requests such as TokenGenerationActivity.getHeaders send
        // this value as the Application header.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams("");
        boolean isLoginned = prefs.getBoolean(getResources().getString(R.string.check_login), false);
        // A Handler built with no arguments posts to the calling thread's looper, which is the
        // main thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launched) {
                    finish();
                    return;
                }
                // A non-empty decrypted driver id routes to DriverLoggedin. Any other value routes
                // to the login screen.
                final String decryptedDriverid = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
                if (!decryptedDriverid.equals("")) {
                    Intent switcher = new Intent(SplashScreenActivity.this, DriverLoggedin.class);
                    switcher.putExtra("DRIVER_ID", decryptedDriverid);
                    switcher.putExtra("FROM", "splashscreen");
                    startActivity(switcher);
                } else {
                    Intent switcher = new Intent(SplashScreenActivity.this, LoginRegisterActivity.class);
                    startActivity(switcher);
                }
                // Set before finishing so that any navigation still pending only finishes this
                // activity.
                launched = true;
                finish();
            }
        }, splashDelay);
    }

    /**
     * Processes the result from an activity that returns a result.
     *
     * @param requestCode The request code that was sent to the activity.
     * @param resultCode  The result code returned by the activity.
     * @param intent      The intent containing the result data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 comes back from the location settings screen. Here either the GPS or the
        // network provider is enough to continue, unlike the pre-21 check, which needs both.
        switch (requestCode) {
            case 1:
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    showLocationServiceDialog();
                } else {
                    navigateAfterDelay(splashDelay);
                }
        }
    }
}
