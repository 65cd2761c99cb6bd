// Part of the Google Maps stand-in (play-services-maps, not served): the map's on-screen buttons.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The layer of buttons over the map, laid out as the real map lays them out: the zoom controls (view id 1, bottom
 * right) and the my-location button (view id 2, top right) share one RelativeLayout. The zoom controls show while
 * UiSettings has them on; the my-location button shows while my-location and its button are on, and moves the
 * camera to the platform's last known location.
 */
final class MapControls extends RelativeLayout {

    private final GoogleMap map;
    private final LinearLayout zoomControls;
    private final ImageButton myLocationButton;

    MapControls(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        int margin = dp(12);
        zoomControls = new LinearLayout(context);
        zoomControls.setId(1);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton("+", 1f));
        zoomControls.addView(zoomButton("\u2212", -1f));
        LayoutParams zoomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(ALIGN_PARENT_BOTTOM);
        zoomParams.addRule(ALIGN_PARENT_RIGHT);
        zoomParams.setMargins(margin, margin, margin, margin);
        addView(zoomControls, zoomParams);
        myLocationButton = new ImageButton(context);
        myLocationButton.setId(2);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyLocation();
            }
        });
        LayoutParams locationParams = new LayoutParams(dp(39), dp(39));
        locationParams.addRule(ALIGN_PARENT_TOP);
        locationParams.addRule(ALIGN_PARENT_RIGHT);
        locationParams.setMargins(margin, margin, margin, margin);
        addView(myLocationButton, locationParams);
        update();
    }

    /** Shows the controls that the settings have on. */
    void update() {
        UiSettings settings = map.getUiSettings();
        zoomControls.setVisibility(settings.isZoomControlsEnabled() ? VISIBLE : GONE);
        myLocationButton.setVisibility(map.isMyLocationEnabled() && settings.isMyLocationButtonEnabled() ? VISIBLE : GONE);
    }

    private Button zoomButton(String label, final float step) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPosition camera = map.getCameraPosition();
                map.setCamera(new CameraPosition(camera.target, camera.zoom + step, camera.tilt, camera.bearing));
            }
        });
        return button;
    }

    private void goToMyLocation() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            CameraPosition camera = map.getCameraPosition();
            map.setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                    camera.zoom, camera.tilt, camera.bearing));
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
