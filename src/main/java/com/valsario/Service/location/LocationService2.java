/*
 * Drives the Google Play services fused location provider on behalf of a host activity, which
 * passes itself through setActivity and a listener through setCallback before calling
 * startLocation. startLocation checks fine-location permission (request code 1). It then builds
 * the client, a high-accuracy request and the update callback, and checks the device location
 * settings. A resolvable settings failure is handed to the user (request code 2). The activity
 * forwards the answers to onRequestPermissionsResult and handleActivityResult, which resume the
 * same chain. Once settings pass, updates are registered and each result is stored and passed to
 * the listener until stopLocation removes them.
 */
package com.valsario.Service.location;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationService2 extends Service {

    /**
     * Used as the Context for the fused client, the settings client, permission checks and
     * dialogs, so it must be set before startLocation.
     */
    private Activity activity;
    private Location lastLocation;
    /**
     * The app-side listener; onLocationResult calls it without a null check, so it must be set
     * before the first update arrives.
     */
    private LocationCallback callback;
    /**
     * Built by setupLocationRequest and read both by the settings check and by update
     * registration, so setup must run before either.
     */
    private LocationRequest locationRequest;
    /**
     * Fully qualified because this package's own LocationCallback interface has the same simple
     * name.
     */
    private com.google.android.gms.location.LocationCallback locationCallback;
    private FusedLocationProviderClient fusedClient;


    private void createClient() {
        fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * Asks the settings client whether the device settings can satisfy locationRequest. On
     * success, updates are registered. On status 6 the resolution dialog is launched with request
     * code 2, and its outcome returns through handleActivityResult. Any other failure ends the
     * chain with nothing registered.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            // getResult(ApiException.class) rethrows a failed task as
                            // ApiException, so its status code can be inspected below.
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            requestLocationUpdates();
                        } catch (ApiException ex) {
                            // status 6: the settings can be fixed by asking the user
                            if (ex.getStatusCode() == 6) {
                                try {
                                    // If the cast or the launch fails, nothing further happens and
                                    // no updates are registered.
                                    ResolvableApiException ex2 = (ResolvableApiException) ex;
                                    ex2.startResolutionForResult(activity, 2);
                                } catch (IntentSender.SendIntentException sendEx) {

                                } catch (ClassCastException classEx) {
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Both intervals are 6000 ms, so updates are asked for every 6 seconds and are not delivered
     * faster than that.
     */
    private void setupLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(6000L);
        locationRequest.setFastestInterval(6000L);

        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {

                if (result == null) {
                    return;
                }
                lastLocation = result.getLastLocation();
                isRunningInForeground(activity);
                callback.onLocationChanged2(lastLocation);
            }
        };


    }

    /**
     * Returns true only when the permission is already granted. Otherwise it fires the system
     * request and returns false, and the user's answer arrives later in onRequestPermissionsResult
     * under the same request code.
     */
    private boolean checkOrRequestPermission(Activity activity, String permission, int request) {
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            granted = true;
        else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, request);
            granted = false;
        }
        return granted;
    }


    /**
     * Scans the services reported by ActivityManager for an entry whose class name equals this
     * class and whose foreground flag is set. It returns true if any entry matches, and false
     * otherwise, including when the list is empty.
     */
    public static boolean isRunningInForeground(Context ctx) {
        boolean isInForeground = false;

        ActivityManager manager = (ActivityManager) ctx
                .getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            {

                if (LocationService2.class.getName().equals(
                        service.service.getClassName())) {

                    if (service.foreground) {

                        isInForeground = true;
                    }

                }
            }
        }

        return isInForeground;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Request code 2 matches startResolutionForResult above. RESULT_OK re-runs the settings check,
     * which then registers updates. Any other result leaves updates unregistered.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // All required changes were successfully made
                checkLocationSettings();
            }
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override

    public IBinder onBind(Intent intent) {

        // Registration here uses fusedClient and locationRequest, which only startLocation or a
        // granted permission result set up. Returning null gives binding clients no interface.
        requestLocationUpdates();
        return null;
    }

    public int onStartCommand(Intent intent, int i, int i2) {
        int result = super.onStartCommand(intent, i, i2);

        return result;

    }

    /**
     * Code 1 matches startLocation. A grant runs the same client, request and settings chain. An
     * empty grantResults array counts as a denial. When the system will not show a rationale, the
     * settings dialog is offered; otherwise only a toast is shown.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createClient();
                setupLocationRequest();
                checkLocationSettings();
            } else {
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    showPermissionDialog(activity);
                } else {
                    Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. OK opens this app's details page
     * in system settings, where the permission can be granted by hand. Cancel finishes the
     * activity.
     */
    public void showPermissionDialog(Activity activity1) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity1);
        dialog.setMessage("Enable FusedApi Permission");
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity1.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity1.startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                activity1.finish();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * If permission is missing, nothing starts here; the chain resumes from
     * onRequestPermissionsResult once the user answers.
     */
    public void startLocation() {
        if (checkOrRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 1)) {
            createClient();
            setupLocationRequest();
            checkLocationSettings();
        }
    }

    /**
     * Updates are registered only after the task from fusedClient.getLastLocation() succeeds, and its Location
     * is not used. A failed task registers nothing.
     */
    protected void requestLocationUpdates() {
        fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                // A null looper delivers callbacks on the calling thread's looper. Task success
                // listeners run on the main thread by default, so locations arrive there.
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        });
    }

    /**
     * The host activity must call this from its onDestroy, so that updates stop and neither the
     * activity nor the callback is kept.
     */
    public void stopLocation() {
        // Both are null until the chain has reached setupLocationRequest, so calling this earlier
        // does nothing.
        if (fusedClient != null && locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }
}
