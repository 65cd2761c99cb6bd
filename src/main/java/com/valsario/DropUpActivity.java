package com.valsario;

import android.location.Address;
import android.os.Bundle;

import com.valsario.Driverlive.R;

/**
 * Searches the drop place like PickUpActivity (the "location" extra fills the field) and answers
 * with the "visible_text" broadcast, from "drop" and dropplaceid.
 */
public class DropUpActivity extends PickUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.set_where_location));
    }

    @Override
    String startText() {
        return getIntent().getStringExtra("location");
    }

    @Override
    void choose(Address place) {
        sendPlace(place, "drop", "dropplaceid");
    }
}
