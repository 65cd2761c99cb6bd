package com.valsario;

import android.location.Address;
import android.os.Bundle;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

/**
 * Picks a new pickup or drop place for a pre-booking being edited (CurrentRideActivity). It
 * searches like PickUpActivity, the "address" extra filling the field. The "lacation" extra tells
 * the end: "from_edit_prebook_pickup" stores the place name in AppConstants.pickupAddress and sets
 * CryptoUtils.pickupChanged, anything else stores AppConstants.dropAddress and sets dropChanged;
 * CurrentRideActivity sends the update when it resumes. CryptoUtils.placeId is left empty, as the
 * Geocoder knows no place ids.
 */
public class FavouriteLoactionActivity extends PickUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"from_edit_prebook_pickup".equals(getIntent().getStringExtra("lacation")))
            setTitle(getResources().getString(R.string.set_where_location));
    }

    @Override
    String startText() {
        return getIntent().getStringExtra("address");
    }

    @Override
    void choose(Address place) {
        CryptoUtils.placeId = "";
        if ("from_edit_prebook_pickup".equals(getIntent().getStringExtra("lacation"))) {
            AppConstants.pickupAddress = placeName(place);
            CryptoUtils.pickupChanged = true;
        } else {
            AppConstants.dropAddress = placeName(place);
            CryptoUtils.dropChanged = true;
        }
        finish();
    }
}
