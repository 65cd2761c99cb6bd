/*
 * Drives the rider's payment screens under Robolectric against a shared test backend, and checks
 * both what each screen shows and what the server stores afterwards. Setup creates and signs in a
 * new rider and puts its login token and encrypted id in the app's shared preferences. Teardown
 * resets the static Billing flags and card approval that some tests switch on, so each test starts
 * with a declining card processor. Tests build screens from Intents shaped like their callers' and
 * drive views with clicks and picker dialogs. They poll with TestHost.idleUntil until asynchronous
 * answers arrive, and the helpers at the end wrap pickers, a fake browser pass and the lookup of
 * started activities.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import server.Backend;
import server.Billing;

/**
 * The rider's payment screens: payment methods (EditPayment), the secure card page
 * (CheckoutPaymentActivity), the web page screen and the discount popup. Each test signs in a rider
 * of its own (the server is shared by all tests) and opens the screens the way their callers do.
 */
@RunWith(RobolectricTestRunner.class)
public class RiderPaymentTest {
    private Backend backend;
    private Application app;
    /**
     * The rider id goes into Intents and, encrypted, into the preferences; the login token goes
     * into every TestHost.call that reads back the stored card or default.
     */
    private String riderId;
    private String login;

    @Before
    public void signedInRider() {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        riderId = backend.addRider();
        login = backend.signIn(riderId);
        // commit() writes synchronously, so both values are stored before any activity is built in
        // the test.
        app.getSharedPreferences(AppConstants.prefsName, 0).edit().putString("Authorization", login)
                .putString("RIDER_ID", CryptoUtils.encrypt(riderId)).commit();
    }

    @After
    public void billingDeclinesAgain() {
        // These flags are static and shared by every test, so they are cleared after each test
        // whatever it set.
        Billing.paid = false;
        Billing.secure = false;
        TestHost.approveCards(false);
    }

    // ---- 1. payment methods ----

    @Test
    public void riderAddsACardFromTheSettings() throws Exception {
        EditPayment screen = paymentMethods();
        // The form is only filled once the screen's first load has shown cash as the default.
        TestHost.idleUntil("cash as default", () -> screen.cashDefaultDetails.getText().toString().equals(text(R.string.selected_cash_payment)));
        fillCard(screen, "Anna Meier", "4000 0566 5566 5556", 4, 5, "123");

        // Card approval is still off, so this first save ends in a dialog with the invalid-card
        // message.
        click(screen, R.id.save_card);
        TestHost.idleUntil("the card processor's answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(text(R.string.val_cardholdernum_invalid), message(ShadowDialog.getLatestDialog()));

        // With approval on but Billing.paid still false, the card gets through but the server
        // declines it, and its text comes back as a toast.
        TestHost.approveCards(true);
        click(screen, R.id.save_card);
        TestHost.idleUntil("the server's answer", () -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));
        // Once both are on, the third save succeeds and the screen finishes.
        Billing.paid = true;
        click(screen, R.id.save_card);
        TestHost.idleUntil("the saved card", screen::isFinishing);
        assertEquals(text(R.string.credit_added_success), ShadowToast.getTextOfLatestToast());
        // kept as entered: brand, last four, expiry and holder
        JSONObject card = new JSONObject(TestHost.call("api/payment/card", login));
        // Picker positions are zero-based, so month position 4 reads "05". The expected year is
        // read from the year view after position 5 was picked, so no fixed year is written into
        // the assertion.
        assertEquals("visa ************5556 05/" + ((TextView) screen.findViewById(R.id.year)).getText() + " Anna Meier",
                card.getString("CardType") + " " + card.getString("Number") + " " + card.getString("ExpMonth") + "/" + card.getString("ExpYear") + " " + card.getString("Name"));
    }

