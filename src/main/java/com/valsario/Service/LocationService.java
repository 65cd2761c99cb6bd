/*
 * Keeps one LocationManager registration alive across start commands and feeds every fix,
 * including the cached last one, through onLocationChanged, which updates the shared AppConstants
 * fields and conditionally sends the position.
 */
package com.valsario.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.valsario.Classes.AppConstants;
import com.valsario.NetworkUtils;

/**
 * Started by the splash screen while GPS is on and stopped at logout. It keeps the device's
 * position in AppConstants (currentLocation, currentLatitude, currentLongitude) for the screens that
 * read it, and while the driver is online (a "driveronlinetime" other than "0") it reports each fix
 * with DriverLocationSender, as LocationUpdatesService does during a ride.
 */
public class LocationService extends Service implements LocationListener {

    LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check makes repeated starts, including sticky restarts, register only once;
        // without the permission nothing registers and a later start tries again.
        if (locationManager == null
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Asks for a fix at most every 6000 ms with no minimum distance, so a device
                    // that is not moving still reports.
                    locationManager.requestLocationUpdates(provider, 6000, 0, this);
                    // Seeds AppConstants at once from the provider's cached fix instead of waiting
                    // for the first update; with both providers on, the network fix runs last and
                    // overwrites the GPS one.
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null)
                        onLocationChanged(last);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppConstants.currentLocation = location;
        AppConstants.currentLatitude = location.getLatitude();
        AppConstants.currentLongitude = location.getLongitude();
        // A missing key reads as an empty string, which is not "0", so the driver counts as online
        // in that case too.
        String onlineTime = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).getString("driveronlinetime", "");
        if (!onlineTime.equals("0") && NetworkUtils.isNetworkConnected(this))
            new DriverLocationSender(getApplicationContext(), location.getLatitude() + "", location.getLongitude() + "");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when the permission was never granted, so there is nothing to remove.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
