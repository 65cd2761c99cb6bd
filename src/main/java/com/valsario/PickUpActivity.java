/*
 * Place search screen: a button or the keyboard action geocodes the typed text, the matches fill a
 * list through showPlaces, and tapping one hands it to sendPlace, which broadcasts it and closes
 * the screen. places and the list adapter are rebuilt together, so a tapped row index always
 * points at the matching Address. choose fixes the ride end and the place-id key sent.
 */
package com.valsario;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Driverlive.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches a pickup place by name (the "locname" extra fills the field) with the platform
 * Geocoder. The place the rider picks goes back as the "visible_text" broadcast that MainActivity
 * and BookingScreen listen to: lati, longi, name, from "pick" and pickplaceid (the Geocoder knows no
 * place ids, so it is empty); then the screen closes. DropUpActivity and FavouriteLoactionActivity
 * search the same way and answer differently.
 */
public class PickUpActivity extends AppCompatActivity {

    EditText searchField;
    ListView placeList;
    Geocoder geocoder;
    /**
     * Parallel to placeNames: entry i here is the Address behind row i of the list.
     */
    final List<Address> places = new ArrayList<>();
    ArrayAdapter<String> placeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        setTitle(getResources().getString(R.string.set_pickup_location));
        geocoder = new Geocoder(this, Locale.getDefault());
        searchField = findViewById(R.id.et_place_search);
        placeList = findViewById(R.id.list_places);
        placeNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        placeList.setAdapter(placeNames);
        // Null when the caller sent no locname, which leaves the field empty.
        String start = startText();
        if (start != null)
            searchField.setText(start);
        ((Button) findViewById(R.id.btn_place_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchField.getText().toString());
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard's action key runs a
                // search and no default handling follows.
                search(searchField.getText().toString());
                return true;
            }
        });
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(places.get(position));
            }
        });
    }

    /** The text the caller passed for the field. */
    String startText() {
        return getIntent().getStringExtra("locname");
    }

    void search(String query) {
        // Blank or whitespace-only text is ignored, leaving the current results shown.
        if (query.trim().equals(""))
            return;
        // API 33 offers a callback version of the lookup; older levels only have the blocking
        // call, which is moved to a new thread. Both ask for at most five matches and hop back to
        // the UI thread because showPlaces touches views.
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPlaces(addresses);
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    // A geocoder error is shown as an empty result, which brings up the no-place
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPlaces(new ArrayList<Address>());
                        }
                    });
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> found;
                    try {
                        found = geocoder.getFromLocationName(query, 5);
                    } catch (Exception e) {
                        // Any failure of the lookup counts as no match, the same as a null list
                        // below.
                        found = null;
                    }
                    final List<Address> result = found != null ? found : new ArrayList<Address>();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPlaces(result);
                        }
                    });
                }
            }).start();
        }
    }

    void showPlaces(List<Address> addresses) {
        // Both lists are cleared and refilled in the same order to keep indices aligned; an empty
        // result ends with the no-place toast.
        places.clear();
        places.addAll(addresses);
        placeNames.clear();
        for (Address place : places)
            placeNames.add(placeName(place));
        placeNames.notifyDataSetChanged();
        if (places.isEmpty())
            Toast.makeText(this, getResources().getString(R.string.no_place_found), Toast.LENGTH_SHORT).show();
    }

    static String placeName(Address place) {
        // The first address line is preferred; the feature name is the fallback when that line is
        // null.
        return place.getAddressLine(0) != null ? place.getAddressLine(0) : place.getFeatureName();
    }

    void choose(Address place) {
        sendPlace(place, "pick", "pickplaceid");
    }

    /** The "visible_text" broadcast with the chosen place, for the given end of the ride. */
    void sendPlace(Address place, String from, String placeIdKey) {
        Intent result = new Intent("visible_text");
        // setPackage limits delivery to receivers inside this app.
        result.setPackage(getPackageName());
        // Coordinates are sent as text built by string concatenation, so a latitude of 12.5
        // arrives as the text 12.5 and receivers must parse it back.
        result.putExtra("lati", "" + place.getLatitude());
        result.putExtra("longi", "" + place.getLongitude());
        result.putExtra("name", placeName(place));
        result.putExtra("from", from);
        result.putExtra(placeIdKey, "");
        sendBroadcast(result);
        // The screen closes right after the broadcast, whether or not any receiver is registered.
        finish();
    }
}
