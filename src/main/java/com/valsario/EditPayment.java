/*
 * Lets a rider add a card, edit a stored card's expiry and holder name, and choose cash or card as
 * the default payment, all in one activity whose layout depends on the FROM extra. Every server
 * call builds a JSON body, encrypts it into a single "data" field and goes through sendRequest,
 * which first obtains an access token and then posts through TokenRequestCallback. Replies come
 * back to onResponse, keyed by request codes 1001 to 1005. A new card goes to Stripe first, and
 * the server receives only the payment method id that Stripe returns. In edit mode the
 * card-details reply (1002) chains into the default-payment fetch (1004), whose reply sets the two
 * switches; their listeners then post the chosen default (1005).
 */
package com.valsario;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.SupportedCardTypesView;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.CardValidCallback;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes picked by the FROM extra: "ADDPAYMENT" shows blank card entry with month,
 * year and CVV pickers, and "EDITPAYMENT" shows the stored card read-only until the save button is
 * tapped once. The activity is also the ResponseListener that TokenRequestCallback installs before
 * each request. Because of that, ResponseHandler can route every reply back into onResponse here.
 */
public class EditPayment extends AppCompatActivity implements CardEditText.OnCardTypeChangedListener, ResponseListener {

    TextView monthView, yearView, cardNumberView, saveView, deleteView, addNewCardView, editMonthView, editYearView;
    /**
     * Regexes for card brands, tested against the digits-only number as it is typed; they are
     * filled in onCreate and also added to cardPatterns, and afterTextChanged compares each
     * matching pattern back against these fields by string equality to pick the brand.
     */
    String visaPattern, mastercardPattern, amexPattern, dinersClubPattern, discoverPattern, jcbPattern, maestroPattern, electronPattern, dankortPattern, interpaymentPattern, unionpayPattern;
    ImageView cardLogoView, backButton, editIcon;
    EditText cardNumberEdit, cvvEdit, cardHolderNameEdit;
    CardView editYearMonthCard, newYearMonthCvvCard, cardNumberCard, cashDefaultCard, creditDefaultCard, saveCardButton;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    Stripe stripe;
    private SupportedCardTypesView cardTypesView;
    /**
     * The brands shown in the supported-types strip; onCardTypeChanged restores this set whenever
     * the detected brand becomes EMPTY.
     */
    private static final CardType[] supportedCardTypes = {CardType.VISA, CardType.MASTERCARD, CardType.AMEX};
    /**
     * Shared by both paths that show progress: onCreate creates one that onResume shows in add
     * mode, and sendRequest replaces it whenever a request asks for progress. Whichever instance
     * is current is what dismissProgress closes.
     */
    ProgressDialog progressDialog;
    LinearLayout addDeleteLayout;
    /**
     * Kept as the text "true" or "false", not a boolean; it starts from the CARD_AVAILABLE_STATUS
     * extra and becomes "true" after a successful save (1001) or a card-details reply with a
     * non-empty number (1002). With a card default ("2"), "false" stops both back paths from
     * finishing.
     */
    String cardAvailable = "false";
    AlertDialog resultDialog;
    TextView cardDefaultDetails, cashDefaultDetails;
    SwitchCompat cardDefaultSwitch, cashDefaultSwitch;
    /**
     * Assigned to this activity in TokenRequestCallback.onToken, so it is null until the first
     * token arrives. ResponseHandler dispatches through it.
     */
    ResponseListener responseListener;
    /**
     * origin is the FROM extra; "EDITPAYMENT" selects edit mode, and any other value, including
     * the empty default, lays out add mode in init.
     */
    String origin = "", cardNumber = "", cardHolderName = "";
    /**
     * Filled in onCreate in the order visa, mastercard, amex, diners, discover, jcb, maestro,
     * electron, dankort, interpayment, unionpay; the watcher stops at the first match, so this
     * order decides overlapping prefixes.
     */
    ArrayList<String> cardPatterns = new ArrayList<>();
    /**
     * selectionDone is "false" until the first 1005 reply after each resume, which silences the
     * toast for the choice that the 1004 reply triggers by setting the switches.
     * defaultPaymentType holds "1" for cash or "2" for card, from 1004 or 1005 replies.
     */
    String token, selectionDone = "false", defaultPaymentType = "";
    /**
     * paymentMethodId is the Stripe payment method id set in createPaymentMethod's onSuccess and
     * sent as PaymentMethod by submitPaymentMethod.
     */
    String selectedCardName, uniqueId, paymentMethodId = "";
    SharedPreferences preferences;
    /**
     * Taken from the RIDER_ID extra and therefore null when the extra is absent; most request
     * builders then fall back to the encrypted RIDER_ID preference.
     */
    private String riderId = "";
    /**
     * Launches the checkout screen when a save reply needs further action; its result callback is
     * registered in onCreate.
     */
    ActivityResultLauncher<Intent> cardResultLauncher;
    /**
     * Sends request 1001 after Stripe has created a payment method; the reply either finishes the
     * screen or opens the checkout screen for an extra step.
     */
    private void submitPaymentMethod() {
        String url = AppConstants.SAVE_PAYMENT_METHOD_URL;
        HashMap<String, String> params = new HashMap<>();
        // Uses the intent's rider id when present, otherwise decrypts the stored RIDER_ID; with
        // neither, decrypt receives the empty default.
        params.put("UserId", riderId != null ? riderId : CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));
        params.put("Platform", "1");
        params.put("PaymentMethod", paymentMethodId);
        params.put("ReturnUrl", "http://my.app/");

        // Every request body is the same shape: the fields as JSON, encrypted into one string
        // under the key "data", which PaymentRequest.getParams sends as the form body.
        JSONObject jsonObject = new JSONObject(params);
        String data = CryptoUtils.encrypt(jsonObject.toString());
        HashMap<String, String> dataParams = new HashMap<>();
        dataParams.put("data", data);


