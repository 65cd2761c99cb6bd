/*
 * Checks that ATMEditText, set up as a tip field with decimals and no delimiter or spacing, reads
 * typed digits as cents that shift left the way a cash machine keypad does.
 */
package com.valsario.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATMEditTextTest {

    private ATMEditText tipField() {
        // As DriverMapActivity's tip dialog sets it up.
        ATMEditText field = new ATMEditText(RuntimeEnvironment.getApplication());
        field.setDelimiter(false);
        field.setSpacing(false);
        field.setDecimals(true);
        field.setSeparator(".");
        return field;
    }

    @Test
    public void digitsFillTheAmountFromTheRight() {
        ATMEditText field = tipField();
        // Each new digit moves the earlier ones one place left: 1 gives 0.01, 12 gives 0.12, 125
        // gives 1.25, and 1250 gives 12.50.
        field.setText("1");
        assertEquals("0.01", field.getText().toString());
        field.append("2");
        assertEquals("0.12", field.getText().toString());
        field.append("5");
        assertEquals("1.25", field.getText().toString());
        field.append("0");
        assertEquals("12.50", field.getText().toString());
        // cleared, it stays empty rather than "0.00"
        field.setText("");
        assertEquals("", field.getText().toString());
    }
}