    @Test
    public void cardHolderExpiryAndCvvAreCheckedBeforeTheCardIsSent() {
        EditPayment screen = paymentMethods();
        // Each message below is asserted without idling the looper, so these checks run on the
        // click itself, before any request. The order is holder first, then expiry (nothing picked
        // yet), then a three-digit CVV rule failed by "12".
        click(screen, R.id.save_card);
        assertEquals(text(R.string.alert_card_holder), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.cardholderName)).setText("Anna Meier");
        click(screen, R.id.save_card);
        assertEquals(text(R.string.expired_card_validation), ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.month, 4);
        pick(screen, R.id.year, 5);
        ((EditText) screen.findViewById(R.id.cvv)).setText("12");
        click(screen, R.id.save_card);
        assertEquals(text(R.string.cvv_card_validation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenTheBankAsksTheSecurePageConfirmsTheCard() throws Exception {
        // All three switches are on, so the server asks for the bank's extra confirmation instead
        // of saving the card at once.
        TestHost.approveCards(true);
        Billing.paid = true;
        Billing.secure = true;
        EditPayment screen = paymentMethods();
        fillCard(screen, "Anna Meier", "4000 0027 6000 3184", 4, 5, "123");
        click(screen, R.id.save_card);
        // The one-element array lets the polling lambda hand the found Intent out to the test.
        Intent[] page = new Intent[1];
        TestHost.idleUntil("the bank's question", () -> (page[0] = startedForResult(screen, CheckoutPaymentActivity.class)) != null);

        // Robolectric does not launch started activities, so the checkout screen is built here
        // from the captured Intent.
        CheckoutPaymentActivity checkout = Robolectric.buildActivity(CheckoutPaymentActivity.class, page[0]).setup().get();
        browse(checkout.findViewById(R.id.webView));
        assertTrue(checkout.isFinishing());
        // Its result is handed back to the payment screen by hand, for the same reason.
        shadowOf(screen).receiveResult(page[0], shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());

        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your card is saved", message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click before the test checks whether the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The server reports the secure-confirmed card's status as the string "true".
        assertEquals("true", new JSONObject(TestHost.call("api/payment/card", login)).getString("Status"));
    }

    @Test
    public void riderChangesTheSavedCardsExpiryAndHolder() throws Exception {
        // The card is stored straight through TestHost, without the form, so the screen opens with
        // a saved card.
        saveCardOnTheServer();
        // as BookingScreen's card dialog opens it for a saved card
        Intent edit = new Intent(app, EditPayment.class).putExtra("RIDER_ID", riderId).putExtra("FROM", "EDITPAYMENT");
        EditPayment screen = Robolectric.buildActivity(EditPayment.class, edit).setup().get();
        TestHost.idleUntil("the saved card", () -> ((TextView) screen.findViewById(R.id.cardNumber)).getText().toString().endsWith("4242"));
        // The screen shows the brand, two spaces, then the masked last four digits.
        assertEquals("visa  **** 4242", ((TextView) screen.findViewById(R.id.cardNumber)).getText().toString());

        // With a saved card, the first save click is expected to switch the screen into editing
        // and relabel the button, not to send anything.
        click(screen, R.id.save_card);
        assertEquals(text(R.string.save), ((TextView) screen.findViewById(R.id.save)).getText().toString());
        ((EditText) screen.findViewById(R.id.cardholderName)).setText("Anna M. Meier");
        // Editing uses its own month and year pickers. Position 0 gives month "01".
        pick(screen, R.id.editmonth, 0);
        pick(screen, R.id.edityear, 6);
        click(screen, R.id.save_card);
        TestHost.idleUntil("the changed card", screen::isFinishing);
        assertEquals("Your card is updated", ShadowToast.getTextOfLatestToast());
        JSONObject card = new JSONObject(TestHost.call("api/payment/card", login));
        assertEquals("Anna M. Meier 01 2031", card.getString("Name") + " " + card.getString("ExpMonth") + " " + card.getString("ExpYear"));
    }

    @Test
    public void whenTheTokenRequestGetsNoAnswerTheLoaderClosesWithTheNoInternetMessage() {
        // tokenUrl is a static field. It is pointed at an unreachable host here and restored in
        // finally, so later tests get the real URL back even if this one fails.
        String tokenUrl = AppConstants.tokenUrl;
        AppConstants.tokenUrl = TestHost.unreachable() + "api/token";
        try {
            Intent edit = new Intent(app, EditPayment.class).putExtra("RIDER_ID", riderId).putExtra("FROM", "EDITPAYMENT");
            EditPayment screen = Robolectric.buildActivity(EditPayment.class, edit).setup().get();
            TestHost.idleUntil("the no-internet message", () -> text(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            // The failed request must also dismiss the loader, not only show the toast.
            assertFalse(screen.progressDialog.isShowing());
        } finally {
            AppConstants.tokenUrl = tokenUrl;
        }
    }

    @Test
    public void riderPicksTheCardOrCashAsDefault() throws Exception {
        // A saved card must exist before the card can be picked as the default.
        saveCardOnTheServer();
        EditPayment screen = paymentMethods();
        TestHost.idleUntil("cash as default", () -> screen.cashDefaultDetails.getText().toString().equals(text(R.string.selected_cash_payment)));

        screen.cardDefaultSwitch.performClick();
        TestHost.idleUntil("card as default", () -> screen.cardDefaultDetails.getText().toString().equals(text(R.string.selected_card_payment)));
        assertEquals(text(R.string.selected_card_payment), ShadowToast.getTextOfLatestToast());
        // The server stores card as default type "2" and cash as "1", as the next check shows.
        assertEquals("2", new JSONObject(TestHost.call("api/payment/get-default", login)).getString("DefaultPaymentType"));

        screen.cashDefaultSwitch.performClick();
        TestHost.idleUntil("cash again", () -> screen.cashDefaultDetails.getText().toString().equals(text(R.string.selected_cash_payment)));
        assertEquals("1", new JSONObject(TestHost.call("api/payment/get-default", login)).getString("DefaultPaymentType"));
        // Choosing cash also sets the static AppConstants.paymentMethod.
        assertEquals("cash", AppConstants.paymentMethod);
    }

    @Test
    public void addANewCardOpensAnEmptyCardForm() {
        Intent edit = new Intent(app, EditPayment.class).putExtra("RIDER_ID", riderId).putExtra("FROM", "EDITPAYMENT");
        EditPayment screen = Robolectric.buildActivity(EditPayment.class, edit).setup().get();
        click(screen, R.id.addanewcard);
        // The first started Intent is taken off the queue here, so the later call returns only
        // what the delete confirmation starts.
        Intent added = shadowOf(screen).getNextStartedActivity();
        assertEquals("ADDPAYMENT", added.getStringExtra("FROM"));

        click(screen, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen started after confirming the delete is built as an EditPayment. It opens as
        // an empty form: number field shown, add-card button hidden.
        EditPayment form = Robolectric.buildActivity(EditPayment.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.cardviewCardNumber).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.addanewcard).getVisibility());
    }

    @Test
    public void cardNumberIsGroupedInFoursAndShowsItsBrand() {
        EditPayment screen = paymentMethods();
        EditText number = screen.findViewById(R.id.cardholderNum);
        // Spaces are added as the text is set: 16 digits give four groups of four, and the
        // 15-digit number below gives 4, 4, 4 and 3. The brand name and logo are updated from the
        // number at the same time.
        number.setText("5555555555554444");
        assertEquals("5555 5555 5555 4444", number.getText().toString());
        assertEquals("Mastercard", screen.selectedCardName);
        assertEquals(R.drawable.master_card_pay, shadowOf(screen.cardLogoView.getDrawable()).getCreatedFromResId());
        number.setText("378282246310005");
        assertEquals("3782 8224 6310 005", number.getText().toString());
        assertEquals("Amex", screen.selectedCardName);
    }

    @Test
    public void pickersApplyTheChoiceAndNoRestoresTheLastApplied() {
        EditPayment screen = paymentMethods();
        // Position 2 is applied, so "03" becomes the last applied month.
        pick(screen, R.id.month, 2);
        click(screen, R.id.month);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping position 10 shows "11" at once, before any button is pressed.
        dialog.getListView().performItemClick(null, 10, 10);
        assertEquals("11", ((TextView) screen.findViewById(R.id.month)).getText().toString());
        // The neutral button brings back "03", the last applied choice, rather than leaving the
        // tapped one.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03", ((TextView) screen.findViewById(R.id.month)).getText().toString());

        click(screen, R.id.year);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.expired_card_validation), ShadowToast.getTextOfLatestToast());
    }

    // ---- 2. the web page screen ----

    @Test
    public void webPageScreenClosesOnceThePageReportsSuccess() {
        // as DriverLoggedin's help line opens it; no caller's page ever reports status=Success
        Intent help = new Intent(app, WebViewActivity.class).putExtra("Url", text(R.string.help_url));
        // The screen loads the Url extra unchanged.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(text(R.string.help_url), shadow.getLastLoadedUrl());

        String next = text(R.string.help_url) + "/contact";
        // The client handles a link itself (returns true) and loads it in the same view, so the
        // screen stays open.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        shadow.getWebViewClient().onPageFinished(web, next);
        assertEquals(next, shadow.getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        String done = text(R.string.help_url) + "?status=Success";
        // Only a URL carrying status=Success makes the screen finish once that page has finished.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, done);
        shadow.getWebViewClient().onPageFinished(web, done);
        assertTrue(screen.isFinishing());
    }

    // ---- 3. the discount popup ----

    @Test
    public void theDiscountPopupShowsAmountAndDatesAndClosesOnTouch() {
        // as MyGcmListenerService opens it for a discount push (PushTest delivers the push)
        Intent popup = new Intent(app, DiscountActivity.class).putExtra("DISCOUNT_AMMOUNT", "10").putExtra("DISCOUNT_LABEL", "Spring")
                .putExtra("DISCOUNT_START_DATE", "1-3-2031").putExtra("DISCOUNT_END_DATE", "15-3-2031");
        // The popup is a dialog shown by the activity, so its views are looked up in the latest
        // dialog.
        DiscountActivity screen = Robolectric.buildActivity(DiscountActivity.class, popup).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The amount extra gets a percent sign.
        assertEquals("10%", ((TextView) shown.findViewById(R.id.txt_2)).getText().toString());
        // The start and end dates are merged into one day range with a capitalised short month
        // name.
        assertEquals(text(R.string.from_caps) + ": 1-15 MAR, 2031", ((TextView) shown.findViewById(R.id.enddatetext)).getText().toString());
        // Touching anywhere on the popup's root layout finishes the activity.
        shown.findViewById(R.id.ll_parent).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    /** The settings' payment line, as a signed-in rider opens it. */
    private EditPayment paymentMethods() {
        // The settings screen opens as the main screen opens it, with FROM set to "Main". The
        // payment line starts EditPayment, whose Intent is built into a real activity here.
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class,
                new Intent(app, NewSettingActivity.class).putExtra("FROM", "Main")).setup().get();
        click(settings, R.id.setting_payment);
        return Robolectric.buildActivity(EditPayment.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets holder, number, month, year and CVV, in that order, through the same views and pickers
     * a rider would use.
     */
    private void fillCard(EditPayment screen, String holder, String number, int month, int year, String cvv) {
        ((EditText) screen.findViewById(R.id.cardholderName)).setText(holder);
        ((EditText) screen.findViewById(R.id.cardholderNum)).setText(number);
        pick(screen, R.id.month, month);
        pick(screen, R.id.year, year);
        ((EditText) screen.findViewById(R.id.cvv)).setText(cvv);
    }

    /** Opens a picker, chooses the item at a position and applies it. */
    private static void pick(Activity screen, int picker, int position) {
        // The picker's dialog is taken as the newest one, so the view must open exactly one
        // dialog.
        click(screen, picker);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The position is passed as both position and id. Positions are zero-based: position 4 is
        // the fifth item.
        items.performItemClick(null, position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted before the caller reads the picked
        // value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveCardOnTheServer() throws Exception {
        // Billing.paid must be on before saving, or the server declines the card, as the first
        // test shows.
        Billing.paid = true;
        TestHost.saveCard(login);
    }

    /**
     * Plays the browser of a WebView: fetches the page the screen loaded and follows the server's
     * redirect through the screen's WebViewClient, as the WebView does.
     */
    private static void browse(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        HttpURLConnection http = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // Redirects are not followed automatically, so the Location header can go through the
        // screen's shouldOverrideUrlLoading, as a WebView would.
        http.setInstanceFollowRedirects(false);
        // Any 3xx status counts as a redirect; other answers skip straight to page-finished.
        if (http.getResponseCode() / 100 == 3) {
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, http.getHeaderField("Location"));
        }
        // Page-finished gets the last loaded URL, which is the redirect target if the client
        // loaded it.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    /** The next screen an activity started for a result, if it is of the given class. */
    private static Intent startedForResult(Activity screen, Class<?> target) {
        ShadowActivity.IntentForResult next;
        // Queued Intents of other classes are taken off and dropped while searching. Null means
        // the queue is empty, so idleUntil keeps polling.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent().getClassName().equals(target.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String text(int id) {
        // Expected texts are read from the app's resources rather than written out, so they follow
        // the string resources.
        return app.getString(id);
    }
}