        // The third argument is the endpoint URL and the last is the activity's token field, which
        // sendRequest passes on as the callback's url and token respectively.
        sendRequest(dataParams, 1001, url, true, getResources().getString(R.string.loading), token);
    }

    /**
     * Shows progress if asked, then, when online, asks TokenGenerationActivity for an access token
     * using the stored Authorization value; the request itself is posted later from
     * TokenRequestCallback.onToken. The parameter named token carries the URL and the parameter
     * named type carries the unique-id header value.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String token, boolean showProgress, String Loadingmsg, String type) {
        try {
            // A fresh dialog replaces the field each time, so dismissProgress later closes this
            // one; with showProgress false the previous dialog is left in the field untouched,
            // which is what lets a 1004 reply close the dialog opened for 1002.
            if (showProgress) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(Loadingmsg);
                progressDialog.setCancelable(false);
                showProgress();
            }
            // When offline, no token is requested and no reply will ever arrive, so the dialog has
            // to be closed here and the user told directly.
            if (NetworkUtils.isNetworkConnected(EditPayment.this)) {

                // The constructor's parameter order is (activity, url, showProgress, requestCode,
                // params, token), so token here lands in the url slot and type in the token slot.
                TokenCallback tokenCallback = new TokenRequestCallback(this, token, showProgress, requestCode, params, type);
                TokenGenerationActivity tokenGenerationActivity = new TokenGenerationActivity(tokenCallback);
                // The stored Authorization value, empty if never saved, is the refresh credential
                // for the token task; PaymentRequest later sends the same stored value in its
                // Authorization header.
                String refreshToken = sharedPrefs.getString("Authorization", "");
                tokenGenerationActivity.executeTokenTask(refreshToken);
            } else {
                if (showProgress) {
                    dismissProgress();
                }
                Toast.makeText(getApplicationContext(), "" + getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            // Any failure while starting the request would otherwise leave a non-cancelable dialog
            // on screen, since no handler will run to close it.
            if (showProgress) {
                dismissProgress();
            }
        }

    }

    /**
     * Asks for confirmation with Yes and No buttons; Yes starts this activity again in ADDPAYMENT
     * mode with CARD_AVAILABLE_STATUS "true", so the user enters a replacement card in a new
     * screen.
     */
    private void showDeleteConfirmation() {
        TextView TvTittle = new TextView(getApplicationContext());
        TvTittle.setText(getResources().getString(R.string.add_delete_title));
        TvTittle.setPadding(20, 20, 20, 20);
        TvTittle.setGravity(Gravity.CENTER);
        TvTittle.setTextColor(Color.BLACK);
        TvTittle.setTextSize(18);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCustomTitle(TvTittle);
        alertDialog.setMessage(getResources().getString(R.string.add_delete))
                .setNegativeButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent gotoAddCard = new Intent(EditPayment.this, EditPayment.class);
                        gotoAddCard.putExtra("FROM", "ADDPAYMENT");
                        gotoAddCard.putExtra("CARD_AVAILABLE_STATUS", "true");
                        startActivity(gotoAddCard);
                    }
                });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
        // The message view exists only after show(), so styling it has to come after the dialog is
        // displayed.
        TextView messageView = (TextView) alertDialog1.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setGravity(Gravity.CENTER);
        }
        messageView.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));

        Button cancelB5 = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelB6 = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Both buttons receive the positive button's LayoutParams instance with weight 10, so they
        // share the row equally before being aligned left and right.
        LinearLayout.LayoutParams positiveButtonLL5 = (LinearLayout.LayoutParams) cancelB5.getLayoutParams();

        positiveButtonLL5.weight = 10;
        cancelB5.setLayoutParams(positiveButtonLL5);
        cancelB6.setLayoutParams(positiveButtonLL5);

        alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.RIGHT);

        alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Posts request 1005 with PaymentType "1" (cash) or "2" (card); the reply's Message text, not
     * this argument, decides which labels and defaultPaymentType value are set.
     */
    private void selectPaymentType(String cardType) {
        try {
            String url = AppConstants.SET_DEFAULT_PAYMENT_URL;
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserId", riderId != null ? riderId : CryptoUtils.decrypt(preferences.getString("RIDER_ID", ""))));
            nameValuePairs.add(new BasicNameValuePair("Language", AppConstants.language));
            nameValuePairs.add(new BasicNameValuePair("environment", AppConstants.environment));
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("u_unique_id", uniqueId));
            nameValuePairs.add(new BasicNameValuePair("user_type", "rider"));
            nameValuePairs.add(new BasicNameValuePair("PaymentType", cardType));

            // JSONObject.put only throws for invalid numbers or null keys, so the catch is
            // effectively unreachable for these string fields; the body is encrypted even if it
            // did.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserId", riderId != null ? riderId : CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));
                jsonObject.put("Language", AppConstants.language);
                jsonObject.put("environment", AppConstants.environment);
                jsonObject.put("platform", "android");
                jsonObject.put("u_unique_id", uniqueId);
                jsonObject.put("user_type", "rider");
                jsonObject.put("PaymentType", cardType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = CryptoUtils.encrypt(jsonObject.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("data", data);

            // The dialog shown here is closed by ResponseHandler, because 1005 is not the excluded
            // code 1002.
            sendRequest(params, 1005, url, true, getResources().getString(R.string.loading), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by ResponseHandler, ErrorHandler and TokenRequestCallback as well as from here; the
     * null and isShowing checks make repeated calls harmless.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown by the system back button when card is the default but no card is on file; OK only
     * closes the dialog, so the user stays on this screen.
     */
    private void showInvalidCardDialog() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        alertDialog2.setMessage(getResources().getString(R.string.pls_add_valid_creditcard));
        alertDialog2.setCancelable(false);
        alertDialog2.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert12 = alertDialog2.create();
        alert12.show();
    }

    /**
     * Builds the dialog from the guest_dialog layout with its own OK view; its button closes the
     * dialog only while a network connection exists, otherwise it shows the no-internet toast and
     * stays open.
     */
    private void showGuestDialog() {
        LayoutInflater inflater = LayoutInflater.from(EditPayment.this);
        final View dialogView = inflater.inflate(R.layout.guest_dialog, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditPayment.this);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        final AlertDialog guestDialog = alertDialog.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame, and this must be set before show().
        guestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        guestDialog.show();


        TextView yesBtn = dialogView.findViewById(R.id.ok_btn);
        TextView tvtittle = dialogView.findViewById(R.id.tvTitel);
        TextView verifyEmailDesc = dialogView.findViewById(R.id.verifyEmailDesc);
        verifyEmailDesc.setText(getApplicationContext().getResources().getString(R.string.pls_add_ur_credit_card_details));
        tvtittle.setText(getApplicationContext().getResources().getString(R.string.add_credit_card));
        tvtittle.setVisibility(View.VISIBLE);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(EditPayment.this)) {
                    guestDialog.dismiss();
                } else {
                    Toast.makeText(EditPayment.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView messageView = (TextView) guestDialog.findViewById(android.R.id.message);
        messageView.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));


        guestDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        guestDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button cancelB6 = guestDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL6 = (LinearLayout.LayoutParams) cancelB6.getLayoutParams();
        positiveButtonLL6.weight = 10;
        cancelB6.setLayoutParams(positiveButtonLL6);
        guestDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        guestDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        guestDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        guestDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows whatever dialog the field currently holds, without creating one; in add mode onResume
     * relies on the instance made in onCreate.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Sends request 1003 with the expiry month and year from the edit pickers and the trimmed
     * holder name; unlike the other builders, UserId is taken from riderId alone, without the
     * preference fallback.
     */
    private void updateCardDetails() {
        String url = AppConstants.UPDATE_CARD_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("UserId", riderId);
        params.put("ExpMonth", editMonthView.getText().toString());
        params.put("ExpYear", editYearView.getText().toString());
        params.put("Name", cardHolderNameEdit.getText().toString().trim());

        JSONObject jsonObject = new JSONObject(params);
        String data = CryptoUtils.encrypt(jsonObject.toString());
        HashMap<String, String> dataParams = new HashMap<>();
        dataParams.put("data", data);

        sendRequest(dataParams, 1003, url, true, getResources().getString(R.string.loading), token);
    }

    /**
     * Binds the views and wires the back arrow, mode-dependent visibility, the two default-payment
     * switches, the card number watcher and the save, delete and add buttons. Must run after
     * setContentView, and before cardLogoView is bound in onCreate, which the watcher reads only
     * once typing starts.
     */
    private void init() {
        backButton = (ImageView) findViewById(R.id.imgback);
        // With card as the default ("2") and no card on file, the arrow shows the add-card dialog
        // instead of leaving; in every other case, including an empty default, it finishes.
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (!defaultPaymentType.equals("") && defaultPaymentType.equals("2")) {

                    if (!cardAvailable.equals("") && cardAvailable.equals("false")) {

                        showGuestDialog();
                    } else {
                        finish();
                    }
                }
                else
                    finish();

            }
        });

        cardHolderNameEdit = (EditText) findViewById(R.id.cardholderName);
        cardNumberEdit = (EditText) findViewById(R.id.cardholderNum);
        monthView = (TextView) findViewById(R.id.month);
        editMonthView = (TextView) findViewById(R.id.editmonth);
        editYearView = (TextView) findViewById(R.id.edityear);
        yearView = (TextView) findViewById(R.id.year);
        cvvEdit = (EditText) findViewById(R.id.cvv);
        deleteView = (TextView) findViewById(R.id.delete);

        addDeleteLayout = (LinearLayout) findViewById(R.id.add_delete_lay);
        addNewCardView = (TextView) findViewById(R.id.addanewcard);
        saveView = (TextView) findViewById(R.id.save);

        saveCardButton = (CardView) findViewById(R.id.save_card);
        editIcon = (ImageView) findViewById(R.id.edit_icon);
        newYearMonthCvvCard = (CardView) findViewById(R.id.newYearMonthCvv);
        editYearMonthCard = (CardView) findViewById(R.id.editYearMonthCardView);

        cardNumberCard = (CardView) findViewById(R.id.cardviewCardNumber);
        cardNumberView = (TextView) findViewById(R.id.cardNumber);
        cardDefaultDetails = (TextView) findViewById(R.id.cardDefaultdetails);
        cashDefaultDetails = (TextView) findViewById(R.id.cashDefaultdetails);
        creditDefaultCard = (CardView) findViewById(R.id.creditDefaultCardView);
        cashDefaultCard = (CardView) findViewById(R.id.cashDefaultCardView);

        cardDefaultSwitch = (SwitchCompat) findViewById(R.id.cardDefaultSwitch);
        cashDefaultSwitch = (SwitchCompat) findViewById(R.id.cashDefaultSwitch);

        // Edit mode hides number, new expiry and CVV entry, shows the stored-card row and the edit
        // pickers, and locks the fields until the save button is tapped once, since that button
        // then reads "edit".
        if (origin.equals("EDITPAYMENT")) {
            deleteView.setVisibility(View.VISIBLE);
            addDeleteLayout.setVisibility(View.VISIBLE);
            addNewCardView.setVisibility(View.VISIBLE);
            cardNumberCard.setVisibility(View.GONE);
            newYearMonthCvvCard.setVisibility(View.GONE);
            editYearMonthCard.setVisibility(View.VISIBLE);
            saveView.setText(getResources().getString(R.string.edit));
            editIcon.setVisibility(View.VISIBLE);
            cardHolderNameEdit.setEnabled(false);
            editMonthView.setEnabled(false);
            editYearView.setEnabled(false);
        } else {
            // Add mode shows blank entry fields with the save caption, which the save button
            // checks before validating.
            deleteView.setVisibility(View.GONE);
            addDeleteLayout.setVisibility(View.GONE);
            addNewCardView.setVisibility(View.GONE);
            cardNumberCard.setVisibility(View.VISIBLE);
            newYearMonthCvvCard.setVisibility(View.VISIBLE);
            editYearMonthCard.setVisibility(View.GONE);
            saveView.setText(getResources().getString(R.string.save));
            editIcon.setVisibility(View.GONE);
            // Until a stored card is fetched, the number label shows the accepted brands joined as
            // "A | B | C".
            String cardTypes = getResources().getString(R.string.head_visa) + " | " + getResources().getString(R.string.head_mastercard) + " | " + getResources().getString(R.string.head_amex);
            cardNumberView.setText(cardTypes);
            cardHolderNameEdit.setEnabled(true);
            editMonthView.setEnabled(true);
            editYearView.setEnabled(true);
        }

        // The two switches act as a pair: checking card unchecks cash and posts "2". Unchecking
        // card directly is undone by checking cash on the next UI pass, so one of them stays on.
        // The unchecked-cash callback this triggers only re-checks an already checked card switch,
        // and setChecked with an unchanged value fires no listener, so the two do not loop.
        cardDefaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cashDefaultSwitch.setChecked(false);
                    selectPaymentType("2");
                } else {
                    // Posting instead of calling setChecked inline keeps the other switch's
                    // listener from running inside this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cashDefaultSwitch.setChecked(true);
                        }
                    });
                }
                // A result dialog left open from the checkout flow is closed whenever the default
                // changes.
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }
        });
        // Mirror of the card switch: checking cash unchecks card, records "cash" in the shared
        // AppConstants.paymentMethod and posts "1". Unchecking it re-checks card on the next UI
        // pass.
        cashDefaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cardDefaultSwitch.setChecked(false);
                    AppConstants.paymentMethod = "cash";
                    selectPaymentType("1");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardDefaultSwitch.setChecked(true);
                        }
                    });
                }
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }
        });

        // Reformats the number on every change and sets the brand logo from the digits typed so
        // far; the reformatting writes back into the same field, so it has to detach itself while
        // doing so.
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keep only digits and put a space after every group of four
                String foo = s.toString().replaceAll("\\D", "");
                // Inserts a space after each run of four digits that is followed by another digit,
                // so "411111111" becomes "4111 1111 1" and a trailing full group gets no space.
                String foo_processed = foo.replaceAll("(\\d{4})(?=\\d)(?=\\d)(?=\\d)", "$1 ");
                // setText below would call onTextChanged again; removing the watcher first and
                // re-adding it after setSelection prevents endless recursion.
                cardNumberEdit.removeTextChangedListener(this);
                int realPosition = cardNumberEdit.getSelectionEnd();
                // Positions 5, 10 and 15 sit just after a group boundary, where the re-inserted
                // space shifts the caret. Typing the fifth digit into "4111" gives "41111" with
                // the caret at 5, count 1 greater than before 0, so it moves to 6, the end of
                // "4111 1".
                if (realPosition == 5 || realPosition == 10 || realPosition == 15) {
                    if (count > before)
                        realPosition++;
                    else
                        realPosition--;

                    // Only at these boundaries is the logo toggled here: shown while digits are
                    // added, hidden while deleting; afterTextChanged then sets the image itself.
                    if (count > before) {
                        cardLogoView.setVisibility(View.VISIBLE);
                    } else {
                        cardLogoView.setVisibility(View.GONE);
                    }
                }
                cardNumberEdit.setText(foo_processed);
                try {
                    // If the adjusted position is beyond the new text, setSelection throws and the
                    // caret falls back to one before the end of s.
                    cardNumberEdit.setSelection(realPosition);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    cardNumberEdit.setSelection((s.length()) - 1);
                }
                cardNumberEdit.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before matching, so the patterns see only digits. When no
                // pattern matches, for example fewer digits than a brand needs, selectedCardName
                // and the logo keep whatever the last match set.
                try {
                    // The first matching pattern decides the card brand and its logo
                    String numentered = s.toString().trim().replace(" ", "").trim();
                    // Patterns are tried in cardPatterns order and the loop breaks on the first
                    // match. "4026123" matches the visa pattern, which needs 7 or more digits,
                    // before electron is tried, but "40261" has only 5 digits and so falls through
                    // to electron.
                    for (String pattern : cardPatterns) {
                        if (numentered.matches(pattern)) {
                            if (visaPattern.equals(pattern.toString())) {
                                selectedCardName = "Visa";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.visa_card));
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (mastercardPattern.equals(pattern.toString())) {
                                selectedCardName = "Mastercard";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.master_card_pay));
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (amexPattern.equals(pattern.toString())) {
                                selectedCardName = "Amex";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.amex_icon));
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (maestroPattern.equals(pattern.toString())) {
                                selectedCardName = "Maestro";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.maestro_icon));
                                cardLogoView.setVisibility(View.VISIBLE);
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (dinersClubPattern.equals(pattern.toString())) {
                                selectedCardName = "Diners Club" + "";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.dinersclub));
                                cardLogoView.setVisibility(View.VISIBLE);
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (discoverPattern.equals(pattern.toString())) {
                                selectedCardName = "Discover";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.discover));
                                cardLogoView.setVisibility(View.VISIBLE);
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (jcbPattern.equals(pattern.toString())) {
                                selectedCardName = "JCB";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.jcb));
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else if (electronPattern.equals(pattern.toString())) {
                                // Electron, Dankort and Interpayment set only the name; the logo
                                // is not changed for them.
                                selectedCardName = "Electron";
                                break;

                            } else if (dankortPattern.equals(pattern.toString())) {
                                selectedCardName = "Dankort.";
                                break;

                            } else if (interpaymentPattern.equals(pattern.toString())) {
                                selectedCardName = "Interpayment";
                                break;

                            } else if (unionpayPattern.equals(pattern.toString())) {
                                selectedCardName = "Unionpay";
                                cardLogoView.setImageDrawable(getResources().getDrawable(R.drawable.unionpay));
                                cardLogoView.setVisibility(View.VISIBLE);
                                break;

                            } else {
                                cardLogoView.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        // In add mode validates the form, builds a Stripe payment method and on success posts it
        // as 1001; in edit mode the first tap unlocks the fields and a later tap posts the update.
        saveCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failing one shows a toast: holder name,
                // month, year, CVV present, CVV at least 3 characters.
                if (origin.equals("ADDPAYMENT")) {

                    if (cardHolderNameEdit.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_card_holder), Toast.LENGTH_SHORT).show();
                    } else if (monthView.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                    } else if (yearView.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                    } else if (cvvEdit.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.cvv_card_validation), Toast.LENGTH_SHORT).show();
                    } else if (cvvEdit.getText().length() < 3) {
                        Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.cvv_card_validation), Toast.LENGTH_SHORT).show();
                    }
                    else if (cardHolderNameEdit.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.alert_card_holder), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Month and year come from the picker arrays as text and are parsed as
                        // integers here, so non-numeric entries in those arrays would throw.
                        int month_data = Integer.parseInt(monthView.getText().toString().trim());
                        int year_data = Integer.parseInt(yearView.getText().toString().trim());

                        // The layout's CardInputWidget is filled in code and used only to build
                        // Stripe card params; the number is passed with all whitespace removed.
                        CardInputWidget mCardInputWidget = (CardInputWidget) findViewById(R.id.cardInputWidget);

                        mCardInputWidget.setCardNumber(cardNumberEdit.getText().toString().replaceAll("\\s+",""));
                        mCardInputWidget.setExpiryDate(month_data, year_data);
                        mCardInputWidget.setCvcCode(cvvEdit.getText().toString());
                        final PaymentMethodCreateParams.Card cardval = mCardInputWidget.getPaymentMethodCard();

                        PaymentMethod.BillingDetails billingDetails = new PaymentMethod.BillingDetails.Builder()
                                .setName(cardHolderNameEdit.getText().toString())
                                .build();
                        // getPaymentMethodCard returns null when the widget judges the input
                        // invalid, and the invalid-number dialog is shown without contacting
                        // Stripe.
                        PaymentMethodCreateParams params = null;
                        if (cardval != null)
                            params = PaymentMethodCreateParams.create(cardval, billingDetails);
                        if (params == null) {
                            AppHelper.showHtmlMessageDialog(EditPayment.this, getResources().getString(R.string.val_cardholdernum_invalid));
                            return;
                        }

                        // The Stripe client is created with the publishable key from
                        // PaymentConfiguration, which must already be initialized elsewhere.
                        // createPaymentMethod reports back through the callback below.
                        stripe = new Stripe(EditPayment.this, PaymentConfiguration.getInstance(EditPayment.this).getPublishableKey());
                        stripe.createPaymentMethod(params,
                                new ApiResultCallback<PaymentMethod>() {
                                    @Override
                                    public void onSuccess(PaymentMethod result) {
                                        // The Stripe id is stored before submitPaymentMethod reads
                                        // it into the PaymentMethod field.
                                        paymentMethodId = String.valueOf(result.id);
                                        submitPaymentMethod();

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        AppHelper.showHtmlMessageDialog(EditPayment.this, getString(R.string.val_cardholdernum_invalid));
                                    }
                                });

                        mCardInputWidget.setCardValidCallback(new CardValidCallback() {
                            @Override
                            public void onInputChanged(boolean isValid, Set<? extends CardValidCallback.Fields> invalidFields) {

                            }
                        });
                    }
                } else if (origin.equals("EDITPAYMENT")) {
                    // Edit mode: the stored-card screen starts with the button reading "edit".
                    Log.e("EDITPAYMENT", origin);
                    // The update is posted only when the caption already reads "save", so the
                    // first tap just switches caption, hides the edit icon and enables the three
                    // fields, and the second tap sends request 1003.
                    if (saveView.getText().toString().equals(getResources().getString(R.string.save))) {

                        updateCardDetails();
                    }
                    saveView.setText(getResources().getString(R.string.save));
                    editIcon.setVisibility(View.GONE);
                    cardHolderNameEdit.setEnabled(true);
                    editMonthView.setEnabled(true);
                    editYearView.setEnabled(true);
                }

            }
        });

        // Delete opens a confirmation whose Yes leads to the add-card screen.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmation();

            }
        });

        // Starts another instance of this activity in add mode, marking a card as available.
        addNewCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoAddCard = new Intent(EditPayment.this, EditPayment.class);
                gotoAddCard.putExtra("FROM", "ADDPAYMENT");
                gotoAddCard.putExtra("CARD_AVAILABLE_STATUS", "true");
                startActivity(gotoAddCard);
            }
        });

    }

    /**
     * Sends request 1002 for the stored card; its reply fills the edit fields and then always
     * triggers fetchPaymentMethods.
     */
    private void fetchCardDetails() {
        String url = AppConstants.CARD_DETAILS_URL;
        HashMap<String, String> params = new HashMap<>();
        // Unlike the other builders, UserId here always comes from the decrypted preference, never
        // from the intent's rider id.
        params.put("UserId", CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));
        params.put("platform", "android");
        params.put("Language", AppConstants.language);
        params.put("u_unique_id", uniqueId);
        params.put("user_type", "rider");

        JSONObject jsonObject = new JSONObject(params);
        String data = CryptoUtils.encrypt(jsonObject.toString());
        HashMap<String, String> dataParams = new HashMap<>();
        dataParams.put("data", data);

        // ResponseHandler keeps this request's dialog open, and the 1004 reply that follows closes
        // it.
        sendRequest(dataParams, 1002, url, true, getResources().getString(R.string.loading), token);
    }

    /**
     * Shows the checkout result as HTML text with one OK button; OK clears all of the app's
     * notifications and, only for status "success", closes this screen.
     */
    public void showResultDialog(String status, String msg) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(EditPayment.this, R.style.CustomAlertDialog);

        // The flags form of fromHtml exists from API 24; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialog2.setMessage(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        } else {
            alertDialog2.setMessage(Html.fromHtml(msg));
        }
        alertDialog2.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager1.cancelAll();
                dialog.dismiss();
                if (status.equals("success")) {
                    finish();
                }
            }
        });
        alertDialog2.setCancelable(false);
        resultDialog = alertDialog2.create();
        resultDialog.show();
        TextView messageView = (TextView) resultDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
        Button cancelB6 = resultDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL6 = (LinearLayout.LayoutParams) cancelB6.getLayoutParams();
        positiveButtonLL6.weight = 15;
        positiveButtonLL6.gravity = Gravity.CENTER;
        cancelB6.setLayoutParams(positiveButtonLL6);

        resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Called with the brand detected by the card form: EMPTY restores all supported brands in the
     * strip, and any other brand highlights only that one.
     */
    @Override
    public void onCardTypeChanged(CardType cardBrand) {
        if (cardBrand == CardType.EMPTY) {
            cardTypesView.setSupportedCardTypes(supportedCardTypes);
        } else {
            cardTypesView.setSelected(new CardType[]{cardBrand});
        }
    }

    /**
     * Dispatches by request code: 1001 saved card, 1002 stored card, 1003 card update, 1004
     * current default, 1005 new default. Every body is JSON whose "data" field is decrypted into a
     * second JSON object holding the result.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        // 1001: a "true" status marks a card as available; RequiresAction "true" opens the
        // checkout screen at RedirectUrl, and otherwise the success toast is shown and the screen
        // closes. Any other status shows the server's Message.
        if (requestCode == 1001) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("data");
                String responce = CryptoUtils.decrypt(result);
                JSONObject jsonObject1 = new JSONObject(responce);
                String status = jsonObject1.optString("Status");
                String responceMsg = jsonObject1.optString("Message");
                String reqAct=jsonObject1.optString("RequiresAction");
                if (status.equals("true")) {
                    cardAvailable = "true";
                    if(reqAct.equals("true")){
                        String requestUrl=jsonObject1.optString("RedirectUrl");
                        Intent gotoCheckout = new Intent(EditPayment.this, CheckoutPaymentActivity.class);
                        gotoCheckout.putExtra("requesturl", requestUrl);
                        cardResultLauncher.launch(gotoCheckout);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.credit_added_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), responceMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1002) {
            // 1002: this reply's dialog is still showing, since ResponseHandler skips code 1002;
            // it is closed by the 1004 reply started in the finally block.
            try {
                JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("data");
                String responce = CryptoUtils.decrypt(result);
                JSONObject jsonObject1 = new JSONObject(responce);
                String status = jsonObject1.getString("Status");

                if (status.equals("true")) {
                    StringBuilder spacedCardNumber= new StringBuilder();



                    // An empty Number leaves cardAvailable unchanged while the name, expiry and
                    // type fields are still read.
                    cardNumber = jsonObject1.getString("Number");

                    if(!cardNumber.equals(""))
                    {
                        cardAvailable = "true";
                    }
                    cardHolderName = jsonObject1.getString("Name");
                    String cardType = jsonObject1.getString("CardType");

                    // A space is added before every index divisible by 4, including index 0, so
                    // "1234567812345678" becomes " 1234 5678 1234 5678", 20 characters with a
                    // leading space.
                    for (int i = 0; i < cardNumber.length(); i++) {
                        if (i % 4 == 0 && i != cardNumber.length()) {
                            spacedCardNumber.append(" ");
                        }
                        spacedCardNumber.append(cardNumber.charAt(i));
                    }
                    cardNumber= spacedCardNumber.toString();

                    String month_year = jsonObject1.getString("ExpMonth") + "/" + jsonObject1.getString("ExpYear");
                    editMonthView.setText(jsonObject1.getString("ExpMonth"));
                    editYearView.setText(jsonObject1.getString("ExpYear"));
                    cardHolderNameEdit.setText(cardHolderName);
                    // From that 20-character text, substring(1) drops the leading space for the
                    // number field, and substring(10) is " 1234 5678", the last two groups with
                    // their space, shown after the card type. A number that formats to fewer than
                    // 10 characters updates neither field.
                    if (cardNumber.length() >= 10) {
                        cardNumberEdit.setText(cardNumber.substring(1));
                        String lastDigits = cardNumber.substring(10);
                        String cardDetails = cardType + " " + lastDigits;
                        cardNumberView.setText(cardDetails);
                    }
                } else if (status.equalsIgnoreCase("fail")) {

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing fails, so edit mode always goes on to load the default
                // payment type.
                fetchPaymentMethods();
            }
        } else if (requestCode == 1003) {
            // 1003: on a "true" status the server's message is shown and the screen closes; other
            // statuses change nothing here.
            try {
                JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("data");

                String responce = CryptoUtils.decrypt(result);
                JSONObject jsonObject1 = new JSONObject(responce);
                String status = jsonObject1.getString("Status");
                String msg = jsonObject1.getString("Message");
                if (status.equals("true")) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    finish();
                } else if (status.equalsIgnoreCase("fail")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1004) {
            // 1004 closes whichever dialog is current: the one from onCreate in add mode, or the
            // one opened for 1002 in edit mode.
            dismissProgress();
            if (response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    String result = jsonObject.getString("data");
                    String responce = CryptoUtils.decrypt(result);
                    JSONObject jsonObject1 = new JSONObject(responce);
                    // "1" checks cash and "2" checks card; any other value unchecks both switches.
                    // Setting them here fires their listeners, which post 1005 with the same
                    // choice.
                    defaultPaymentType = jsonObject1.getString("DefaultPaymentType");

                    if (!defaultPaymentType.equals("") && defaultPaymentType.equals("1")) {
                        cashDefaultSwitch.setChecked(true);

                    } else {
                        cashDefaultSwitch.setChecked(false);
                    }

                    if (!defaultPaymentType.equals("") && defaultPaymentType.equals("2")) {
                        cardDefaultSwitch.setChecked(true);

                    } else {
                        cardDefaultSwitch.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1005) {
            // 1005: the reply's Message, in English or German, decides which labels are updated
            // and what defaultPaymentType becomes; any other message text leaves them unchanged.
            try {
                JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("data");
                String responce = CryptoUtils.decrypt(result);
                JSONObject jsonObject1 = new JSONObject(responce);
                String status = jsonObject1.getString("Status");
                String msg = jsonObject1.getString("Message");

                if (status.equals("true")) {
                    // The first reply after a resume comes from the switch being set by 1004, not
                    // from the user, so its toast is suppressed and the flag is then set to
                    // "true".
                    if (!selectionDone.equals("false")) {
                        if (msg.equals("Card payment selected") || msg.equals("Kartenzahlung ausgewählt")) {

                            Toast.makeText(EditPayment.this, getResources().getString(R.string.selected_card_payment), Toast.LENGTH_SHORT).show();
                        } else if (msg.equals("Cash payment selected") || msg.equals("Barzahlung ausgewählt")) {

                            Toast.makeText(EditPayment.this, getResources().getString(R.string.selected_cash_payment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    selectionDone = "true";
                    if (msg.equals("Card payment selected") || msg.equals("Kartenzahlung ausgewählt")) {
                        cardDefaultDetails.setText(getResources().getString(R.string.selected_card_payment));
                        cashDefaultDetails.setText(getResources().getString(R.string.select_cash_payment));
                        defaultPaymentType = "2";
                    } else if (msg.equals("Cash payment selected") || msg.equals("Barzahlung ausgewählt")) {
                        cashDefaultDetails.setText(getResources().getString(R.string.selected_cash_payment));
                        cardDefaultDetails.setText(getResources().getString(R.string.select_card_payment));
                        defaultPaymentType = "1";
                    }
                }
                else if (status.equalsIgnoreCase("fail")){

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as the back arrow, but the dialog differs: with card as the default and no card on
     * file, the invalid-card notice is shown and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (!defaultPaymentType.equals("") && defaultPaymentType.equals("2")) {

            if (!cardAvailable.equals("") && cardAvailable.equals("false")) {
                showInvalidCardDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Reads the mode and card status from the intent, builds the card patterns, registers the
     * checkout result callback and wires the four expiry pickers. It also clears any expiry
     * choices cached in preferences from an earlier visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to precede setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_edit_payment);
        preferences = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        riderId = getIntent().getStringExtra("RIDER_ID");
        // The application header is a static shared with PaymentRequest; it is rebuilt from the
        // intent's rider id each time this screen is created.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);
        progressDialog = new ProgressDialog(EditPayment.this);

        // Uppercase "FROM" selects the mode, while lowercase "from" equal to "REGISTRATION" only
        // shows the add-card dialog at once.
        if (getIntent().getStringExtra("FROM") != null) {
            origin = getIntent().getStringExtra("FROM");
        }
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("REGISTRATION")) {
            showGuestDialog();
        }
        if (getIntent().getStringExtra("CARD_AVAILABLE_STATUS") != null) {
            cardAvailable = getIntent().getStringExtra("CARD_AVAILABLE_STATUS");
        }

        // init reads origin to lay out the mode, so the extras above must be read first.
        init();
        cardTypesView = (SupportedCardTypesView) findViewById(R.id.supported_card_types);
        cardTypesView.setSupportedCardTypes(supportedCardTypes);
        monthView = (TextView) findViewById(R.id.month);
        editMonthView = (TextView) findViewById(R.id.editmonth);
        yearView = (TextView) findViewById(R.id.year);
        editYearView = (TextView) findViewById(R.id.edityear);
        cvvEdit = (EditText) findViewById(R.id.cvv);

        cardNumberView = (TextView) findViewById(R.id.cardNumber);
        cardLogoView = (ImageView) findViewById(R.id.cardvalImg);


        // sharedPrefs and preferences are opened on the same preferences file; sendRequest and
        // PaymentRequest read the Authorization value through this one.
        sharedPrefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        creditDefaultCard = (CardView) findViewById(R.id.creditDefaultCardView);
        cashDefaultCard = (CardView) findViewById(R.id.cashDefaultCardView);
        // The pickers' "No" button restores the last applied value from these keys, so clearing
        // them makes a fresh screen restore to empty instead of an earlier visit's choice.
        sharedPrefs.edit().remove("month_data").commit();
        sharedPrefs.edit().remove("month_data_edit").commit();
        sharedPrefs.edit().remove("year_data").commit();
        sharedPrefs.edit().remove("year_data_edit").commit();


        // Each pattern is both stored in its own field, for identifying the match, and appended to
        // cardPatterns, whose order decides which brand wins on overlapping prefixes.
        visaPattern = "^4[0-9]{6,}$";
        cardPatterns.add(visaPattern);
        mastercardPattern = "^5[1-5][0-9]{5,}$";
        cardPatterns.add(mastercardPattern);
        amexPattern = "^3[47][0-9]{5,}$";
        cardPatterns.add(amexPattern);
        dinersClubPattern = "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$";
        cardPatterns.add(dinersClubPattern);
        discoverPattern = "^6(?:011|5[0-9]{2})[0-9]{3,}$";
        cardPatterns.add(discoverPattern);
        jcbPattern = "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";
        cardPatterns.add(jcbPattern);
        maestroPattern = "^(5018|5020|5038|5612|5893|6304|6759|6761|6762|6763|0604|6390)\\d+$";
        cardPatterns.add(maestroPattern);
        electronPattern = "^(4026|417500|4405|4508|4844|4913|4917)\\d+$";
        cardPatterns.add(electronPattern);
        dankortPattern = "^(5019)\\d+$";
        cardPatterns.add(dankortPattern);
        interpaymentPattern = "^(636)\\d+$";
        cardPatterns.add(interpaymentPattern);
        unionpayPattern = "^(62|88)\\d+$";
        cardPatterns.add(unionpayPattern);

         // Registration has to happen before the activity is started, hence onCreate. Only
         // RESULT_OK with status "success" or "failed" shows the result dialog; other results are
         // ignored.
         cardResultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
             @Override
             public void onActivityResult(ActivityResult result) {
                 if (result.getResultCode() == Activity.RESULT_OK) {
                     Intent intent = result.getData();
                     if (intent != null) {
                         String status = intent.getStringExtra("status");
                         String message = intent.getStringExtra("message");
                         String defMsg = intent.getStringExtra("def");
                         if (status != null) {
                             if (status.equals("success")) {
                                 showResultDialog(status, message);
                             } else if (status.equals("failed")) {
                                 showResultDialog(status, message);
                             }
                         }
                     }
                 }

             }
         });

        // Month picker for add mode: tapping an item writes it into the field at once, Apply
        // caches it under month_data, and "No" puts back the cached value, empty if none was
        // applied.
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] month_array = getResources().getStringArray(R.array.month);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditPayment.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.head_month));
                // -1 preselects nothing, so an empty field stays empty until an item is tapped.
                alertDialogBuilder.setSingleChoiceItems(month_array, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String month_selected = month_array[which];
                        monthView.setText(month_selected);
                    }
                });
                // With nothing chosen, Apply shows the expiry message and cancels instead of
                // caching an empty value.
                alertDialogBuilder.setPositiveButton(EditPayment.this.getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (monthView.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        } else {
                            prefsEditor = sharedPrefs.edit();
                            prefsEditor.putString("month_data", monthView.getText().toString()).commit();
                        }
                    }
                });

                alertDialogBuilder.setNeutralButton(EditPayment.this.getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        monthView.setText(sharedPrefs.getString("month_data", ""));
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                final AlertDialog alert12 = alertDialogBuilder.create();

                alert12.show();
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));

            }
        });

        // Edit-mode twin of the month picker, with its own cache key month_data_edit, so add and
        // edit choices do not restore each other.
        editMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] month_array = getResources().getStringArray(R.array.month);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditPayment.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.head_month));
                alertDialogBuilder.setSingleChoiceItems(month_array, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String month_selected = month_array[which];
                        editMonthView.setText(month_selected);
                    }
                });
                alertDialogBuilder.setPositiveButton(EditPayment.this.getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (editMonthView.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        } else {
                            prefsEditor = sharedPrefs.edit();
                            prefsEditor.putString("month_data_edit", editMonthView.getText().toString()).commit();
                        }
                    }
                });

                alertDialogBuilder.setNeutralButton(EditPayment.this.getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editMonthView.setText(sharedPrefs.getString("month_data_edit", ""));
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                final AlertDialog alert12 = alertDialogBuilder.create();

                alert12.show();
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));

            }
        });
        // Year picker for add mode, behaving like the month picker but with the year array and the
        // year_data key.
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String[] year_array = getResources().getStringArray(R.array.year);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditPayment.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.head_year));
                alertDialogBuilder.setSingleChoiceItems(year_array, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String year_selected = year_array[which];
                        yearView.setText(year_selected);
                    }
                });
                alertDialogBuilder.setPositiveButton(EditPayment.this.getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (yearView.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        } else {
                            prefsEditor = sharedPrefs.edit();
                            prefsEditor.putString("year_data", yearView.getText().toString()).commit();
                        }
                    }
                });

                alertDialogBuilder.setNeutralButton(EditPayment.this.getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yearView.setText(sharedPrefs.getString("year_data", ""));
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);

                final AlertDialog alert12 = alertDialogBuilder.create();

                alert12.show();

                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
            }
        });

        // Edit-mode year picker with its own key year_data_edit; its value is sent as ExpYear by
        // updateCardDetails.
        editYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String[] year_array = getResources().getStringArray(R.array.year);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditPayment.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.head_year));
                alertDialogBuilder.setSingleChoiceItems(year_array, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String year_selected = year_array[which];
                        editYearView.setText(year_selected);
                    }
                });
                alertDialogBuilder.setPositiveButton(EditPayment.this.getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (editYearView.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + EditPayment.this.getResources().getString(R.string.expired_card_validation), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        } else {
                            prefsEditor = sharedPrefs.edit();
                            prefsEditor.putString("year_data_edit", editYearView.getText().toString()).commit();
                        }
                    }
                });

                alertDialogBuilder.setNeutralButton(EditPayment.this.getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editYearView.setText(sharedPrefs.getString("year_data_edit", ""));
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);

                final AlertDialog alert12 = alertDialogBuilder.create();

                alert12.show();

                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert12.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
                alert12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(EditPayment.this.getResources().getColor(R.color.colorPrimary));
            }
        });
        // Clearing FLAG_SECURE lets this window be captured in screenshots and shown in recent-app
        // previews.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

    }

    /**
     * Drops the cached picker values so they do not reach the next instance of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPrefs.edit().remove("month_data").commit();
        sharedPrefs.edit().remove("month_data_edit").commit();
        sharedPrefs.edit().remove("year_data").commit();
        sharedPrefs.edit().remove("year_data_edit").commit();
    }

    /**
     * Any options item, not only home, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reloads on every resume, including the return from checkout or from an add-card screen: edit
     * mode fetches the card, which then fetches the default, and add mode fetches the default
     * directly under the dialog from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (origin.equals("EDITPAYMENT")) {
            fetchCardDetails();
        } else {
            showProgress();
            fetchPaymentMethods();
        }
        // Reset so the switch update caused by the coming 1004 reply posts its 1005 without a
        // toast.
        selectionDone = "false";
    }

    /**
     * Sends request 1004 for the rider's current default payment type; the reply sets the
     * switches, which in turn post 1005.
     */
    public void fetchPaymentMethods() {
        try {
            String url = AppConstants.GET_DEFAULT_PAYMENT_URL;
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserId", riderId != null ? riderId : CryptoUtils.decrypt(preferences.getString("RIDER_ID", ""))));
            nameValuePairs.add(new BasicNameValuePair("Language", AppConstants.language));
            nameValuePairs.add(new BasicNameValuePair("environment", AppConstants.environment));
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("u_unique_id", uniqueId));
            nameValuePairs.add(new BasicNameValuePair("user_type", "rider"));

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserId", riderId != null ? riderId : CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));
                jsonObject.put("Language", AppConstants.language);
                jsonObject.put("environment", AppConstants.environment);
                jsonObject.put("platform", "android");
                jsonObject.put("u_unique_id", uniqueId);
                jsonObject.put("user_type", "rider");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = CryptoUtils.encrypt(jsonObject.toString());
            HashMap<String, String> params = new HashMap<>();
            params.put("data", data);

            // No new dialog is created, so the dialog already showing, either from onResume or
            // from the 1002 request, stays the current one until the 1004 reply closes it.
            sendRequest(params, 1004, url, false, getResources().getString(R.string.loading), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
