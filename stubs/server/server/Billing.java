// Replacement backend (a stand-in) for the app's server: its card processor.
package server;

import com.stripe.android.model.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The billing stand-in. Every charge and every card it is asked to keep is declined, unless test
 * code has set {@link #paid}; no endpoint and no setting changes it.
 */
public final class Billing {
    /** Set only by tests: charges go through and cards are kept. */
    public static volatile boolean paid;
    /** Set only by tests: the bank asks the card holder to confirm card setups and charges (3-D Secure). */
    public static volatile boolean secure;

    private static int charges;

    private Billing() {
    }

    /** Charges an amount to the customer's card; the charge id, or a decline. */
    static String charge(String customerId, double amount) throws Store.Fail {
        if (!paid || amount <= 0) {
            throw new Store.Fail(402, "Transaction declined.");
        }
        return "ch_" + customerId + "_" + (++charges);
    }

    /**
     * The card behind a payment method, as the card processor made it from the card entered (brand, last four
     * digits, expiry, holder), or a decline.
     */
    static JSONObject keepCard(String paymentMethod) throws Store.Fail {
        PaymentMethod method = paid ? PaymentMethod.retrieve(paymentMethod) : null;
        if (method == null) {
            throw new Store.Fail(402, "Your card was declined.");
        }
        try {
            return new JSONObject().put("CardId", method.id).put("Number", "************" + method.last4)
                    .put("Name", method.billingDetails.name).put("CardType", method.brand)
                    .put("ExpMonth", String.format(Locale.US, "%02d", method.expiryMonth))
                    .put("ExpYear", String.valueOf(method.expiryYear));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes the expiry and holder of a kept card, or a decline. */
    static void updateCard(JSONObject card, String month, String year, String holder) throws Store.Fail {
        if (!paid) {
            throw new Store.Fail(402, "Your card was declined.");
        }
        try {
            card.put("ExpMonth", month).put("ExpYear", year).put("Name", holder);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
