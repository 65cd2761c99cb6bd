/*
 * After each edit, the text watcher rebuilds the field from its digits alone, so the text shown is
 * always what format produces for the current flags. The setters only change those flags, and a
 * new setting takes effect at the next edit, not on text already shown.
 */
package com.valsario.Common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An amount field that fills like a cash machine: the digits typed form the amount from the
 * right. With decimals on, the last two digits are the cents behind the separator ("1", "12",
 * "125", "1250" show "0.01", "0.12", "1.25", "12.50"). With the delimiter on, thousands are
 * grouped by "," (by " " when spacing is on too). Anything that is not a digit is dropped.
 */
public class ATMEditText extends AppCompatEditText {
    private boolean delimiter;
    private boolean spacing;
    private boolean decimals;
    private String separator = ".";
    /**
     * This flag is set while setText runs inside the watcher, so the nested afterTextChanged call
     * that setText fires returns at once instead of recursing.
     */
    private boolean formatting;

    public ATMEditText(Context context) {
        super(context);
        init();
    }

    public ATMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString());
                // Text is written back only when it differs, so text that is already formatted
                // ends the cycle here.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    setText(formatted);
                    // The caret moves to the end because the amount grows from the right.
                    setSelection(formatted.length());
                    formatting = false;
                }
            }
        });
    }

    public void setDelimiter(boolean delimiter) {
        this.delimiter = delimiter;
    }

    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
    }

    public void setDecimals(boolean decimals) {
        this.decimals = decimals;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    private String format(String text) {
        // Leading zeros are dropped, so "0012" is read as "12", and a lone "0" empties the field.
        String digits = text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.isEmpty()) {
            return "";
        }
        String whole = digits;
        String cents = "";
        if (decimals) {
            // Padding to at least three digits keeps one whole digit: "5" becomes "005", which
            // gives "0" and ".05".
            while (digits.length() < 3) {
                digits = "0" + digits;
            }
            whole = digits.substring(0, digits.length() - 2);
            cents = separator + digits.substring(digits.length() - 2);
        }
        if (delimiter) {
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < whole.length(); i++) {
                // A separator goes before each position where the count of remaining digits is a
                // multiple of three: for "1234567" that is before "234" and "567", which gives
                // "1,234,567".
                if (i > 0 && (whole.length() - i) % 3 == 0) {
                    grouped.append(spacing ? " " : ",");
                }
                grouped.append(whole.charAt(i));
            }
            whole = grouped.toString();
        }
        return whole + cents;
    }
}
