/*
 * Loads the whole country list from a raw JSON resource once, when the builder's build runs, and
 * keeps it in file order. The picker then serves two uses from that list: a lookup by name, and a
 * list dialog whose rows share their indexes with the list, so a tapped row maps straight back to
 * its CountryInfo for the listener. The dialog fragment reaches the picker through a plain field
 * rather than its arguments, so it can only work in the instance that showDialog created.
 */
package com.valsario.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.valsario.Driverlive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a country and its dial code. The countries come from res/raw/country_picker_countries.json
 * ([{"code","name","dial_code"}], sorted by name); the dialog lists them as "name (dial code)".
 */
public class CountryPicker {
    /**
     * Kept in the JSON file's order; the dialog rows and the click index rely on that order
     * matching this list.
     */
    private final List<CountryInfo> countries;
    /**
     * The listener from the builder, which hands it on without checking it; it is called once per
     * tap in the dialog.
     */
    private final CountryPickerListener listener;

    private CountryPicker(List<CountryInfo> countries, CountryPickerListener listener) {
        this.countries = countries;
        this.listener = listener;
    }

    /** The country whose English name equals the given one, ignoring case; null when there is none. */
    public CountryInfo getCountryByName(String name) {
        // A linear scan that returns the first match, so with duplicate names the earlier entry in
        // the file wins. A null name never matches, because equalsIgnoreCase(null) is false, and
        // the method returns null.
        for (CountryInfo country : countries) {
            if (country.name.equalsIgnoreCase(name)) {
                return country;
            }
        }
        return null;
    }

    /** Shows the list; a tap tells the listener and closes it. */
    public void showDialog(FragmentManager fragmentManager) {
        // The picker is set as a field rather than in arguments; fragment fields are not restored
        // when the system recreates the fragment, which is what onCreate checks for.
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "country_picker");
    }

    /** The picker's list dialog. */
    public static class PickerDialog extends DialogFragment {
        /**
         * Set only by showDialog; null after the system recreates the fragment on its own.
         */
        CountryPicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system (after a rotation) it has no picker: it closes, and the
            // screen's own picker opens a new one.
            if (picker == null) {
                // Turning dialog mode off first keeps the fragment from calling onCreateDialog,
                // which reads picker.countries and would fail on the null picker.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // One row per country, at the same index, so which in the click handler is also the
            // index into countries.
            String[] items = new String[picker.countries.size()];
            for (int i = 0; i < items.length; i++) {
                CountryInfo country = picker.countries.get(i);
                // For example the entry with name Switzerland and dial code +41 gives the row
                // "Switzerland (+41)".
                items[i] = country.name + " (" + country.dialCode + ")";
            }
            return new AlertDialog.Builder(getActivity())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An AlertDialog item list closes itself after the tap, so only the
                            // listener call is needed here.
                            picker.listener.onCountrySelected(picker.countries.get(which));
                        }
                    })
                    .create();
        }
    }

    public static class CountryPickerBuilder {
        /**
         * Must be set with withContext before build, which reads the raw resource through it.
         */
        private Context context;
        private CountryPickerListener listener;

        public CountryPickerBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public CountryPickerBuilder withListener(CountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            List<CountryInfo> countries = new ArrayList<>();
            // try-with-resources closes the stream on every path, including the JSON and IO
            // failures below.
            try (InputStream in = context.getResources().openRawResource(R.raw.country_picker_countries)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // All bytes are collected before decoding, so a multi-byte UTF-8 character split
                // across two 4096-byte reads is not broken. read returns -1 at the end of the
                // stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getString throws JSONException when an entry lacks code, name or dial_code,
                    // which aborts the whole build.
                    countries.add(new CountryInfo(item.getString("code"), item.getString("name"),
                            item.getString("dial_code")));
                }
            } catch (IOException | JSONException e) {
                // Any read or parse failure becomes an unchecked exception, so build either
                // returns a picker holding the whole list or throws.
                throw new IllegalStateException("country list unreadable", e);
            }
            // The listener may still be unset here; the builder does not check it.
            return new CountryPicker(countries, listener);
        }
    }
}
