package com.valsario.countrypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    private CountryPicker picker() {
        return new CountryPicker.CountryPickerBuilder()
                .withContext(RuntimeEnvironment.getApplication())
                .withListener(null)
                .build();
    }

    @Test
    public void theDialCodeIsFoundByTheLowercasedCountryName() {
        // LoginMobileActivity looks up AppConstants.countryName.toLowerCase().
        CountryInfo country = picker().getCountryByName("switzerland");
        assertEquals("+41", country.getDialCode());
        assertEquals("CH", country.getCode());
        assertEquals("+49", picker().getCountryByName("germany").getDialCode());
        assertEquals("+44", picker().getCountryByName("United Kingdom").getDialCode());
    }

    @Test
    public void anUnknownNameFindsNothing() {
        assertNull(picker().getCountryByName("atlantis"));
        assertNull(picker().getCountryByName(""));
    }
}
