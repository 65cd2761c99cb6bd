package com.valsario;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i_2;
import com.valsario.Classes.Globals;
import com.valsario.Classes.Utility;
import com.valsario.Common.CommonUtils;
import com.valsario.Common.LogUtils;
import com.valsario.Common.MessageDialog;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Booking screen that shows prices and availability per car type and reacts to server replies by
 * request type code. Every reply is a JSON object whose "data" string is passed through
 * CommonUtils.decrypt before being parsed.
 */
public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener,
        ResponseListener {
    String businessTimeToReach;
    ProgressBar budgetLoader;
    ProgressBar budgetSecondaryLoader;
    ProgressBar luxuryLoader;
    ProgressBar luxurySecondaryLoader;
    public String bookingType;
    ProgressBar progressBar5;
    /**
     * Undiscounted RidePrice of the selected car type, filled by the price list handler.
     */
    public String ridePrice;
    ProgressBar progressBar6;
    String bookingMode;
    TextView cashLabel;
    ImageView carTypeIcon7;
    TextView cardDetailsRow;
    TextView cardSubtitle;
    TextView durationText;
    RelativeLayout bottomPanel;
    HashMap<String, String> requestParams;
    TextView cardDetailsText;
    JSONArray rentalPlans;
    TextView bookButton;
    TextView budgetPriceText;
    TextView comfortPriceText;
    TextView taxText;
    TextView budgetLabel;
    SharedPreferences preferences;
    TextView extraText;
    private com.google.android.gms.maps.c map;
    TextView comfortCapacityText;
    TextView budgetCapacityText;
    TextView budgetBagCapacityView;
    TextView businessCapacityText;
    TextView businessCapacityExtraText;
    /**
     * Filled with one label per rental plan, indexed like rentalPlans.
     */
    String[] carTypeNames;
    TextView luxuryCapacityText;
    TextView luxuryBagCapacityView;
    String riderId;
    TimePicker timePicker;
    AlertDialog alertDialog;
    JSONObject businessJson;
    JSONObject budgetJson;
    JSONObject bookingData;
    String authToken;
    LatLng pickupLatLng;
    LatLng dropLatLng;
    String businessStatus;
    i_2 carMarker = null;
    /**
     * "kilometer" selects a distance ride; any other value is sent as a rental ride.
     */
    public String rideType = "";
    public String paymentMethod = "";
    String carTypeId = "";

    /**
     * Holds "yes" or "no"; set to "yes" by the card response and copied to Globals by the profile
     * response.
     */
    String cardAdded = "no";

    String budgetAddress = "";
    String luxuryAddress = "";
    String endTime = "";
    /**
     * 0 means no preset plan; otherwise a 1-based position in rentalPlans.
     */
    int rentalHours = 0;
    String rentalPlanId = null;

    String driverNotes = "";

    boolean isRequestPending = false;   // Handle if booking request as pending
    public String carTypeSelection = "0";

    String comfortTimeToReach = "";
    String budgetStatus = "";
    String budgetTimeToReach = "";
    String vanCapacity = "";
    String vanBagCapacity = "";
    String luxuryCapacity = "";
    String luxuryBagCapacity = "";
    String budgetCapacity = "";
    String budgetBagCapacity = "";
    String budgetOption1 = "";
    String budgetOption2 = "";
    String budgetDiscountPercent = "";
    String budgetDiscountAmount = "";
    String budgetTotalCost = "";

    String budgetBaseFare = "";
    String budgetHourFare = "";
    String budgetKmFare = "";
    String budgetOption9 = "";

    String vanOption1 = "";
    String vanOption2 = "";
    String vanDiscountPercent = "";
    String vanDiscountAmount = "";
    String vanDiscountedPrice = "";
    String vanBaseFare = "";
    String vanHourFare = "";
    String vanKmFare = "";
    String vanOption9 = "";
    String extraInfo = "";
    String luxuryOption1 = "";
    String luxuryOption2 = "";
    String luxuryDiscountPercent = "";
    String luxuryDiscountAmount = "";
    String luxuryDiscountedPrice = "";
    String luxuryBaseFare = "";
    String luxuryHourFare = "";
    String luxuryKmFare = "";
    String luxuryOption9 = "";

    String paymentType = "";

    String budgetCarType = "";
    String vanRidePrice = "";
    String luxuryRidePrice = "";

    String paymentDetail = "";
    String bookingNote = "";
    String bookingId = "";

    /**
     * "1" opens the hour picker once the rental plans response has been handled.
     */
    String pendingAction = "";

    /**
     * Runs once per completed server call, and requestType selects the handler. Most handlers
     * catch their own errors. The 1004 and 1002 handlers rely on the outer catch, so any failure
     * there ends handling silently.
     */
    @Override
    public void onResponse(String response, int requestType) {
            try {
                // Type 1002 is handled by the outer else at the bottom. Types 1004 and 1003 are
                // handled by the first chain and then pass through the second if-chain below,
                // which matches neither of them.
                if (requestType != 1002) {
                    if (requestType == 1004) {
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            JSONArray jarray = new JSONArray(CommonUtils.decrypt(reponsees));
                            LogUtils.debug("jarray1004", jarray.toString());
                            // carTypeId, paymentType and bookingNote are overwritten on every
                            // entry, so after the loop they hold the last entry's values, and
                            // durationText shows its RiderMsg. A missing key in any entry throws
                            // and stops the loop, and later entries keep their loaders visible.
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                carTypeId = object.getString("CarTypeId");
                                paymentType = object.getString("DefaultPaymentType");
                                bookingNote = object.getString("RiderMsg");
                                durationText.setText(bookingNote);

                                // Car type "1" fills the budget fields and views. Both the Fares
                                // and discount objects are required, since getString and
                                // getJSONObject throw on a missing key.
                                if (carTypeId.equalsIgnoreCase("1")) {
                                    budgetPriceText.setText(object.getString("Currency") + " " + object.getString("RidePriceWithDiscount"));
                                    budgetCapacity = object.getString("CarTypeCapacity");
                                    budgetBagCapacity = object.getString("BagCapacity");
                                    budgetAddress = object.getString("TimeToReach");
                                    budgetOption1 = object.getString("TripPrice");
                                    budgetCarType = object.getString("RidePrice");
                                    budgetOption2 = object.getString("VAT");
                                    budgetTotalCost = object.getString("RidePriceWithDiscount");

                                    JSONObject fares = object.getJSONObject("Fares");
                                    budgetBaseFare = fares.getString("base");
                                    budgetKmFare = fares.getString("km");
                                    budgetHourFare = fares.getString("hours");
                                    budgetOption9 = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    budgetDiscountPercent = discount.getString("percentage");
                                    budgetDiscountAmount = discount.getString("amount");

                                    budgetLoader.setVisibility(View.GONE);
                                    budgetSecondaryLoader.setVisibility(View.GONE);
                                    budgetCapacityText.setVisibility(View.VISIBLE);
                                    budgetBagCapacityView.setVisibility(View.VISIBLE);
                                    budgetCapacityText.setText("max " + budgetCapacity);
                                    budgetBagCapacityView.setText("max " + object.getString("BagCapacity"));
                                    // In prebook mode the label only shows the time to reach, or
                                    // the later-booking text when it is empty. The booking type is
                                    // never changed here.
                                    if(bookingMode.equals("prebook")){
                                        // Both tests check for an empty string; either one alone
                                        // gives the same result.
                                        if (budgetAddress.equals("") && budgetAddress.length() == 0) {
                                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            budgetLabel.setText(budgetAddress);
                                        }
                                    }
                                    else {
                                        // Outside prebook mode, the selected type gets one of
                                        // three outcomes. An empty time always gives the
                                        // later-booking text and updateBookingType("false"). A
                                        // non-empty time on a non-kilometer ride calls
                                        // selectOnTime unless the global time type is "pre-time".
                                        // A non-empty time on a kilometer ride calls
                                        // updateBookingType("true") under "pre-time" and
                                        // selectOnTime otherwise.
                                        if (budgetAddress.equals("") && budgetAddress.length() == 0 && rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("1")) {
                                                updateBookingType("false");
                                            }
                                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                                        } else if (!budgetAddress.equals("") && !rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("1")) {
                                                if (!Globals.bookingTimeType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                            }
                                            budgetLabel.setText(budgetAddress);
                                        } else {
                                            // Reached when the time is empty on a non-kilometer
                                            // ride, or non-empty on a kilometer ride.
                                            if (budgetAddress.equals("") && budgetAddress.length() == 0) {
                                                if (Globals.selectedCarTypeId.equals("1")) {
                                                    updateBookingType("false");
                                                }
                                                budgetLabel.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                budgetLabel.setText(budgetAddress);
                                                if (Globals.selectedCarTypeId.equals("1")) {
                                                    if (Globals.bookingTimeType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // ridePrice takes RidePrice, not RidePriceWithDiscount, for
                                    // whichever type is selected. The discounted figure is only
                                    // displayed. This value is later sent as RidePrice in the
                                    // booking request.
                                    if (Globals.selectedCarTypeId.equals("1")) {
                                        ridePrice = budgetCarType;
                                    }
                                }
                                // Car type "2" stores into the luxury fields, but its values
                                // appear in comfortPriceText, businessCapacityText,
                                // businessCapacityExtraText and extraText. The label rules below
                                // mirror those for type "1".
                                if (carTypeId.equalsIgnoreCase("2")) {
                                    comfortPriceText.setText(object.getString("Currency") + " " + object.getString("RidePriceWithDiscount"));
                                    luxuryCapacity = object.getString("CarTypeCapacity");
                                    luxuryBagCapacity = object.getString("BagCapacity");
                                    luxuryAddress = object.getString("TimeToReach");
                                    luxuryOption1 = object.getString("TripPrice");
                                    luxuryOption2 = object.getString("VAT");
                                    luxuryDiscountedPrice = object.getString("RidePriceWithDiscount");
                                    luxuryRidePrice = object.getString("RidePrice");
                                    JSONObject fares = object.getJSONObject("Fares");
                                    luxuryBaseFare = fares.getString("base");
                                    luxuryKmFare = fares.getString("km");
                                    luxuryHourFare = fares.getString("hours");
                                    luxuryOption9 = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    luxuryDiscountPercent = discount.getString("percentage");
                                    luxuryDiscountAmount = discount.getString("amount");

                                    luxuryLoader.setVisibility(View.GONE);
                                    luxurySecondaryLoader.setVisibility(View.GONE);
                                    businessCapacityText.setVisibility(View.VISIBLE);
                                    businessCapacityExtraText.setVisibility(View.VISIBLE);
                                    businessCapacityText.setText("max " + luxuryCapacity);
                                    businessCapacityExtraText.setText("max " + object.getString("BagCapacity"));
                                    if(bookingMode.equals("prebook")) {
                                        if (luxuryAddress.equals("") && luxuryAddress.length() == 0) {
                                            extraText.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            extraText.setText(luxuryAddress);
                                        }
                                    }
                                    else {
                                        if (luxuryAddress.equals("") && luxuryAddress.length() == 0 && rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("2")) {
                                                updateBookingType("false");
                                            }
                                            extraText.setText(getResources().getText(R.string.later_booking));
                                        } else if (!luxuryAddress.equals("") && !rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("2")) {
                                                if (!Globals.bookingTimeType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                                extraText.setText(luxuryAddress);
                                            } else {
                                                extraText.setText(luxuryAddress);
                                            }
                                        } else {
                                            if (luxuryAddress.equals("") && luxuryAddress.length() == 0) {
                                                if (Globals.selectedCarTypeId.equals("2")) {
                                                    updateBookingType("false");
                                                }
                                                extraText.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                extraText.setText(luxuryAddress);
                                                if (Globals.selectedCarTypeId.equals("2")) {
                                                    if (Globals.bookingTimeType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (Globals.selectedCarTypeId.equals("2")) {
                                        ridePrice = luxuryRidePrice;
                                    }
                                }
                                // Car type "3" stores into the van fields and endTime, and shows
                                // them in taxText, luxuryCapacityText, luxuryBagCapacityView and
                                // comfortCapacityText. The label rules below mirror those for type
                                // "1".
                                if (carTypeId.equalsIgnoreCase("3")) {
                                    taxText.setText(object.getString("Currency")+" "+object.getString("RidePriceWithDiscount"));
                                    vanCapacity = object.getString("CarTypeCapacity");
                                    vanBagCapacity = object.getString("BagCapacity");
                                    endTime = object.getString("TimeToReach");
                                    vanOption1 = object.getString("TripPrice");
                                    vanOption2 = object.getString("VAT");
                                    vanDiscountedPrice = object.getString("RidePriceWithDiscount");
                                    vanRidePrice = object.getString("RidePrice");
                                    JSONObject fares = object.getJSONObject("Fares");
                                    vanBaseFare = fares.getString("base");
                                    vanKmFare = fares.getString("km");
                                    vanHourFare = fares.getString("hours");
                                    vanOption9 = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    vanDiscountPercent = discount.getString("percentage");
                                    vanDiscountAmount = discount.getString("amount");

                                    progressBar5.setVisibility(View.GONE);
                                    progressBar6.setVisibility(View.GONE);
                                    luxuryCapacityText.setVisibility(View.VISIBLE);
                                    luxuryBagCapacityView.setVisibility(View.VISIBLE);
                                    luxuryCapacityText.setText("max "+vanCapacity);
                                    luxuryBagCapacityView.setText("max "+object.getString("BagCapacity"));

                                    if (bookingMode.equals("prebook")) {
                                        if (endTime.equals("") && endTime.length() == 0) {
                                            comfortCapacityText.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            comfortCapacityText.setText(endTime);
                                        }
                                    } else {
                                        if (endTime.equals("") && endTime.length() == 0 && rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("3")) {
                                                updateBookingType("false");
                                            }
                                            comfortCapacityText.setText(getResources().getText(R.string.later_booking));
                                        } else if (!endTime.equals("") && !rideType.equals("kilometer")) {
                                            if (Globals.selectedCarTypeId.equals("3")) {
                                                if (!Globals.bookingTimeType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                            }
                                            comfortCapacityText.setText(endTime);
                                        } else {
                                            if (endTime.equals("") && endTime.length() == 0) {
                                                if (Globals.selectedCarTypeId.equals("3")) {
                                                    updateBookingType("false");
                                                }
                                                comfortCapacityText.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                comfortCapacityText.setText(endTime);
                                                if (Globals.selectedCarTypeId.equals("3")) {
                                                    if (Globals.bookingTimeType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (Globals.selectedCarTypeId.equals("3")) {
                                        ridePrice = vanRidePrice;
                                    }
                                }
                            }

                    } else if (requestType == 1003) {

                        // The button is re-enabled before parsing, so it becomes usable again even
                        // when the payload fails to parse.
                        bookButton.setEnabled(true);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            String dataliste = CommonUtils.decrypt(reponsees);
                            JSONObject jsonObjecti = new JSONObject(dataliste);
                            String status = jsonObjecti.getString("Status");
                            String message = jsonObjecti.optString("Message");
                            // Only a Status of "true" shows the fee dialog. Any other status, or a
                            // parse error, leaves the screen unchanged.
                            if (status.equalsIgnoreCase("true")) {
                                showCancellationFee(message);
                            }
                        } catch (Exception e1) {
                        }

                    }

                    if (requestType == 1001) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            String dataliste = CommonUtils.decrypt(reponsees);
                            JSONObject jsonObjecti = new JSONObject(dataliste);
                            String status = jsonObjecti.getString("Status");
                            String paymentDefaultType = jsonObjecti.getString("DefaultPaymentType");
                            paymentDetail = jsonObjecti.getString("FirstName") + " " + jsonObjecti.getString("LastName");
                            // StripeCardId is optional. When it is absent the id stays empty,
                            // which sends the flow to the branch that only copies cardAdded.
                            String customerStripeId = "";
                            if (jsonObjecti.has("StripeCardId")) {
                                customerStripeId = jsonObjecti.getString("StripeCardId");
                            }
                            // A DefaultPaymentType of "1" selects the cash display, and every
                            // other value selects the card display. In both cases the button text
                            // depends only on the selected car type.
                            if (!paymentDefaultType.equals("1")) {
                                if (Globals.selectedCarTypeId.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (Globals.selectedCarTypeId.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (Globals.selectedCarTypeId.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }

                                cashLabel.setVisibility(View.GONE);

                                // The card row is shown only once a card has been recorded as
                                // added on this screen.
                                if (cardAdded.equals("yes")) {
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    cardDetailsRow.setVisibility(View.VISIBLE);
                                    cardSubtitle.setVisibility(View.GONE);
                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                }

                            } else {
                                // Reached only when DefaultPaymentType is "1".
                                if (!paymentDefaultType.equals("") && paymentDefaultType.equals("1")) {

                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                    if (Globals.selectedCarTypeId.equals("1")) {
                                        bookButton.setText(getResources().getString(R.string.budgettaxi));
                                    } else if (Globals.selectedCarTypeId.equals("2")) {
                                        bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                    } else if (Globals.selectedCarTypeId.equals("3")) {
                                        bookButton.setText(getResources().getString(R.string.vantaxi));
                                    }

                                    cashLabel.setVisibility(View.VISIBLE);
                                    cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                                    cardSubtitle.setVisibility(View.VISIBLE);
                                }
                            }
                            // Profile requests are issued only when Status is "1" and a card id
                            // exists. Both branches of the inner test copy the same value to
                            // Globals.
                            if (!status.equals("1") || customerStripeId.equals("")) {
                                if (cardAdded.equals("yes")) {
                                    Globals.cardAdded = cardAdded;
                                } else {
                                    Globals.cardAdded = cardAdded;
                                }
                            } else {

                                // The pending flag is cleared after the requests are issued, so a
                                // pending booking triggers fetchRiderDetails only once.
                                if (isRequestPending && cardAdded.equals("yes")) {
                                    fetchRiderDetails();
                                    requestRiderProfile();
                                    isRequestPending = false;
                                } else {
                                    requestRiderProfile();
                                }
                                Globals.cardAdded = cardAdded;


                            }
                        } catch (NullPointerException e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (requestType == 1005) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String reponsees = jsonObject.getString("data");

                            String dataliste = CommonUtils.decrypt(reponsees);

                            JSONArray json = new JSONArray(dataliste);

                            rentalPlans = json;

                            //Set default hours to Ride Request
                            if (rentalHours != 0) {
                                // rentalHours is a 1-based position in the plan list, so a value
                                // of 3 picks the entry at index 2. A value larger than the list
                                // throws here, which skips the label loop below; the finally block
                                // still opens the picker.
                                JSONObject obj = json.getJSONObject(rentalHours - 1);
                                rentalPlanId = obj.getString("RentalPlanId");
                            }
                            // Each label is FixedHour, the hours string, then " (", the km string,
                            // FixedKm and " km)". FixedHour "4" with FixedKm "40" gives "4" +
                            // hours + " (" + km + "40 km)". carTypeNames needs at least as many
                            // slots as there are plans, or the loop stops at the first index past
                            // its end.
                            for (int i = 0; i < rentalPlans.length(); i++) {
                                JSONObject obj = rentalPlans.getJSONObject(i);
                                obj.getString("RentalPlanId");
                                String fixedHours = obj.getString("FixedHour");
                                String fixedKm = obj.getString("FixedKm");

                                String hr = getResources().getString(R.string.hours);
                                String km = getResources().getString(R.string.km);
                                String content = fixedHours + hr + " (" + km + fixedKm + " km)";
                                carTypeNames[i] = content;

                            }


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            // The picker opens whenever pendingAction is "1", even if parsing
                            // failed above. In that case it uses whatever carTypeNames held
                            // before.
                            try {
                                if (pendingAction.equals("1")) {
                                    showHourPicker();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (requestType == 1006) {
                        try {
                            // cardAdded is set to "yes" before the checks below, so the card row
                            // is shown for every payment type other than "1".
                            cardAdded = "yes";

                            // paymentType is the DefaultPaymentType of the last price-list entry.
                            // Until the price list arrives it is empty, and only this first block
                            // runs.
                            if (!paymentType.equals("1") && cardAdded.equals("yes")) {
                                bottomPanel.setVisibility(View.VISIBLE);
                                cardDetailsRow.setVisibility(View.VISIBLE);
                                cardSubtitle.setVisibility(View.GONE);
                            }
                            // "2" gives the card display and "1" the cash display. Any other value
                            // leaves the button text and labels as they were.
                            if (!paymentType.equals("") && paymentType.equals("2")) {
                                if (Globals.selectedCarTypeId.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (Globals.selectedCarTypeId.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (Globals.selectedCarTypeId.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }
                                cashLabel.setVisibility(View.GONE);
                                if (cardAdded.equals("yes")) {
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    cardDetailsRow.setVisibility(View.VISIBLE);
                                    cardSubtitle.setVisibility(View.GONE);
                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                }
                            } else if (!paymentType.equals("") && paymentType.equals("1")) {

                                bottomPanel.setVisibility(View.GONE);
                                cardDetailsRow.setVisibility(View.GONE);
                                if (Globals.selectedCarTypeId.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (Globals.selectedCarTypeId.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (Globals.selectedCarTypeId.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }
                                cashLabel.setVisibility(View.VISIBLE);
                                cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                                cardSubtitle.setVisibility(View.VISIBLE);
                            }

                            // The card payload is parsed only after the UI switch above. A parse
                            // failure leaves the card row visible with its previous text.
                            String CardRes = new JSONObject(response).getString("data");

                            String cardDecrypted = CommonUtils.decrypt(CardRes);
                            JSONObject cardDecryptedJson = new JSONObject(cardDecrypted);

                            String cardNumber = cardDecryptedJson.getString("Number");
                            // bookingId receives the card number exactly as returned.
                            bookingId = cardNumber;
                            String subString;
                            // Numbers longer than 8 characters drop their first 7, so an
                            // 11-character value keeps its last 4. Values of 8 characters or fewer
                            // are shown whole.
                            if (cardNumber.length() > 8) {
                                subString = cardNumber.substring(7);
                            } else {
                                subString = cardNumber;
                            }

                            String cardName = cardDecryptedJson.getString("Name");
                            String cardType = cardDecryptedJson.getString("CardType");

                            // Shown as "<number part>,<ExpMonth>/<ExpYear>,<Name>", with month and
                            // year as the server sends them.
                            String addCardDetails = subString + "," + cardDecryptedJson.getString("ExpMonth") + "/" + cardDecryptedJson.getString("ExpYear") + "," + cardName;

                            // Any card type other than "visa", compared case-insensitively, gets
                            // the other card icon.
                            if (cardType.equalsIgnoreCase("visa")) {
                                carTypeIcon7.setImageResource(R.drawable.visa_card);
                            } else {
                                carTypeIcon7.setImageResource(R.drawable.master_card_pay);
                            }
                            cardDetailsText.setText(addCardDetails);
                        } catch (Exception e) {

                        }
                    } else if (requestType == 1007) {
                        try {
                            JSONObject object = new JSONObject(response.trim());
                            String resp = object.getString("data");
                            String values = CommonUtils.decrypt(resp);
                            JSONObject jsonObject = new JSONObject(values);

                            // The "comfort" block drives car type "3", "business" drives type "2",
                            // and "budget" drives type "1". When "comfort" is present its Status
                            // is read with getString, so that key is required there.
                            if (jsonObject.has("comfort")) {
                                businessJson = jsonObject.getJSONObject("comfort");
                                authToken = businessJson.getString("Status");
                                comfortTimeToReach = businessJson.getString("TimeToReach");
                            }

                            if (jsonObject.has("budget")) {
                                budgetJson = jsonObject.getJSONObject("budget");
                                budgetStatus = budgetJson.optString("Status");
                                budgetTimeToReach = budgetJson.optString("TimeToReach");
                            }

                            if (jsonObject.has("business")) {
                                bookingData = jsonObject.getJSONObject("business");
                                businessStatus = bookingData.optString("Status");
                                businessTimeToReach = bookingData.optString("TimeToReach");
                            }

                            // Only the selected car type's label is updated; the other two labels
                            // are hidden.
                            if (Globals.selectedCarTypeId.equalsIgnoreCase("1")) {
                                // Budget taxi availability
                                extraText.setVisibility(View.GONE);
                                comfortCapacityText.setVisibility(View.GONE);
                                // "true" shows the time and calls selectOnTime. "false" or an
                                // empty status shows the unavailable text and calls
                                // updateBookingType("false"). Any other value changes nothing.
                                if (budgetStatus.equalsIgnoreCase("true")) {
                                    budgetLabel.setVisibility(View.VISIBLE);
                                    budgetLabel.setText(budgetTimeToReach);
                                    selectOnTime();
                                } else if (budgetStatus.equalsIgnoreCase("false") || budgetStatus.equals("")) {
                                    budgetLabel.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }
                            } else if (Globals.selectedCarTypeId.equalsIgnoreCase("2")) {
                                // Business taxi availability
                                comfortCapacityText.setVisibility(View.GONE);
                                budgetLabel.setVisibility(View.GONE);
                                // businessStatus starts out null. A "business" block must have
                                // arrived before type "2" is checked, or this call throws into the
                                // catch below.
                                if (businessStatus.equalsIgnoreCase("true")) {
                                    extraText.setVisibility(View.VISIBLE);
                                    extraText.setText(businessTimeToReach);
                                    selectOnTime();
                                } else if (businessStatus.equalsIgnoreCase("false") || businessStatus.equals("")) {
                                    extraText.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }
                            } else if (Globals.selectedCarTypeId.equalsIgnoreCase("3")) {

                                extraText.setVisibility(View.GONE);
                                budgetLabel.setVisibility(View.GONE);

                                // authToken holds the "comfort" Status. A "comfort" block must
                                // have arrived at least once before type "3" is checked, since
                                // until then authToken is null and this call throws into the catch
                                // below.
                                if (authToken.equalsIgnoreCase("true")) {
                                    comfortCapacityText.setVisibility(View.VISIBLE);
                                    comfortCapacityText.setText(comfortTimeToReach);
                                    selectOnTime();
                                } else if (authToken.equalsIgnoreCase("false") || authToken.equals("")) {
                                    comfortCapacityText.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }

                            }

                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (requestType == 1008) {
                        // An empty body is ignored and no message is shown.
                        if (response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.trim());
                                String reponsees = jsonObject.getString("data");
                                String dataliste = CommonUtils.decrypt(reponsees);
                                JSONObject jsonObjecti = new JSONObject(dataliste);
                                String status = jsonObjecti.getString("Status");
                                String message = jsonObjecti.optString("Message");
                                if (status.equalsIgnoreCase("true")) {

                                    String prePopulateEmail = "";

                                    // The kept email is read before clear(), which would otherwise
                                    // remove it too. Every other stored preference is dropped.
                                    if (preferences.getString("PREPOPULATE_EMAIL", "") != null && !preferences.getString("PREPOPULATE_EMAIL", "").equals("")) {
                                        prePopulateEmail = preferences.getString("PREPOPULATE_EMAIL", "");
                                    }

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.putString("PREPOPULATE_EMAIL", prePopulateEmail);
                                    editor.commit();

                                    // finishAffinity exists on the activity from API 16 onward;
                                    // older devices use the ActivityCompat variant.
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        finishAffinity();
                                    } else {
                                        ActivityCompat.finishAffinity(BookingScreen.this);
                                    }

                                    // The splash screen starts after the task's activities have
                                    // been finished.
                                    Intent intent = new Intent(BookingScreen.this, SplashScreenActivity.class);
                                    intent.addFlags(67108864);
                                    startActivity(intent);
                                } else if (status.equalsIgnoreCase("false")) {

                                    // A "false" status shows the server's message in a
                                    // MessageDialog, and any other status that is not "true" uses
                                    // Utility.showMessage.
                                    new MessageDialog(getApplicationContext(), BookingScreen.this, message);


                                } else {
                                    Utility.showMessage(BookingScreen.this, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (requestType == 1009) {
                        if (response.length() > 0) {
                            try {
                                JSONObject j1 = new JSONObject(response.trim());
                                String reponsees = j1.getString("data");
                                String dataliste = CommonUtils.decrypt(reponsees);
                                JSONObject jsonObjecti = new JSONObject(dataliste);
                                String status = jsonObjecti.getString("Status");
                                String message = jsonObjecti.optString("Message");
                                if (status.equalsIgnoreCase("true")) {
                                    // The current selection is copied to Globals before the
                                    // request map is built.
                                    Globals.ridePrice = ridePrice;
                                    Globals.rideType = rideType;
                                    Globals.rentalHours = rentalHours;
                                    Globals.rentalPlanId = rentalPlanId;
                                    Globals.paymentMethod = paymentMethod;

                                    String pickupLatitude = "";
                                    String pickupLongitude = "";
                                    String dropLatitude = "";
                                    String dropLongitude = "";


                                    // Globals.pickupLatLng and Globals.dropLatLng are expected as
                                    // "latitude,longitude". A value without a comma throws here,
                                    // and the next screen is never opened.
                                    String[] pickup = Globals.pickupLatLng.split(",");
                                    pickupLatitude = pickup[0];
                                    pickupLongitude = pickup[1];

                                    String[] dropLocation = Globals.dropLatLng.split(",");
                                    dropLatitude = dropLocation[0];
                                    dropLongitude = dropLocation[1];

                                    // This local map shadows the requestParams field. The field is
                                    // left unchanged, and the field is what the 1002 branch later
                                    // passes to the ride status screen.
                                    HashMap<String, String> requestParams = new HashMap<>();
                                    Utility.prepareBooking();
                                    requestParams.put("RiderId", riderId);
                                    requestParams.put("PickupLocation", Globals.pickupLocation);
                                    requestParams.put("DropLocation", Globals.dropLocation);
                                    requestParams.put("PickupLatitude", pickupLatitude);
                                    requestParams.put("PickupLongitude", pickupLongitude);
                                    requestParams.put("DropLatitude", dropLatitude);
                                    requestParams.put("DropLongitude", dropLongitude);
                                    requestParams.put("PickupPlaceId", Globals.pickupPlaceId);
                                    requestParams.put("DropPlaceId", Globals.dropPlaceId);
                                    requestParams.put("BookingType", "1");
                                    requestParams.put("CarTypeId", Globals.selectedCarTypeId);
                                    // RideType is "2" for kilometer rides and "1" otherwise.
                                    // Kilometer rides send an empty RentalPlanId; all others send
                                    // rentalPlanId, which is still null if no plan was picked.
                                    if (rideType.equalsIgnoreCase("kilometer")) {
                                        String str = "2";
                                        requestParams.put("RideType", str);
                                    } else {
                                        String str = "1";
                                        requestParams.put("RideType", str);
                                    }
                                    if (rideType.equals("kilometer")) {
                                        requestParams.put("RentalPlanId", "");
                                    } else {
                                        requestParams.put("RentalPlanId", rentalPlanId);
                                    }
                                    // hour is sent for every ride type, and it is "0" when no plan
                                    // was chosen.
                                    requestParams.put("hour", String.valueOf(rentalHours));
                                    requestParams.put("PaymentType", paymentType);
                                    requestParams.put("RidePrice", ridePrice);
                                    requestParams.put("BookingFrom", "1");
                                    requestParams.put("DriverNotes",driverNotes);
                                    requestParams.put("Language",Globals.language);
                                    requestParams.put("environment", Globals.environment);
                                    requestParams.put("Platform", "2");

                                    String requestParam = "" + new JSONObject(requestParams);

                                    try {
                                        new JSONObject(requestParam);
                                    } catch (Exception e) {
                                    }

                                   Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);

                                    intent.putExtra("FROM", "guestLogin");
                                    // The drop point goes under "DROPUPFinal" and the pickup point
                                    // under "dropup". The receiving screen must read these keys in
                                    // this pairing.
                                    intent.putExtra("DROPUPFinal", dropLatLng);
                                    intent.putExtra("dropup", pickupLatLng);
                                    intent.putExtra("map", requestParams);
                                    startActivity(intent);
                                    // The button is re-enabled only on this path. On a "false"
                                    // status or an error it keeps its previous state.
                                    bookButton.setEnabled(true);
                                } else if (status.equalsIgnoreCase("false")) {
                                    showRestrictionAlert("");
                                } else {
                                    Utility.showMessage(BookingScreen.this, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Type 1002 handles the booking result. The "pretime" flag is cleared before
                    // parsing, so it is reset even if the payload is bad.
                    if (CommonUtils.bookingTimeFlag.equalsIgnoreCase("pretime")) {
                        CommonUtils.bookingTimeFlag = "";
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String reponsees = jsonObject.getString("data");
                    String dataliste = CommonUtils.decrypt(reponsees);
                    JSONObject jsonObjecti = new JSONObject(dataliste);
                    String message1 = jsonObjecti.getString("Message");
                    String AllowPreBooking = jsonObjecti.optString("AllowPreBooking");
                    String RideId = jsonObjecti.optString("RideId");
                    // AllowPreBooking "false" is treated as accepted. A "pre-time" booking gets a
                    // confirmation dialog, and any other booking opens the ride status screen.
                    // Every other value is handled in the last branch.
                    if (AllowPreBooking.equals("false") && bookingType.equalsIgnoreCase("pre-time")) {
                        CommonUtils.preBookingStatus = "done";
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView1 = inflater.inflate(R.layout.message_dialog, null);

                        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
                        dialogBuilder1.setView(dialogView1);
                        dialogBuilder1.setCancelable(false);
                        final AlertDialog dialog1 = dialogBuilder1.create();

                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog1.show();
                        TextView tvTitel11 = (TextView) dialogView1.findViewById(R.id.tvTitel11);
                        TextView verifyEmailDesc11 = (TextView) dialogView1.findViewById(R.id.verifyEmailDesc11);
                        verifyEmailDesc11.setVisibility(View.VISIBLE);
                        int gravity = Gravity.CENTER;
                        tvTitel11.setGravity(gravity);
                        verifyEmailDesc11.setTypeface(verifyEmailDesc11.getTypeface(), Typeface.NORMAL);
                        verifyEmailDesc11.setTextSize(14f);
                        tvTitel11.setTypeface(tvTitel11.getTypeface(), Typeface.BOLD);
                        tvTitel11.setTextColor(getResources().getColor(R.color.black_color));
                        tvTitel11.setText(getResources().getString(R.string.pre_booking_confirmed));
                        verifyEmailDesc11.setText(message1);
                        TextView ok_btn22 = (TextView) dialogView1.findViewById(R.id.ok_btn22);
                        ok_btn22.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog1.cancel();

                                // When bookingType is "pre-time" at tap time, the locations are
                                // cleared and the main screen opens. finish() then removes this
                                // screen.
                                if (bookingType.equalsIgnoreCase("pre-time")) {
                                    CommonUtils.preBookingStatus
                                            = "";
                                    Globals.dropLocation = "";
                                    Globals.pickupLocation = "";
                                    Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                    intent.putExtra("FROM", "ORDER");
                                    intent.putExtra("ID", riderId);
                                    intent.putExtra("NAME", CommonUtils.riderName);
                                    intent.addFlags(67108864);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    dialog1.cancel();
                                }
                            }
                        });


                        alertDialog = dialogBuilder1.create();
                        alertDialog.show();


                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = alertDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        // Width and height are raw pixel values, so the dialog keeps the same
                        // pixel size on every screen density.
                        lp.width = 800;
                        lp.height = 550;
                        alertDialog.getWindow().setAttributes(lp);
                        TextView textView = dialog1.findViewById(android.R.id.message);
                        Typeface face = Typeface.createFromAsset(getAssets(),
                                "font/helvetica.ttf");
                        textView.setTypeface(face);

                        Button bp = dialog1.getButton(DialogInterface.BUTTON_NEUTRAL);
                        bp.setAllCaps(false);
                        Button bn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        bn.setAllCaps(false);
                        Button btn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        positiveButtonLL.weight = 10;
                        btn.setLayoutParams(positiveButtonLL);
                        Button btnn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        btnn.setGravity(Gravity.CENTER);
                        bp.setTextColor(getResources().getColor(R.color.colorPrimary));
                        bn.setTextColor(getResources().getColor(R.color.colorPrimary));
                        dialog1.setCanceledOnTouchOutside(false);

                    } else if (AllowPreBooking.equals("false") && !bookingType.equalsIgnoreCase("pre-time")) {
                        // The stored order map is emptied before the ride status screen opens with
                        // the RideId and the requestParams field.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("FINALORDERHASHMAP", "");
                        editor.commit();

                        Intent intent = new Intent(this, RideStatusActivity.class);
                        intent.putExtra("FROM", "activity");
                        intent.putExtra("BookingId", RideId);
                        intent.putExtra("hashMapFinal", requestParams);
                        startActivity(intent);

                    } else {
                        // "0" shows the message with a single OK. "1" asks yes or no, "2" silently
                        // switches paymentMethod to cash, and any other value shows the message
                        // with OK.
                        if (AllowPreBooking.equalsIgnoreCase("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message1)
                                    .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                        }
                                    })
                                    .setCancelable(false);

                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            TextView textView = alertDialog.findViewById(android.R.id.message);
                            // The font asset is loaded for each dialog. A missing file throws
                            // after the dialog is already visible, and the outer catch only logs
                            // it.
                            Typeface face = Typeface.createFromAsset(getAssets(),
                                    "font/helvetica.ttf");
                            textView.setTypeface(face);
                            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                            btn.setAllCaps(false);
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            btn.setLayoutParams(positiveButtonLL);
                            Button btnn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btnn.setGravity(Gravity.CENTER);


                        } else {
                            if (AllowPreBooking.equalsIgnoreCase("1")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message1)
                                        .setPositiveButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Yes only closes the dialog and keeps the user on
                                                // this screen.
                                                dialog.dismiss();
                                            }

                                        })
                                        .setCancelable(false)
                                        .setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // No sets the payment mode to card, clears both
                                                // locations and returns to the main screen,
                                                // finishing this one.
                                                dialog.dismiss();
                                                Globals.paymentMode = "card";
                                                Globals.dropLocation = "";
                                                Globals.pickupLocation = "";
                                                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                                intent.putExtra("FROM", "ORDER");
                                                intent.putExtra("ID", riderId);
                                                intent.putExtra("NAME", CommonUtils.riderName);
                                                intent.addFlags(67108864);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                TextView textView = alertDialog.findViewById(android.R.id.message);
                                Typeface face = Typeface.createFromAsset(getAssets(),
                                        "font/helvetica.ttf");
                                textView.setTypeface(face);


                                Button bp = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                                bp.setAllCaps(false);
                                Button bn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                bn.setAllCaps(false);
                                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));

                            } else {
                                if (AllowPreBooking.equalsIgnoreCase("2")) {

                                    // No dialog appears for "2"; only paymentMethod changes, and
                                    // nothing is sent from here.
                                    paymentMethod = "cash";
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(message1)
                                            .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.cancel();

                                                }
                                            })
                                            .setCancelable(false);

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                    TextView textView = alertDialog.findViewById(android.R.id.message);
                                    Typeface face = Typeface.createFromAsset(getAssets(),
                                            "font/helvetica.ttf");
                                    textView.setTypeface(face);
                                    Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                                    btn.setAllCaps(false);
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                    btn.setLayoutParams(positiveButtonLL);
                                    Button btnn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btnn.setGravity(Gravity.CENTER);

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, including a missing "data" key or a failed decrypt, ends
                // handling with only a stack trace; no message reaches the user.
                e.printStackTrace();
            }

    }
}
