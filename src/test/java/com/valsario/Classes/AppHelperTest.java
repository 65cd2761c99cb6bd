/*
 * Checks three AppHelper conversions under Robolectric: booking times to 12-hour text,
 * notification times to epoch milliseconds as a string, and the device locale to the request
 * language in AppConstants.language. Tests that change the default locale put the original back in
 * a finally block, so later tests are not affected.
 */
package com.valsario.Classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void theTimeOfABookingIsShownIn12HourForm() {
        // The lists pass the whole "date time" text and put the date in front themselves.
        assertEquals("2:30 PM", AppHelper.formatTimeOfDay("2024-05-01 14:30:00"));
        // Day-first dates are read too, and hour 00 becomes 12 AM, not 0 AM.
        assertEquals("12:05 AM", AppHelper.formatTimeOfDay("01-05-2024 00:05:00"));
        assertEquals("9:00 AM", AppHelper.formatTimeOfDay("2024-05-01 09:00:00"));
    }

    @Test
    public void theNotificationTimeBecomesMillis() throws Exception {
        // MyGcmListenerService builds "d-M-yyyy, h:mm:ss a" in the default locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The expected value is parsed in the same default time zone, so the test holds in any
            // zone; 5-3-2024 means the 5th of March, and 2 PM is hour 14.
            long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 14:07:09").getTime();
            assertEquals(String.valueOf(expected), AppHelper.parseToMillisString("5-3-2024, 2:07:09 PM"));
            // Text that does not parse gives an empty string instead of an exception.
            assertEquals("", AppHelper.parseToMillisString("yesterday"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theRequestLanguageFollowsTheDeviceLocale() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            AppHelper.setLanguageFromLocale();
            assertEquals("de", AppConstants.language);
            Locale.setDefault(Locale.FRANCE);
            AppHelper.setLanguageFromLocale();
            // French has no mapping of its own, so the language falls back to "en".
            assertEquals("en", AppConstants.language);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
