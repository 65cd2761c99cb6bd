/*
 * Reads the two ends of the route from string extras in onCreate, then waits for the map and its
 * style before asking for the route. The route reply, or its failure, feeds drawRoute, which
 * always joins origin and destination even when no route points came back. Each lifecycle callback
 * of the activity is passed on to the MapView after the activity's own super call. backToRide
 * rebuilds the RideActivity intent from this activity's own extras, so the button has to set FROM
 * on the current intent before calling it.
 */
package com.valsario;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Driverlive.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation for the driver: the driving route from ORIGIN_LAT/ORIGIN_LNG to
 * DESTINATION_LAT/DESTINATION_LNG, asked of the directions service and drawn on the map (a straight
 * line when the service gives none). The driver goes back to the ride screen with the button or
 * back, which opens RideActivity with DRIVER_ID (the incoming DIVER_ID extra), RIDE_DETAILS and
 * ridestatus. The button ends the navigation where it led: RideActivity then gets FROM "MAPBOX"
 * and takes the driver as arrived.
 */
public class MapActivityKotlin extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Receives every lifecycle call of the activity; its onCreate must get the same saved state
     * bundle that the activity's onCreate got.
     */
    MapView mapView;
    /**
     * Set in onMapReady before the style is requested, so it is already assigned when fetchRoute's
     * reply reaches drawRoute.
     */
    MapboxMap mapboxMap;
    LatLng origin;
    LatLng destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(this, getString(R.string.access_token));
        setContentView(R.layout.activity_map_navigation);
        // The four extras must be decimal strings; a missing or non-numeric one makes parseDouble
        // throw during onCreate.
        origin = new LatLng(Double.parseDouble(getIntent().getStringExtra("ORIGIN_LAT")),
                Double.parseDouble(getIntent().getStringExtra("ORIGIN_LNG")));
        destination = new LatLng(Double.parseDouble(getIntent().getStringExtra("DESTINATION_LAT")),
                Double.parseDouble(getIntent().getStringExtra("DESTINATION_LNG")));
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        findViewById(R.id.btn_end_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FROM is written onto this activity's own intent because backToRide copies FROM
                // from getIntent(); a back press skips this step and forwards whatever FROM
                // arrived with.
                getIntent().putExtra("FROM", "MAPBOX");
                backToRide();
            }
        });
    }

    @Override
    public void onMapReady(MapboxMap map) {
        mapboxMap = map;
        // fetchRoute is started only from the style callback, so the route is requested each time
        // a style finishes loading.
        map.setStyle(Style.MAPBOX_STREETS, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                fetchRoute();
            }
        });
    }

    /** GET the driving route as GeoJSON, as RideActivity asks for it. */
    void fetchRoute() {
        // Each pair goes longitude first, and the pairs are separated by a semicolon: origin
        // (48.1, 11.5) and destination (48.2, 11.6) give 11.5,48.1;11.6,48.2 followed by the
        // query.
        String url = AppConstants.mapboxDirectionsUrl + origin.getLongitude() + "," + origin.getLatitude() + ";"
                + destination.getLongitude() + "," + destination.getLatitude()
                + "?geometries=geojson&access_token=" + getString(R.string.access_token);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<LatLng> points = new ArrayList<>();
                try {
                    // Only the first route in the reply is used.
                    JSONArray coordinates = new JSONObject(response).getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("geometry").getJSONArray("coordinates");
                    // GeoJSON gives [longitude, latitude].
                    for (int i = 0; i < coordinates.length(); i++)
                        points.add(new LatLng(coordinates.getJSONArray(i).getDouble(1), coordinates.getJSONArray(i).getDouble(0)));
                } catch (Exception e) {
                    // A reply that fails part-way through the loop would leave some points behind;
                    // clearing them makes drawRoute fall back to the straight line instead of
                    // drawing a partial route.
                    points.clear();
                }
                drawRoute(points);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                drawRoute(new ArrayList<LatLng>());
            }
        });
        ValsaRioApplication.getInstance().addToRequestQueue(request, "route");
    }

    /** Draws the route between the two ends and frames both of them. */
    void drawRoute(List<LatLng> points) {
        // The given list is changed in place: three route points become five, with origin first
        // and destination last, and an empty list becomes the two-point straight line.
        points.add(0, origin);
        points.add(destination);
        mapboxMap.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(5f));
        LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
        // Pads the framed bounds by 50 pixels on each side and animates the camera over 1000 ms.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50, 50, 50, 50), 1000);
    }

    void backToRide() {
        Intent ride = new Intent(this, RideActivity.class);
        ride.putExtra("DRIVER_ID", getIntent().getStringExtra("DIVER_ID"));
        ride.putExtra("RIDE_DETAILS", getIntent().getStringExtra("RIDE_DETAILS"));
        ride.putExtra("ridestatus", getIntent().getStringExtra("ridestatus"));
        ride.putExtra("FROM", getIntent().getStringExtra("FROM"));
        // CLEAR_TOP reuses a RideActivity already in the task by removing the activities above it,
        // and finish removes this screen as well.
        ride.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ride);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same path as the button, only without setting FROM.
        backToRide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the bundle lets the MapView restore its state when onCreate later passes the
        // same bundle back to it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
