package com.valsario.countrypicker;

/** Told which country the user chose in the picker dialog. */
public interface CountryPickerListener {
    void onCountrySelected(CountryInfo country);
}
