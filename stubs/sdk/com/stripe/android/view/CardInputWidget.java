// Stand-in for Stripe's com.stripe.android.view.CardInputWidget (stripe-android, not served).
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

/**
 * Card entry in one row: number, expiry (MM/YY) and CVC. getPaymentMethodCard gives the card only when all
 * three are valid: a 12 to 19 digit number that passes the Luhn check, an expiry month that has not ended, and a
 * 3 or 4 digit CVC. The CardValidCallback hears of every change.
 */
public class CardInputWidget extends LinearLayout {

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private CardValidCallback cardValidCallback;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = field(context, "1234 1234 1234 1234", 2f);
        expiryField = field(context, "MM/YY", 1f);
        cvcField = field(context, "CVC", 1f);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyValidity();
            }
        };
        numberField.addTextChangedListener(watcher);
        expiryField.addTextChangedListener(watcher);
        cvcField.addTextChangedListener(watcher);
    }

    private EditText field(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setCardNumber(String cardNumber) {
        numberField.setText(cardNumber);
    }

    /** year may be two or four digits. */
    public void setExpiryDate(int month, int year) {
        expiryField.setText(String.format(java.util.Locale.US, "%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvcCode) {
        cvcField.setText(cvcCode);
    }

    public void setCardValidCallback(CardValidCallback callback) {
        cardValidCallback = callback;
        notifyValidity();
    }

    /** The card, or null while any field is invalid. */
    public PaymentMethodCreateParams.Card getPaymentMethodCard() {
        if (!invalidFields().isEmpty()) {
            return null;
        }
        int[] expiry = expiry();
        return new PaymentMethodCreateParams.Card(digits(numberField), expiry[0], expiry[1], digits(cvcField));
    }

    private void notifyValidity() {
        if (cardValidCallback != null) {
            Set<CardValidCallback.Fields> invalid = invalidFields();
            cardValidCallback.onInputChanged(invalid.isEmpty(), invalid);
        }
    }

    private Set<CardValidCallback.Fields> invalidFields() {
        Set<CardValidCallback.Fields> invalid = EnumSet.noneOf(CardValidCallback.Fields.class);
        if (!luhnValid(digits(numberField))) {
            invalid.add(CardValidCallback.Fields.Number);
        }
        int[] expiry = expiry();
        if (expiry == null || !notExpired(expiry[0], expiry[1])) {
            invalid.add(CardValidCallback.Fields.Expiry);
        }
        String cvc = digits(cvcField);
        // A CVC of 3 or 4 digits passes here for any brand, unlike Stripe's widget, which wants
        // the CVC length of the brand the number shows.
        if (cvc.length() < 3 || cvc.length() > 4 || cvc.length() != cvcField.getText().toString().trim().length()) {
            invalid.add(CardValidCallback.Fields.Cvc);
        }
        return invalid;
    }

    /** {month, four-digit year}, or null when the field is not MM/YY. */
    private int[] expiry() {
        String text = expiryField.getText().toString().trim();
        if (!text.matches("\\d{2}/\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(3));
        return month >= 1 && month <= 12 ? new int[]{month, year} : null;
    }

    private static boolean notExpired(int month, int year) {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }

    private static boolean luhnValid(String number) {
        // Any length from 12 to 19 passes here, whatever the brand, unlike Stripe's widget, which
        // checks the number against the lengths its brand allows.
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("\\D", "");
    }
}
