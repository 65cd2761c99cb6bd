/*
 * Shows one booking's details to a rider and lets them cancel it. For a pre-booking opened with
 * FROM "PRE_BOOK_SCREEN", the rider can also change its date, category, rental plan, pickup or
 * drop. Every server call goes through sendRequest: the parameters go into a JSON object, which is
 * encrypted into a single "data" field and sent once a token is ready. The reply comes back to
 * onResponse under an integer request code (1001 details, 1003 cancel, 1004 update, 1005 rental
 * plans, 1006 car types). onResponse stores the parsed booking in fields such as bookingDateTime,
 * rideType, carTypeId and paymentMethod, and populateRideDetails then writes those fields to the
 * views. The edit pickers change the same fields and call submitBookingUpdate, and a successful
 * update reply reloads the details from the server. The FROM intent extra is read throughout and
 * selects the endpoint, the parsing branch and where back navigation leads.
 */
package com.valsario;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.CircleTransform;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentRideActivity
        extends AppCompatActivity
        implements View.OnClickListener,
        ResponseListener
{
     /**
      * Shared by every instance. onCreate sets it true, and sets it false again when the screen is
      * opened with FROM "DRIVER_MAP_ACTIVITY". When FROM is not "notification", onBackPressed
      * calls finish() directly while it is true and uses the default back handling while it is
      * false.
      */
     static boolean isCurrentRideOpen;
     TextView riderNameText;
     LinearLayout cancelLayout, extraLayout1, extraLayout2, extraLayout3;
     Activity activity;
     TextView pickupDateText, carNameText, pickupText, dropText, ratingText, distanceText, categoryText, bookingNoText, paymentText,
             carNumberText, kmLabelView, extraDetailView, extraValueView, extraLabelView, priceView, bookingIdView,
             hourKmText,
             priceTextView;
     CircleImageView userProfileImage, driverImage;
     ImageView ratingImage, driverProfileImage, editToImage, editFromImage, editDateImage, editCategoryImage, categoryImageView;
     CardView driverDetailsCard;
     String priceText, bookingTimeText;
     SharedPreferences prefs;
     ActionBar actionBar;
     /**
      * guestId starts empty and onCreate fills it from the stored "GUEST_ID". A non-empty value
      * hides the driver rating and makes a successful cancel empty the stored session. uniqueId is
      * sent as u_unique_id in most request bodies.
      */
     String uniqueId, riderId, finalPrice, timeFormat, guestId = "";
     /**
      * Tells the server which part of the booking changed. The code sets "1" after a date pick,
      * "2" after a category or rental plan pick, "3" after a pickup change and "4" after a drop
      * change. submitBookingUpdate sends it as UpdateType and also uses it to choose how
      * BookingDateTime is rebuilt.
      */
     public String updateType = "1";
     /**
      * Date parts filled as plain strings by showDateTimePicker. In its empty-date branch
      * monthString holds Calendar's zero-based month, so one is added wherever it is turned into
      * text.
      */
     public String dayString = "0";
     public String monthString = "0";
     public String yearString = "0";
     public String hourString = "", minuteString = "", dateString = "";
     String bookingRequestId, bookingDateTime, displayDateTime, bookingId, rideType;
     /**
      * planLabelText holds the rental plan text with hours and kilometres. It stays a single space
      * for non-rental rides, and populateRideDetails shows it as the distance unless the ride type
      * is "2". rentalPlanValue is replaced with a plan id by case 1005 or the rental picker.
      */
     String carTypeId, lastBookingId, planLabelText = " ", rentalPlanValue = "0";

     /**
      * categoryId is the car type id sent on update; it is set from carTypeId when details arrive
      * and again by the category picker. cardNo stays empty unless a card payment supplies a
      * number.
      */
     String pickupLocation, dropLocation, categoryName = "", driverProfilePicUrl, paymentMethod, cardNo = "", categoryId = "", totalKm, totalTime, rentalPlanId;
     String hasExtraDetails = "", extraTitle, extraSubtitle, extraValue, driverPhoneNumber;
     /**
      * pickerHour is the 1-based row last reached in the rental picker. categoryPickerValue is the
      * category row last applied; it is 0 before the first apply, which counts as the first
      * category. rentalPlanIndex is the plan hour read from the booking or the 0-based row of the
      * picked plan, and case 1005 skips the picker when it is 0.
      */
     int    pickerHour = 1, categoryPickerValue = 0, rentalPlanIndex = 0;
     /**
      * Created fresh by RideRequest.onToken for each request that shows progress. showProgress and
      * dismissProgress dereference it without a null check.
      */
     ProgressDialog progressDialog;
     /**
      * Set to this activity in RideRequest.onToken; RideResponseListener delivers every successful
      * reply through it.
      */
     ResponseListener responseListener;
     /**
      * nowCalendar and pickupCalendar are assigned only by updateDateTimeFields. selectedCalendar
      * holds the pickup date and time that the date picker edits. todayCalendar is the moment the
      * picker opened.
      */
     Calendar nowCalendar, selectedCalendar, pickupCalendar, todayCalendar;
     Date selectedDate;
     TextView submitButton;
     /**
      * selectedHour stays 0 until showDateTimePicker first reads an hour, then holds the last hour
      * applied. pickerValue is the row currently shown by whichever number picker is open.
      */
     int                  selectedHour, selectedMinute, pickerValue;
     /**
      * Server lists kept from cases 1005 and 1006 so that a picker's apply button can look up the
      * entry behind the chosen row.
      */
     JSONArray rentalPlans, carTypes;
     /**
      * Passed with every request and sent as the header named by CryptoUtils.uniqueIdHeader.
      */
     String  headerUniqueId;
     /**
      * Labels for the number pickers, reallocated before each list request. rentalHourOptions gets
      * 10 slots for the 1 to 10 rental picker and hourOptions gets 3 slots for the 1 to 3 category
      * picker. NumberPicker needs at least max - min + 1 displayed values, and these sizes match
      * exactly.
      */
     String[] rentalHourOptions, hourOptions;

     /**
      * Requests the rental plans for one car type id with request code 1005. Case 1005 stores the
      * reply and then either applies the first plan at once or opens the rental picker.
      */
     private void fetchRentalPlans(String carType) {

          String url = AppConstants.RENTAL_PLANS_URL;
          // The array is replaced before sending, so labels from an earlier car type never mix
          // with the new list; slots past the last plan stay null.
          rentalHourOptions = null;
          rentalHourOptions = new String[10];
          HashMap<String, String> mParam = new HashMap<String, String>();
          HashMap<String, String> jsonParams = new HashMap<String, String>();
          mParam.put("CarTypeId", carType);
          mParam.put("Platform", "2");


          JSONObject mLoginObject = new JSONObject(mParam);
          String mGet = CryptoUtils.encrypt(mLoginObject.toString());
          jsonParams.put("data", mGet);
          sendRequest(jsonParams, 1005, url, true, headerUniqueId);
     }

     /**
      * Skips dismissing a dialog that is not showing. progressDialog must already exist, because
      * only RideRequest.onToken creates it.
      */
     final void dismissProgress()
     {
          if (progressDialog.isShowing()) {
               progressDialog.dismiss();
          }
     }

     /**
      * Shows the dialog once even when called again while it is already up.
      */
     final void showProgress() {
          if (!progressDialog.isShowing()) {
               progressDialog.show();
          }
     }

     /**
      * Overwrites the login preferences with the given values and commits synchronously. The same
      * value goes to "authToken" and "Authorization", and user_id goes to "ID" and, encrypted, to
      * "RIDER_ID". After a guest cancels, it is called with every argument empty.
      */
     private void clearSession(String user_id, String user_fname, String user_lname, String user_email, String user_phone, String unique_id, String encryption_key)
     {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("ID", user_id);
          editor.putString("FNAME", user_fname);
          editor.putString("LNAME", user_lname);
          editor.putBoolean(getResources().getString(R.string.check_login), true);
          editor.putString("authToken", encryption_key);

          // The phone value is stored under the key "randomString".
          editor.putString("randomString", user_phone);
          editor.putString("userUniqueId", unique_id);

          // Readers decrypt this key with CryptoUtils.decrypt, as onCreate, fetchRideDetails and
          // populateRideDetails do, so it must stay encrypted here.
          editor.putString("RIDER_ID", CryptoUtils.encrypt(user_id));
          editor.putString("Authorization", encryption_key);
          editor.commit();
     }

     /**
      * Writes the fields filled by onResponse into the views; date is the display date and km is
      * the plan label. It must run after those fields are set, because rideType, carTypeId and
      * paymentMethod are dereferenced and throw NullPointerException while null.
      */
     private void populateRideDetails(String date, String km)
     {
          pickupDateText.setText(date);
          pickupText.setText(pickupLocation);
          dropText.setText(dropLocation);

          // Ride type "2" shows distance and duration: totalKm "12" and totalTime "30 min" give
          // "12 km / 30 min". Other types show the km argument, which is planLabelText.
          if (rideType.equalsIgnoreCase("2")) {
               distanceText.setText(totalKm + " km" + " / " + this.totalTime);
          } else {
               distanceText.setText(km);
          }

          // Each branch builds the category name by replacing the empty pattern in an empty
          // string. "" has exactly one empty match, so "".replaceAll("", "YourVan") yields
          // "YourVan". A carTypeId outside 1 to 3 leaves categoryName as it was.
          if (carTypeId.toLowerCase().equals("3"))
          {
               categoryName = "";
               categoryName = categoryName.replaceAll("", "YourVan");
          }
          else if (carTypeId.toLowerCase().equals("1"))
          {
               categoryName = "";
               categoryName = categoryName.replaceAll("", "YourBudget");
          }
          else if (carTypeId.toLowerCase().equals("2"))
          {
               categoryName = "";
               categoryName = categoryName.replaceAll("", "YourLuxury");
          }

          // categoryId follows the loaded car type, so an update sent without using the category
          // picker keeps the booking's type. For other ids both categoryId and the category view
          // keep their earlier values.
          if (carTypeId.equalsIgnoreCase("1")) {
               categoryId = "1";
               categoryText.setText(Html.fromHtml(categoryName));
          } else if (carTypeId.equalsIgnoreCase("2")) {
               categoryId = "2";
               categoryText.setText(Html.fromHtml(categoryName));
          } else if (carTypeId.equalsIgnoreCase("3")) {
               categoryId = "3";
               categoryText.setText(Html.fromHtml(categoryName));
          }

          bookingNoText.setText(bookingId);
          // The price is shown with a fixed currency prefix and the server string unchanged.
          priceTextView.setText("CHF " + finalPrice);

          // The pre-booking path stores the raw Payment value, while the current-ride path maps
          // PaymentType to "Cash" or "Card". Both "Cash" and "1" therefore mean cash here. A card
          // payment with no number leaves the view's text as it was.
          if (paymentMethod.equals("Cash") || paymentMethod.equals("1") ) {
               paymentText.setText(getResources().getString(R.string.cash));
          } else {
               if (cardNo != null && !cardNo.equals("")) {
                    paymentText.setText(cardNo);
               }
          }

          // Only the flag "1", in any case, shows the three extra rows. Any other value, including
          // the initial empty string, hides them.
          if (hasExtraDetails.equalsIgnoreCase("1")) {
               extraLayout1.setVisibility(View.VISIBLE);
               extraLayout2.setVisibility(View.VISIBLE);
               extraLayout3.setVisibility(View.VISIBLE);
               extraLabelView.setText(extraTitle);
               extraValueView.setText(extraSubtitle);
               extraDetailView.setText(extraValue);

          } else {
               extraLayout1.setVisibility(View.GONE);
               extraLayout2.setVisibility(View.GONE);
               extraLayout3.setVisibility(View.GONE);
          }

          // Any ride type other than "Kilometer" hides the km label and shows the hours/km view
          // that onCreate hid.
          if (!rideType.equalsIgnoreCase("Kilometer")) {
               kmLabelView.setVisibility(View.GONE);
               hourKmText.setVisibility(View.VISIBLE);
          }
          priceView.setText(bookingTimeText);
          bookingIdView.setText(priceText);

          DisplayMetrics dm = getResources().getDisplayMetrics();
          float dpHeight = dm.density;
          // Picasso fits the driver picture to the view and crops it to a circle. The default
          // profile image shows until the picture loads, and stays if the load fails.
          RequestCreator requestCreator = Picasso.with(getApplicationContext()).load(driverProfilePicUrl);
          requestCreator.fit();
          requestCreator.transform(new CircleTransform());
          requestCreator.placeholder(R.mipmap.default_profile);
          requestCreator.into(driverProfileImage);

          // A screen opened from a notification rereads the rider id from preferences. If the
          // notification's MESSAGE extra is non-empty, it is shown as an HTML dialog.
          if (getIntent().getStringExtra("FROM").equals("notification"))
          {
               riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));

               if (!getIntent().getStringExtra("MESSAGE").equals(""))
               {
                    AppHelper.showHtmlMessageDialog(this, getIntent().getStringExtra("MESSAGE"));
               }
          }


     }


     /**
      * Asks the rider to confirm a cancellation. message is a string resource id; onClick passes
      * the trip or pre-booking wording.
      */
     private void showCancelDialog(final int message)
     {
          LayoutInflater inflater = LayoutInflater.from(this);
          View view1 = inflater.inflate(R.layout.popupcancel_prebooking, null);

          final AlertDialog.Builder alert = new AlertDialog.Builder(this);

          alert.setView(view1);
          // The dialog can only be closed through its own buttons: back is blocked here and
          // outside touches are blocked at the end.
          alert.setCancelable(false);

          final AlertDialog dialog1 = alert.create();
          dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          // show() comes before the button and message lookups below, because an AlertDialog
          // builds those views only when it is first shown.
          dialog1.show();


          TextView yesBtn          = (TextView) view1.findViewById(R.id.ok_btn);
          TextView tvVerifyEmail   = (TextView) view1.findViewById(R.id.verifyEmailDesc);
          TextView cancelTextView  = (TextView) view1.findViewById(R.id.cancel_btn);

          tvVerifyEmail.setText(message);



          yesBtn.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick(View v)
               {
                    // Offline, the dialog stays open and a toast explains why, so the rider can
                    // try again. Online, the dialog closes before the cancel request starts, and
                    // case 1003 handles the reply.
                    if (NetworkUtils.isNetworkConnected(CurrentRideActivity.this)) {
                         dialog1.dismiss();

                         cancelBooking();
                    } else {
                         Toast.makeText(CurrentRideActivity.this, CurrentRideActivity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
               }
          });
          cancelTextView.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick(View v)
               {
                    dialog1.dismiss();
               }
          });

          // These lines style the AlertDialog's own message view and default buttons. Those views
          // are separate from the ok and cancel views in the inflated layout.
          TextView textView4 = (TextView) dialog1.findViewById(android.R.id.message);
          Typeface externalFont = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
          textView4.setTypeface(externalFont);

          dialog1.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

          // Weight 10 in the button bar's LinearLayout lets the positive button take the row's
          // spare width.
          Button btnPositive = dialog1.getButton(Dialog.BUTTON_POSITIVE);
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
          layoutParams.weight = 10;
          btnPositive.setLayoutParams(layoutParams);

          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
          dialog1.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
          dialog1.setCanceledOnTouchOutside(false);
     }


     /**
      * Shows the server's cancel message after a successful cancel. Its only button leaves this
      * screen, and the FROM extra chooses where it goes.
      */
     private void showCancelledDialog(String message1)
     {
          LayoutInflater inflater = LayoutInflater.from(this);
          View view1 = inflater.inflate(R.layout.nobooking_done_yetpopup, null);

          final AlertDialog.Builder alert = new AlertDialog.Builder(this);

          alert.setView(view1);
          alert.setCancelable(false);

          final AlertDialog dialog1 = alert.create();
          dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          dialog1.show();


          TextView yesBtn          = (TextView) view1.findViewById(R.id.ok_btn);
          TextView tvTitle         = (TextView) view1.findViewById(R.id.tvTitel);
          TextView tvVerifyEmail   = (TextView) view1.findViewById(R.id.verifyEmailDesc);

          tvTitle.setVisibility(View.VISIBLE);

          tvVerifyEmail.setText(message1);
          tvTitle.setText(getString(R.string.cancelconfirmation));

          yesBtn.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick(View v)
               {
                    dialog1.dismiss();

                    // From a notification, or with FROM "FINAL_ORDER", the rider returns to
                    // MainActivity, cleared to the top and given FROM "driver_map". Otherwise the
                    // static AppConstants.bookingCancelled flag is set to true and this screen
                    // closes.
                    if (getIntent().getStringExtra("FROM").equals("notification"))
                    {
                         Intent i_deu = new Intent(CurrentRideActivity.this, MainActivity.class);
                         i_deu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         i_deu.putExtra("FROM", "driver_map");
                         startActivity(i_deu);
                         finish();

                    }
                    else if (getIntent().getStringExtra("FROM").equals("FINAL_ORDER"))
                    {
                         Intent i_deu = new Intent(CurrentRideActivity.this, MainActivity.class);
                         i_deu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         i_deu.putExtra("FROM", "driver_map");
                         startActivity(i_deu);
                         finish();
                    }
                    else {
                         AppConstants.bookingCancelled = true;
                         finish();
                         // onBackPressed still runs after finish(). Because FROM is not
                         // "notification" on this branch, it either calls finish() again while
                         // isCurrentRideOpen is true or falls through to the default back
                         // handling.
                         onBackPressed();
                    }
               }
          });


          TextView textView4 = (TextView) dialog1.findViewById(android.R.id.message);
          Typeface externalFont = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
          textView4.setTypeface(externalFont);

          dialog1.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

          Button btnPositive = dialog1.getButton(Dialog.BUTTON_POSITIVE);
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
          layoutParams.weight = 10;
          btnPositive.setLayoutParams(layoutParams);

          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
          dialog1.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
          dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
          dialog1.setCanceledOnTouchOutside(false);
     }


     /**
      * Online, a RideRequest holds the params and request code while TokenGenerationActivity runs
      * its token task with the stored Authorization value. RideRequest.onToken then posts the
      * request and routes the reply to onResponse with requestCode. Offline, only a toast is shown
      * and no reply arrives, so no picker or dialog that waits on the reply opens.
      */
     private void sendRequest(HashMap<String, String> HashMapParams, int requestCode, String request, boolean withProgress, String headerUniqueId)
     {
          if (NetworkUtils.isNetworkConnected(this))
          {
               TokenCallback callback = new RideRequest(this, withProgress, request, requestCode, HashMapParams, headerUniqueId);
               TokenGenerationActivity generationActivity = new TokenGenerationActivity(callback);
               generationActivity.executeTokenTask(prefs.getString("Authorization", ""));
          }
          else
          {
               Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
          }
     }

     /**
      * For a non-negative amount, wraps the value into 0 to i-1: hour 24 with i 24 gives 0, and
      * minute 60 with i 60 gives 0.
      */
     private int remainder(int amount, int i) {
          return amount % i;
     }

     /**
      * Builds the custom action bar, binds the views and click handlers, then loads the booking.
      * onCreate calls it after setting riderId and bookingRequestId, which fetchRideDetails needs.
      */
     private void init()
     {

          actionBar = getSupportActionBar();
          activity = this;
          actionBar.setElevation(0);
          actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
          // The default title is replaced by a custom view placed with Gravity.CENTER.
          LinearLayout inflator = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
          TextView titleTV = (TextView) inflator.findViewById(R.id.textView);
          titleTV.setText(getResources().getString(R.string.ride_details));
          ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
          actionBar.setCustomView(inflator, params);
          actionBar.setDisplayHomeAsUpEnabled(true);

          pickupDateText = (TextView) findViewById(R.id.value_pickup_date);
          pickupText = (TextView) findViewById(R.id.value_from);
          dropText = (TextView) findViewById(R.id.value_to);
          riderNameText = (TextView) findViewById(R.id.tvName);
          carNameText = (TextView) findViewById(R.id.carname);
          carNumberText = (TextView) findViewById(R.id.tvcarnumber);
          ratingText = (TextView) findViewById(R.id.tvRating);
          ratingImage = (ImageView) findViewById(R.id.ratingImg);
          distanceText = (TextView) findViewById(R.id.value_diatance);
          categoryText = (TextView) findViewById(R.id.value_category);
          userProfileImage = (CircleImageView) findViewById(R.id.user_profile_pic);
          driverImage = (CircleImageView) findViewById(R.id.driver_pic_default);
          driverDetailsCard = (CardView) findViewById(R.id.layout_DriverDetails);
          bookingNoText = (TextView) findViewById(R.id.value_bookingno);
          categoryImageView = (ImageView) findViewById(R.id.category_image);
          paymentText = (TextView) findViewById(R.id.value_orderType);
          priceTextView = (TextView) findViewById(R.id.value_price);
          kmLabelView = (TextView) findViewById(R.id.value_kmlabel);
          extraLayout1 = (LinearLayout) findViewById(R.id.layout_extra1);
          extraLayout2 = (LinearLayout) findViewById(R.id.layout_extra2);
          extraLayout3 = (LinearLayout) findViewById(R.id.layout_extra3);
          extraLabelView = (TextView) findViewById(R.id.value_extra_label);
          extraValueView = (TextView) findViewById(R.id.value_extra_value);
          extraDetailView = (TextView) findViewById(R.id.value_extra_detail);
          priceView = (TextView) findViewById(R.id.value_booking_time);
          bookingIdView = (TextView) findViewById(R.id.value_booking_price);
          driverProfileImage = (ImageView) findViewById(R.id.driver_profile_image);

          editToImage = (ImageView) findViewById(R.id.imgToEdit);
          editFromImage = (ImageView) findViewById(R.id.imgFromEdit);
          editDateImage = (ImageView) findViewById(R.id.ImgDateEdit);
          editCategoryImage = (ImageView) findViewById(R.id.ImgCategoryEdit);
          cancelLayout = (LinearLayout) findViewById(R.id.Cancellayout);
          submitButton = (TextView) findViewById(R.id.btnSubmit);

          // The value texts get click handlers too. onClick forwards each one to its matching edit
          // icon only while that icon is visible.
          pickupText.setOnClickListener(this);
          dropText.setOnClickListener(this);
          editToImage.setOnClickListener(this);
          editFromImage.setOnClickListener(this);
          editDateImage.setOnClickListener(this);
          editCategoryImage.setOnClickListener(this);
          categoryText.setOnClickListener(this);
          pickupDateText.setOnClickListener(this);
          submitButton.setOnClickListener(this);

          // user will be able to change the address if it is a pre booking
          if (getIntent().getStringExtra("FROM").equals("PRE_BOOK_SCREEN"))
          {
               editToImage.setVisibility(View.VISIBLE);
               editFromImage.setVisibility(View.VISIBLE);
               editDateImage.setVisibility(View.VISIBLE);
               editCategoryImage.setVisibility(View.VISIBLE);
          }

          // Offline, only a toast is shown and the views keep their layout defaults.
          if (NetworkUtils.isNetworkConnected(this)) {
               fetchRideDetails();
          } else {
               Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
          }
     }

     /**
      * Loads the booking with request code 1001. For FROM "PRE_BOOK_SCREEN" it calls the
      * pre-booking endpoint with bookingRequestId; otherwise it calls the current-ride endpoint
      * keyed only by the rider. It is also called after a successful update and after a server
      * error reply, so the views redraw from fresh data.
      */
     final void fetchRideDetails()
     {
          System.currentTimeMillis();
          AppHelper.setLanguageFromLocale();

          // A null or empty riderId falls back to the encrypted id saved at login.
          if (riderId == null) {
               riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
          } else if (riderId.equals("")) {
               riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
          }

          if (getIntent().getStringExtra("FROM").equals("PRE_BOOK_SCREEN"))
          {
               String url = AppConstants.PREBOOKING_DETAILS_URL;
               HashMap<String, String> mParam = new HashMap<String, String>();
               HashMap<String, String> jsonParams = new HashMap<String, String>();
               mParam.put("RiderId", riderId);
               mParam.put("BookingId", bookingRequestId);
               // The pre-booking request sends BookingType "2" and an empty description, along
               // with the language and environment settings.
               mParam.put("BookingType", "2");
               mParam.put("description", "");
               mParam.put("Language", AppConstants.language);
               mParam.put("environment", AppConstants.environment);
               mParam.put("platform", "android");
               mParam.put("u_unique_id", uniqueId);
               mParam.put("user_type", "rider");

               JSONObject mLoginObject = new JSONObject(mParam);
               String mGet = CryptoUtils.encrypt(mLoginObject.toString());
               jsonParams.put("data", mGet);
               sendRequest(jsonParams, 1001, url, true, headerUniqueId);
          }
          else
          {
               String url = AppConstants.currentRideUrl;
               HashMap<String, String> mParam = new HashMap<String, String>();
               HashMap<String, String> jsonParams = new HashMap<String, String>();
               mParam.put("UserId", riderId);
               mParam.put("rider_id", riderId);
               mParam.put("Language", AppConstants.language);
               mParam.put("environment", AppConstants.environment);
               mParam.put("platform", "android");
               mParam.put("u_unique_id", uniqueId);
               mParam.put("user_type", "rider");

               JSONObject mLoginObject = new JSONObject(mParam);
               String mGet = CryptoUtils.encrypt(mLoginObject.toString());
               jsonParams.put("data", mGet);
               sendRequest(jsonParams, 1001, url, true, headerUniqueId);
          }
     }

     /**
      * Dispatches every reply by request code. Each body is a JSON envelope whose "data" string
      * decrypts to the payload. An empty body is ignored for 1001 and 1004, and parse errors are
      * printed rather than shown to the rider.
      */
     @Override
     public void onResponse(String response, int requestCode)
     {
          // Read once per reply; the value "12" switches booking times to the form returned by
          // AppHelper.formatTimeOfDay.
          String savedTimeFormat = prefs.getString("time_format", "");

          try
          {
               switch (requestCode)
               {
                    case 1001:

                         // handle response
                         if (response.length() > 0)
                         {
                              JSONObject jsonObject = new JSONObject(response);
                              String decryptedData = CryptoUtils.decrypt(jsonObject.getString("data"));
                              try
                              {
                                   // Pre-booking replies hold an array of bookings. Each element
                                   // overwrites the same fields, so with several elements the last
                                   // one is shown. With none, populateRideDetails runs on the
                                   // fields as they already were, and a still-null rideType throws
                                   // into the catch below.
                                   if (getIntent().getStringExtra("FROM").equals("PRE_BOOK_SCREEN"))
                                   {
                                        JSONArray jsonArray = new JSONArray(decryptedData);
                                        for (int i = 0; i < jsonArray.length(); i++)
                                        {

                                             JSONObject object = jsonArray.getJSONObject(i);

                                             //show the cancel option
                                             cancelLayout.setVisibility(View.VISIBLE);

                                             //Hide the driver details if any values found
                                             driverDetailsCard.setVisibility(View.GONE);

                                             // When the server marks a booking canUpdate "false",
                                             // all four edit icons are hidden, which also stops
                                             // the value texts from opening editors.
                                             if (object.getString("canUpdate").equals("false"))
                                             {
                                                  editToImage.setVisibility(View.GONE);
                                                  editFromImage.setVisibility(View.GONE);
                                                  editDateImage.setVisibility(View.GONE);
                                                  editCategoryImage.setVisibility(View.GONE);

                                             }

                                             String driverId = object.getString("DriverId").trim();
                                             String prebooking_status = "";

                                             // PrebookingStatus is optional. Only the value "2"
                                             // shows the driver card and fills the driver, car and
                                             // rating details; any other value hides the card.
                                             if (object.has("PrebookingStatus")) {
                                                  prebooking_status = object.getString("PrebookingStatus").trim();
                                             }

                                             if (prebooking_status != null && !(prebooking_status.length() == 0) && prebooking_status.equals("2"))
                                             {
                                                  driverDetailsCard.setVisibility(View.VISIBLE);

                                                  String driver_name = object.getString("DriverName").trim();

                                                  // Kept for the call placed in
                                                  // onRequestPermissionsResult.
                                                  driverPhoneNumber = object.getString("DriverPhoneNo").trim();
                                                  String carType = object.getString("CarType").trim();
                                                  String carTypeId = object.getString("CarTypeId").trim();
                                                  String payment = object.getString("Payment").trim();

                                                  String rideStatus = object.getString("RideStatus").trim();

                                                  // RideStatus "2" hides the cancel option that was
                                                  // shown above for this booking.
                                                  if (rideStatus.equals("2"))
                                                  {
                                                       cancelLayout.setVisibility(View.GONE);
                                                  }
                                                  String driverProfilePic = object.getString("DriverProfilePic").trim();

                                                  String PaymentType = object.getString("PaymentType");
                                                  String isGuest = object.getString("isGuest");
                                                  String finalPrice = object.getString("FinalPrice");
                                                  // The rating is read from the outer reply object,
                                                  // not from the booking element. A single character
                                                  // gets ".0" added, so "4" shows as "4.0", while
                                                  // "4.5" is shown as is.
                                                  String ratingCount = jsonObject.getString("OverAllDriverRating").trim();

                                                  if (ratingCount.length() == 1)
                                                  {
                                                       ratingCount = ratingCount + ".0";
                                                       ratingText.setText(ratingCount);

                                                  }
                                                  else {
                                                       ratingText.setText(ratingCount);
                                                  }

                                                  riderNameText.setText(driver_name);

                                                  // Brand and PlateNumber are optional; when they are
                                                  // absent the car views keep their earlier text.
                                                  if (object.has("Brand"))
                                                  {
                                                       String car_brand = object.getString("Brand");
                                                       carNameText.setText(car_brand);
                                                  }
                                                  if (object.has("PlateNumber")) {
                                                       String car_plate = object.getString("PlateNumber");
                                                       carNumberText.setText(car_plate);
                                                  }


                                                  // Glide loads the driver picture into
                                                  // userProfileImage and hides the default driverImage
                                                  // only once the picture is ready. Both listener
                                                  // methods return false, so Glide still sets the
                                                  // image or the error drawable itself.
                                                  RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(driverProfilePic);

                                                  requestBuilder.listener(new RequestListener<Drawable>() {
                                                       @Override
                                                       public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            return false;
                                                       }

                                                       @Override
                                                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            driverImage.setVisibility(View.GONE);
                                                            return false;
                                                       }
                                                  });
                                                  requestBuilder.into(userProfileImage);
                                                  // The category icon is chosen by the car type's
                                                  // display name; any name other than the budget and
                                                  // luxury ones gets the van icon.
                                                  if (carType.equals("Your Budget")) {
                                                       categoryImageView.setImageResource(R.drawable.ic_budget_car_s);
                                                  } else if (carType.equals("Your Luxury")) {
                                                       categoryImageView.setImageResource(R.drawable.ic_luxury_car_s);
                                                  } else {
                                                       categoryImageView.setImageResource(R.drawable.ic_van_car_s);
                                                  }
                                             }
                                             else
                                             {
                                                  //Hide the driver details if any values found
                                                  driverDetailsCard.setVisibility(View.GONE);
                                             }
                                             // BookingDateTime is split at spaces and shown as
                                             // date,time, so "05-03-2024 14:30:00" becomes
                                             // "05-03-2024,14:30:00". A value with no space throws
                                             // ArrayIndexOutOfBoundsException into the catch.
                                             String[] booking_date = (object.getString("BookingDateTime")).toString().split(" ");
                                             // display booking date
                                             displayDateTime = booking_date[0] + "," + booking_date[1];
                                             // With the 12-hour setting, the part after the comma
                                             // becomes AppHelper.formatTimeOfDay of the full
                                             // value, while the date before the comma stays.
                                             if (savedTimeFormat.equalsIgnoreCase("12"))
                                             {
                                                  displayDateTime = (object.getString("BookingDateTime")).toString();
                                                  displayDateTime = displayDateTime.split(" ")[0] + "," + AppHelper.formatTimeOfDay(displayDateTime);
                                             }

                                             // used for the booking update request
                                             this.bookingDateTime = (object.getString("BookingDateTime")).toString();

                                             pickupLocation = (object.getString("PickupLocation")).toString();
                                             dropLocation = (object.getString("DropLocation")).toString();
                                             totalKm = (object.getString("TotalKm")).toString();
                                             totalTime = (object.getString("TotalTime")).toString();
                                             // rideType decides the distance text, the rental
                                             // branch below and the RideType sent on update.
                                             rideType = (object.getString("RideType")).toString();
                                             paymentMethod = object.getString("Payment");

                                             // Ride type "1" carries a rental plan. PlanHour must
                                             // be an integer string, because Integer.valueOf
                                             // throws otherwise, and it becomes rentalPlanIndex.
                                             // PlanHour "4" and PlanKm "40" give "4 <hour word>
                                             // (<km word>40  km )". The hour word is
                                             // head_hours_one when RentalPlanId is "1" and
                                             // head_hour otherwise.
                                             if (rideType.equalsIgnoreCase("1"))
                                             {
                                                  rentalPlanId = object.getString("RentalPlanId");
                                                  JSONObject rentalRef = object.getJSONObject("AdditionalRef");
                                                  rentalPlanIndex = Integer.valueOf(rentalRef.getString("PlanHour"));

                                                  if (rentalPlanId.equals("1")) {
                                                       planLabelText = rentalRef.getString("PlanHour") + " " + getApplicationContext().getResources().getString(R.string.head_hours_one) + " (" + getApplicationContext().getResources().getString(R.string.km) + rentalRef.getString("PlanKm") + "  km )";
                                                  } else {
                                                       planLabelText = rentalRef.getString("PlanHour") + " " + getApplicationContext().getResources().getString(R.string.head_hour) + " (" + getApplicationContext().getResources().getString(R.string.km) + rentalRef.getString("PlanKm") + "  km )";
                                                  }

                                             }


                                             // PaymentType "2" reads the card number from
                                             // PaymentDetails. A missing or malformed object is
                                             // ignored, so cardNo keeps its earlier value, which
                                             // is empty at first.
                                             if (object.getString("PaymentType").equals("2"))
                                             {
                                                  try
                                                  {
                                                       JSONObject paymentDetailObj = object.getJSONObject("PaymentDetails");
                                                       cardNo = paymentDetailObj.getString("cardno");
                                                  }
                                                  catch (Exception e) {
                                                  }

                                             }


                                             String pickUp_location_geocode = (object.getString("PickupLatitude")) + "," + (object.getString("PickupLongitude"));
                                             // These fields feed populateRideDetails and later
                                             // update requests; bookingId is also what
                                             // cancelBooking sends.
                                             carTypeId = (object.getString("CarTypeId")).toString();
                                             finalPrice = (object.getString("FinalPrice")).toString();
                                             bookingId = lastBookingId = (object.getString("BookingId")).toString();
                                        }


                                        // Called once after the loop, with the values left by the
                                        // last array element.
                                        populateRideDetails(displayDateTime, planLabelText);

                                   }
                                   else
                                   {
                                        // A current-ride reply is one object whose Status must
                                        // read "true" in any case. Any other Status value becomes
                                        // the alert's message.
                                        JSONObject jsonObject1 = new JSONObject(decryptedData);
                                        String status = jsonObject1.optString("Status");
                                        if (status.equalsIgnoreCase("true"))
                                        {
                                             driverDetailsCard.setVisibility(View.VISIBLE);
                                             // result must contain the RideDetails, DriverDetails
                                             // and CarDetails objects. A missing one throws
                                             // JSONException into the catch, and the views stay
                                             // unfilled.
                                             JSONObject resultObject = jsonObject1.getJSONObject("result");
                                             JSONObject rideinfo = resultObject.getJSONObject("RideDetails");
                                             JSONObject driverinfo = resultObject.getJSONObject("DriverDetails");
                                             JSONObject carinfo = resultObject.getJSONObject("CarDetails");

                                             // For card payments, Payment may be an object with
                                             // the card number, or an array, which shows the
                                             // generic card label instead. Other payment types
                                             // leave cardNo unchanged.
                                             if (rideinfo.getString("PaymentType").equals("2"))
                                             {
                                                  Object object = resultObject.get("Payment");
                                                  if (object instanceof JSONObject)
                                                  {
                                                       JSONObject paymentdetailobj = resultObject.getJSONObject("Payment");
                                                       cardNo = paymentdetailobj.getString("cardno");
                                                  }
                                                  else if (object instanceof JSONArray)
                                                  {
                                                       cardNo = getResources().getString(R.string.credit_card_pay);
                                                  }

                                             }
                                             // A non-empty DriverProfilePic is loaded into
                                             // userProfileImage and hides the default picture once
                                             // ready; an empty one keeps the default driverImage
                                             // visible.
                                             if (driverinfo.getString("DriverProfilePic") != null && !driverinfo.getString("DriverProfilePic").equals("")) {
                                                  RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(driverinfo.getString("DriverProfilePic"));

                                                  requestBuilder.listener(new RequestListener<Drawable>() {
                                                       @Override
                                                       public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            return false;
                                                       }

                                                       @Override
                                                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            driverImage.setVisibility(View.GONE);
                                                            return false;
                                                       }
                                                  });
                                                  requestBuilder.into(userProfileImage);
                                             } else {
                                                  driverImage.setVisibility(View.VISIBLE);
                                             }

                                             // The car image goes into the category image view.
                                             // Both listener methods return false, so Glide
                                             // handles the result as usual.
                                             RequestBuilder<Drawable> requestBuilder4 = Glide.with(getApplicationContext()).load(carinfo.getString("car_image"));
                                             requestBuilder4.listener(new RequestListener<Drawable>() {
                                                  @Override
                                                  public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                       return false;
                                                  }

                                                  @Override
                                                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                       return false;
                                                  }
                                             });
                                             requestBuilder4.into(categoryImageView);
                                             riderNameText.setText(driverinfo.getString("DisplayName"));
                                             // Guests see no driver rating; other riders see the
                                             // Rating value as sent.
                                             if(!guestId.equals(""))
                                             {
                                                  ratingText.setVisibility(View.GONE);
                                                  ratingImage.setVisibility(View.GONE);
                                             }
                                             else {
                                                  ratingText.setVisibility(View.VISIBLE);
                                                  ratingImage.setVisibility(View.VISIBLE);
                                                  ratingText.setText(driverinfo.getString("Rating"));
                                             }
                                             carNameText.setText(carinfo.getString("Brand") + " " + carinfo.getString("Model"));
                                             carNumberText.setText(carinfo.getString("PlateNumber"));

                                             // In the 24-hour case, unlike the pre-booking branch,
                                             // BookingDateTime is shown unchanged instead of being
                                             // split into date and time with a comma.
                                             if (savedTimeFormat.equalsIgnoreCase("12")) {
                                                  displayDateTime = rideinfo.getString("BookingDateTime").toString();
                                                  displayDateTime = displayDateTime.split(" ")[0] + "," + AppHelper.formatTimeOfDay(displayDateTime);

                                             } else {
                                                  displayDateTime = (rideinfo.getString("BookingDateTime")).toString();

                                             }

                                             // used for the booking update request
                                             this.bookingDateTime = (rideinfo.getString("BookingDateTime")).toString();
                                             pickupLocation = (rideinfo.getString("PickupLocation")).toString();
                                             dropLocation = (rideinfo.getString("DropLocation")).toString();
                                             totalKm = (rideinfo.getString("TotalKm")).toString();
                                             totalTime = (rideinfo.getString("TotalTime")).toString();
                                             rideType = (rideinfo.getString("RideType")).toString();
                                             paymentMethod = (rideinfo.getString("PaymentType"));

                                             // PaymentType is mapped to the words that
                                             // populateRideDetails and submitBookingUpdate compare
                                             // against: "1" becomes "Cash" and every other value
                                             // becomes "Card".
                                             if (paymentMethod.equalsIgnoreCase("1"))
                                             {
                                                  paymentMethod = "Cash";
                                             }
                                             else {
                                                  paymentMethod = "Card";
                                             }

                                             // Here the hour word depends on RideHours being "1",
                                             // while the pre-booking branch checks RentalPlanId.
                                             if (rideType.equalsIgnoreCase("1")) {
                                                  String strRatehour = rideinfo.getString("RideHours");
                                                  JSONObject rentalRef = rideinfo.getJSONObject("AdditionalRef");
                                                  rentalPlanIndex = Integer.valueOf(rentalRef.getString("PlanHour"));

                                                  if (strRatehour.equals("1"))
                                                       planLabelText = rentalRef.getString("PlanHour") + " " + getApplicationContext().getResources().getString(R.string.head_hours_one) + " (" + getApplicationContext().getResources().getString(R.string.km) + rentalRef.getString("PlanKm") + "  km )";
                                                  else
                                                       planLabelText = rentalRef.getString("PlanHour") + " " + getApplicationContext().getResources().getString(R.string.head_hour) + " (" + getApplicationContext().getResources().getString(R.string.km) + rentalRef.getString("PlanKm") + "  km )";

                                             }
                                             String pickUp_location_geocode = (rideinfo.getString("PickupLatitude")) + "," + (rideinfo.getString("PickupLongitude"));
                                             carTypeId = (rideinfo.getString("CarTypeId")).toString();
                                             finalPrice = (rideinfo.getString("FinalPrice")).toString();
                                             bookingId = lastBookingId = (rideinfo.getString("BookingId")).toString();
                                             populateRideDetails(displayDateTime, planLabelText);

                                        }
                                        else {
                                             // The alert shows the Status value itself, and its
                                             // yes button closes the screen. It cannot be
                                             // dismissed any other way.
                                             AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                                     .setMessage(status)
                                                     .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(
                                                                  DialogInterface dialog, int which) {
                                                               dialog.cancel();
                                                               finish();
                                                          }
                                                     }).setCancelable(false).create();

                                             alertDialog.show();
                                             Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                                             LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                                             layoutParams.weight = 10;
                                             btnPositive.setLayoutParams(layoutParams);

                                             alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                                             alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                                        }

                                   }
                              }
                              catch (Exception e)
                              {
                                   e.printStackTrace();
                              }

                         }

                         break;

                    // Update replies must have a Status equal to "true", compared
                    // case-sensitively. On success the details are reloaded with fetchRideDetails
                    // and the message is toasted. On failure the message is shown as an HTML
                    // dialog and the views stay as they were.
                    case 1004:

                         if (response.length() > 0)
                         {
                              JSONObject job = new JSONObject(response);
                              String decrypted_data = CryptoUtils.decrypt(job.getString("data"));
                              JSONObject object = new JSONObject(decrypted_data);
                              String status = object.getString("Status");
                              String message = object.optString("Message");
                              if (status.equals("true"))
                              {
                                   fetchRideDetails();
                                   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                              }
                              else
                              {
                                   AppHelper.showHtmlMessageDialog(activity, message);
                              }
                         }

                         break;

                    // Rental plan replies go into rentalPlans, and each plan also gets a label in
                    // the 10-slot rentalHourOptions set up by fetchRentalPlans. An 11th plan
                    // throws, leaving the labels partly filled.
                    case 1005:

                         try
                         {
                              JSONObject jsonObject = new JSONObject(response);
                              String decryptedData = CryptoUtils.decrypt(jsonObject.getString("data"));
                              rentalPlans = new JSONArray(decryptedData);

                              // When rentalPlanIndex is 0, the first plan is applied at once with
                              // update type 2 and no picker opens. This happens before the labels
                              // are built.
                              if (rentalPlanIndex == 0) {

                                   rentalPlanValue = (rentalPlans.getJSONObject(rentalPlanIndex)).getString("RentalPlanId");

                                   updateType = "2";
                                   submitBookingUpdate();
                              }

                              for (int i = 0; i < rentalPlans.length(); i++)
                              {
                                   JSONObject object = rentalPlans.getJSONObject(i);
                                   String n_FixedHR = object.getString("FixedHour");
                                   String n_FixedKM = object.getString("FixedKm");
                                   String hours = getResources().getString(R.string.hours);
                                   String km = getResources().getString(R.string.km);
                                   String nextLI = n_FixedHR + hours + " (" + km + n_FixedKM + " km)";
                                   rentalHourOptions[i] = nextLI;
                              }


                         }
                         catch (NullPointerException e) {
                              e.printStackTrace();

                         } catch (Exception e) {
                              e.printStackTrace();
                         } finally {
                              // The finally block opens the rental picker for any non-zero
                              // rentalPlanIndex, even after a parse failure. In that case the
                              // picker shows whatever labels were written.
                              if (rentalPlanIndex != 0) {
                                   showRentalPicker();
                              }
                         }


                         break;

                    // Car type replies fill the 3-slot hourOptions set up by fetchCarTypes. A
                    // fourth type throws, and the finally block opens the category picker even
                    // after such a failure.
                    case 1006:

                         try
                         {
                              JSONObject jsonObject = new JSONObject(response);
                              String decryptedData = CryptoUtils.decrypt(jsonObject.getString("data"));
                              carTypes = new JSONArray(decryptedData);

                              for (int i = 0; i < carTypes.length(); i++)
                              {
                                   JSONObject object = carTypes.getJSONObject(i);
                                   String carType = object.getString("CarType");
                                   String carTypeId = object.getString("CarTypeId");
                                   hourOptions[i] = carType;
                              }

                         } catch (NullPointerException e) {
                              e.printStackTrace();

                         } catch (Exception e) {
                              e.printStackTrace();
                         } finally {
                              showCategoryPicker();
                         }
                         break;

                    // Cancel replies. If Status is "true" in any case, a guest's stored session
                    // values and GUEST_ID are emptied before the confirmation dialog. A missing
                    // Message throws JSONException, and nothing is shown.
                    case 1003:
                         try {
                              JSONObject job = new JSONObject(response);
                              String decrypted_data = CryptoUtils.decrypt(job.getString("data"));
                              JSONObject object = new JSONObject(decrypted_data);

                              String status = object.getString("Status");
                              String message = object.getString("Message");
                              if (status.equalsIgnoreCase("true")) {

                                   if (!guestId.isEmpty()) {

                                        clearSession("", "", "", "", "", "", "");
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("GUEST_ID", "");
                                        editor.commit();

                                   }
                                   showCancelledDialog(message);

                              }
                              else {
                                   AppHelper.showHtmlMessageDialog(this, message);
                              }
                         } catch (JSONException e) {
                              e.printStackTrace();
                         }

                         break;
               }
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }

     }


     /**
      * Opens a 1 to 3 number picker labelled with hourOptions. Apply maps the row to categoryId
      * "1", "2" or "3" and its label. It then sends a type 2 update at once when the booking has
      * no rentalPlanId, or first fetches the rental plans for the new category.
      */
     private void showCategoryPicker()
     {

          final View numberPickerView = LayoutInflater.from(activity).inflate(R.layout.activity_date_time_picker, null);

          final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

          dialogBuilder.setView(numberPickerView);
          TextView myMsg = new TextView(this);
          myMsg.setText(activity.getResources().getString(R.string.hint_category));
          myMsg.setTextColor(getResources().getColor(R.color.black_color));
          myMsg.setPadding(10, 10, 10, 10);
          myMsg.setGravity(Gravity.CENTER);
          myMsg.setTextSize(20);
          dialogBuilder.setCustomTitle(myMsg);


          DatePicker datePicker = (DatePicker) numberPickerView.findViewById(R.id.datepicker_intime1); // initiate a date picker
          TimePicker timePicker = (TimePicker) numberPickerView.findViewById(R.id.timePicker2);       // initiate a time picker
          TextView hypenTv = (TextView) numberPickerView.findViewById(R.id.txt);
          // The shared picker layout also holds date and time pickers; hiding them leaves only the
          // number picker.
          datePicker.setVisibility(View.GONE);
          timePicker.setVisibility(View.GONE);
          hypenTv.setVisibility(View.GONE);
          LinearLayout datTimeLayout = (LinearLayout) numberPickerView.findViewById(R.id.datTimeLayout);
          LinearLayout layout = (LinearLayout) numberPickerView.findViewById(R.id.prebooking_layout);
          datTimeLayout.setVisibility(View.GONE);
          layout.setVisibility(View.VISIBLE);
          final NumberPicker picker = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker1);

          setDividerColor(picker, getResources().getColor(R.color.darkgreen));

          picker.setVisibility(View.VISIBLE);
          picker.setMinValue(1);
          picker.setMaxValue(3);
          // categoryPickerValue is 0 before the first apply, below the minimum of 1. pickerValue
          // copies it, so applying without moving the wheel keeps the earlier choice.
          picker.setValue(categoryPickerValue);

          picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
          picker.setDisplayedValues(hourOptions); // set the displayed values
          picker.setWrapSelectorWheel(false);
          pickerValue = categoryPickerValue;

          picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
          {
               @Override
               public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
               {
                    pickerValue = newVal;


               }
          });
          dialogBuilder.setPositiveButton((getResources().getString(R.string.head_apply)), new DialogInterface.OnClickListener()
          {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {

                    // The applied row is kept so that the picker reopens on it next time.
                    categoryPickerValue = pickerValue;

                    try {
                         // Row 0 counts as row 1, so applying before the wheel was ever moved
                         // selects the first category.
                         if (categoryPickerValue == 1 || categoryPickerValue == 0) {
                              categoryId = "1";
                              categoryText.setText(getResources().getString(R.string.your_budget));
                         } else if (categoryPickerValue == 2) {
                              categoryId = "2";
                              categoryText.setText(getResources().getString(R.string.your_luxury));
                         } else if (categoryPickerValue == 3) {
                              categoryId = "3";
                              categoryText.setText(getResources().getString(R.string.your_van));
                         }
                    } catch (Exception e) {
                    }

                    dialog.dismiss();

                    // A booking without rentalPlanId sends the update now. A rental booking first
                    // needs a plan for the new category, chosen through fetchRentalPlans and case
                    // 1005.
                    if (rentalPlanId == null) {

                         // directly call the update function
                         updateType = "2";
                         submitBookingUpdate();
                    } else {
                         fetchRentalPlans(categoryId);
                    }

               }
          });


          // The neutral button only closes the picker; nothing is sent.
          dialogBuilder.setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener()
          {
               @Override
               public void onClick(DialogInterface dialog, int id)
               {
                    dialog.dismiss();

               }
          });

          dialogBuilder.setCancelable(false);
          final androidx.appcompat.app.AlertDialog b = dialogBuilder.create(); //get the alert dialog obj
          b.show();                       // show the alert dialog

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
          b.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
          b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
     }

     /**
      * Opens a 1 to 10 picker over rentalHourOptions. On apply it stores the chosen plan's
      * RentalPlanId in rentalPlanValue and sends a type 2 update.
      */
     private void showRentalPicker() {

          // pickerHour is reset to row 1 each time, so applying without moving the wheel picks the
          // first plan.
          pickerHour = 1; //initial hour value

          final View numberPickerView = LayoutInflater.from(activity).inflate(R.layout.activity_date_time_picker, null);

          final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

          dialogBuilder.setView(numberPickerView);            //  add number picker view to dialog builder

          TextView myMsg = new TextView(this);
          myMsg.setText(activity.getResources().getString(R.string.hint_hours));
          myMsg.setTextColor(getResources().getColor(R.color.black_color));
          myMsg.setPadding(10, 10, 10, 10);
          myMsg.setGravity(Gravity.CENTER);
          myMsg.setTextSize(20);
          dialogBuilder.setCustomTitle(myMsg);

          LinearLayout datTimeLayout = (LinearLayout) numberPickerView.findViewById(R.id.datTimeLayout);
          LinearLayout layout = (LinearLayout) numberPickerView.findViewById(R.id.prebooking_layout);
          datTimeLayout.setVisibility(View.GONE);
          layout.setVisibility(View.VISIBLE);
          DatePicker datePicker = (DatePicker) numberPickerView.findViewById(R.id.datepicker_intime1); // initiate a date picker
          datePicker.setVisibility(View.GONE);
          datePicker.setMaxDate(30);
          TimePicker timePicker = (TimePicker) numberPickerView.findViewById(R.id.timePicker2);       // initiate a time picker
          TextView hypenTv = (TextView) numberPickerView.findViewById(R.id.txt);
          timePicker.setVisibility(View.GONE);
          hypenTv.setVisibility(View.GONE);


          String hrString = getResources().getString(R.string.hours);
          String kmString = getResources().getString(R.string.km);

          final NumberPicker picker = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker1);

          setDividerColor(picker, getResources().getColor(R.color.darkgreen));

          picker.setVisibility(View.VISIBLE);
          picker.setMinValue(1);
          picker.setMaxValue(10);
          picker.setValue(1);
          picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
          picker.setDisplayedValues(rentalHourOptions); // set the displayed values
          picker.setWrapSelectorWheel(false);
          pickerValue = pickerHour;

          picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
               @Override
               public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    try {
                         pickerValue = newVal;
                         pickerHour = newVal;


                    } catch (Exception e) {
                    }
               }
          });
          dialogBuilder.setPositiveButton((getResources().getString(R.string.head_apply)), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {

                    try {
                         // Picker rows are 1-based and rentalPlans is 0-based, so row 3 reads the
                         // plan at index 2 and sets rentalPlanIndex to 2. A row with no plan
                         // throws JSONException, which is printed, and the update below still goes
                         // out with the earlier rentalPlanValue.
                         JSONObject object = rentalPlans.getJSONObject(pickerHour - 1);
                         rentalPlanIndex = pickerHour - 1;
                         rentalPlanValue = object.getString("RentalPlanId");

                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
                    dialog.dismiss();

                    updateType = "2";
                    submitBookingUpdate();
               }
          });


          dialogBuilder.setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

               }
          });

          dialogBuilder.setCancelable(false);
          final androidx.appcompat.app.AlertDialog b = dialogBuilder.create(); //get the alert dialog obj
          b.show();                       // show the alert dialog

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
          b.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
          b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
     }


     /**
      * Recolours the picker's selection line by setting NumberPicker's private mSelectionDivider
      * field through reflection. If no field has that name, the loop ends without a change; access
      * errors are printed and the picker keeps its own divider.
      */
     private void setDividerColor(NumberPicker picker, int color)
     {

          java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
          for (java.lang.reflect.Field pf : pickerFields) {
               if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                         ColorDrawable colorDrawable = new ColorDrawable(color);
                         pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                         e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                         e.printStackTrace();
                    } catch (IllegalAccessException e) {
                         e.printStackTrace();
                    }
                    break;
               }
          }
     }


     /**
      * Gives hourOptions three fresh slots, then requests the active car types with code 1006.
      * Case 1006 fills the labels and opens the category picker.
      */
     public void fetchCarTypes() {

          String url = AppConstants.CAR_TYPES_URL;
          hourOptions = null;
          hourOptions = new String[3];

          HashMap<String, String> mParam = new HashMap<String, String>();
          HashMap<String, String> jsonParams = new HashMap<String, String>();
          mParam.put("Status", "1");


          JSONObject mLoginObject = new JSONObject(mParam);
          String mGet = CryptoUtils.encrypt(mLoginObject.toString());
          jsonParams.put("data", mGet);
          sendRequest(jsonParams, 1006, url, true, headerUniqueId);


     }

     /**
      * Parses a day-month-year string. SimpleDateFormat accepts unpadded parts, so "5-3-2024"
      * gives 5 March 2024 at midnight. On a parse failure it returns the current date and time.
      */
     public Date parseDate(String date)
     {
          Date parse = new Date();
          SimpleDateFormat inputFormat2 = new SimpleDateFormat("dd-MM-yyyy");

          try
          {
               parse = inputFormat2.parse(date);
          }
          catch (ParseException e1)
          {
               e1.printStackTrace();
          }

          return parse;
     }

     /**
      * Lets the rider choose a new pickup date and time. The date range starts now, or one hour
      * ahead when the time picker starts at 23 or later, and ends 30 days after that start. Apply
      * rejects any time before the 45-minute bound and otherwise sends a type 1 update with the
      * new bookingDateTime.
      */
     public void showDateTimePicker(final String item_title)
     {
          final TextView valueTV = new TextView(this);

          LayoutInflater inflater = LayoutInflater.from(this);
          final View customAlertdate = inflater.inflate(R.layout.activity_date_time_picker, null);

          final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

          dialogBuilder.setView(customAlertdate);
          TextView myMsg = new TextView(this);
          myMsg.setText(getResources().getString(R.string.head_date));
          myMsg.setTextColor(getResources().getColor(R.color.black_color));
          myMsg.setPadding(10, 10, 10, 10);
          myMsg.setGravity(Gravity.CENTER);
          myMsg.setTextSize(20);
          dialogBuilder.setCustomTitle(myMsg);


          final DatePicker datePicker = (DatePicker) customAlertdate.findViewById(R.id.datepicker_intime1); // initiate a date picker
          final TimePicker timePicker = (TimePicker) customAlertdate.findViewById(R.id.timePicker2);       // initiate a time picker
          final LinearLayout datTimeLayout = (LinearLayout) customAlertdate.findViewById(R.id.datTimeLayout);
          final LinearLayout layout = (LinearLayout) customAlertdate.findViewById(R.id.prebooking_layout);
          datTimeLayout.setVisibility(View.GONE);
          layout.setVisibility(View.VISIBLE);

          // The time picker starts on the device's current time; these values drive both the 23:00
          // check and the time first shown.
          int presenTHour = timePicker.getCurrentHour();
          int presenTMinute = timePicker.getCurrentMinute();

          Calendar calendarForCheck = Calendar.getInstance();

          int year = calendarForCheck.get(Calendar.YEAR);
          int month = calendarForCheck.get(Calendar.MONTH);
          // From 23:00 the earliest date moves one hour ahead, which is always the next day. The
          // zero-minute and zero-second adds change nothing.
          if (presenTHour >= 23)
          {
               calendarForCheck.add(Calendar.HOUR, 1);
               calendarForCheck.add(Calendar.MINUTE, 0);
               calendarForCheck.add(Calendar.SECOND, 0);
               calendarForCheck.getTime();
          }
          else
          {
               int day = calendarForCheck.get(Calendar.DATE);
          }
          long currentTime = calendarForCheck.getTimeInMillis();
          datePicker.setMinDate(currentTime);
          // The maximum is 30 days after the minimum just set.
          calendarForCheck.add(Calendar.DATE, 30);

          currentTime = calendarForCheck.getTimeInMillis();
          datePicker.setMaxDate(currentTime);


          SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
          String pick_date_str = "";
          // valueTV is created empty above, so pick_date_str comes out empty here.
          if (item_title.equalsIgnoreCase(getResources().getString(R.string.head_date))) {
               pick_date_str = valueTV.getText().toString().trim();
          }

          try
          {
               // With no earlier value, selectedCalendar starts today, one hour after the current
               // hour. Calendar is lenient, so at 23:10 hour 24 rolls over to 00:10 the next day.
               if (pick_date_str.equalsIgnoreCase(""))
               {
                    todayCalendar = Calendar.getInstance();
                    selectedCalendar = Calendar.getInstance();

                    year = todayCalendar.get(Calendar.YEAR);
                    month = todayCalendar.get(Calendar.MONTH);
                    int date = todayCalendar.get(Calendar.DATE);
                    yearString = String.valueOf(year);
                    monthString = String.valueOf(month);
                    dayString = String.valueOf(date);
                    int month1 = Integer.parseInt(monthString);
                    // monthString is zero-based here, so one is added for dateString; 5 March 2024
                    // gives "5-3-2024".
                    dateString = dayString + "-" + (month1 + 1) + "-" + yearString;

                    Date now = todayCalendar.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    String baseDateStr = simpleDateFormat.format(now);
                    Date baseDate = simpleDateFormat.parse(baseDateStr);

                    SimpleDateFormat date24Format = new SimpleDateFormat("HH");
                    SimpleDateFormat date1Format = new SimpleDateFormat("mm");

                    hourString = date24Format.format(baseDate); //"15"
                    minuteString = date1Format.format(baseDate); //"10"

                    selectedCalendar.set(Integer.parseInt(yearString), Calendar.getInstance().get(Calendar.MONTH), Integer.parseInt(dayString), Integer.parseInt(hourString) + 1, Integer.parseInt(minuteString));

               }
               else
               {
                    // A stored value is split into its parts with fixed formats. The calendar then
                    // takes the current month and the remembered selectedHour, not the parsed
                    // ones.
                    Date date1 = simpleDateFormat1.parse(pick_date_str);


                    SimpleDateFormat date2Format = new SimpleDateFormat("dd");
                    SimpleDateFormat date3Format = new SimpleDateFormat("MM");
                    SimpleDateFormat date4Format = new SimpleDateFormat("yyyy");
                    SimpleDateFormat date5Format = new SimpleDateFormat("HH");
                    SimpleDateFormat date6Format = new SimpleDateFormat("mm");


                    dayString = date2Format.format(date1);
                    monthString = date3Format.format(date1);
                    yearString = date4Format.format(date1);
                    hourString = date5Format.format(date1);
                    minuteString = date6Format.format(date1);

                    int monthIntCheck = Integer.parseInt(monthString);
                    dateString = dayString + "-" + (monthIntCheck) + "-" + yearString;

                    parseDate(dateString);
                    selectedCalendar.set(Integer.parseInt(yearString), Calendar.getInstance().get(Calendar.MONTH), Integer.parseInt(dayString), selectedHour, Integer.parseInt(minuteString));

               }

               // selectedHour is seeded from the hour string only while it is still 0.
               if (selectedHour == 0)
               {
                    selectedHour = Integer.parseInt(hourString);
               }
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
          // Makes sure the date picker below always has a calendar to start from.
          if (selectedCalendar == null)
          {
               selectedCalendar = Calendar.getInstance();
          }

          timeFormat = prefs.getString("time_format", "");

          // Only the saved value "12" gives a 12-hour picker; an empty or any other value gives
          // 24-hour.
          if (!timeFormat.equalsIgnoreCase(""))
          {
               if (timeFormat.equalsIgnoreCase("12"))
               {
                    timePicker.setIs24HourView(false);
               }
               else {
                    timePicker.setIs24HourView(true);
               }
          } else {
               timePicker.setIs24HourView(true);
          }

          // The time picker opens one hour and one minute ahead, each wrapped on its own. 23:59
          // shows 00:00 and 14:59 shows 15:00, with no carry from minutes into hours.
          int hour = presenTHour + 1;
          int minute = presenTMinute + 1;

          try
          {
               timePicker.setCurrentHour(remainder(hour, 24));
               timePicker.setCurrentMinute(remainder(minute, 60));
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }

          // Date changes update selectedCalendar's year, month and day at once and record the time
          // picker's current values; the time itself is only taken on apply.
          datePicker.init(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
               @Override
               public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                         int dayOfMonth) {
                    dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                    selectedCalendar.set(Calendar.YEAR, year);
                    selectedCalendar.set(Calendar.MONTH, monthOfYear);
                    selectedCalendar.set(Calendar.DATE, dayOfMonth);
                    selectedHour = timePicker.getCurrentHour();
                    selectedMinute = timePicker.getCurrentMinute();
                    selectedDate = parseDate(dateString);

               }
          });

          dialogBuilder.setPositiveButton((getResources().getString(R.string.head_apply)), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                    // Apply first copies the picker's time into selectedCalendar.
                    // updateDateTimeFields must then run before pickupCalendar and nowCalendar are
                    // read, because it is what assigns them.
                    selectedHour = timePicker.getCurrentHour();
                    selectedMinute = timePicker.getCurrentMinute();


                    // twoDigits pads each part, so 9 and 5 give "09:05:00".
                    String time = twoDigits(selectedHour) + ":" + (twoDigits(selectedMinute)) + ":00";


                    selectedCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    selectedCalendar.set(Calendar.MINUTE, selectedMinute);
                    updateDateTimeFields();
                    int daycheck = pickupCalendar.get(Calendar.YEAR);
                    int months = pickupCalendar.get(Calendar.MONTH);
                    int days = pickupCalendar.get(Calendar.DATE);
                    String selectedDateStrs = days + "-" + (months + 1) + "-" + daycheck;

                    Date now = nowCalendar.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    simpleDateFormat.format(now);

                    parseDate(selectedDateStrs);

                    Calendar cal = null;
                    // The current time is formatted and parsed back, which drops the milliseconds,
                    // before the minutes are added.
                    try {
                         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                         String dateString1 = sdf.format(new Date());
                         Date currentTime = sdf.parse(dateString1);
                         cal = Calendar.getInstance();
                         cal.setTime(currentTime);

                         /* the pickup must be at least 45 minutes ahead */
                         cal.add(Calendar.MINUTE, 45);
                         System.out.println("time_format" + cal.getTime());
                    } catch (Exception e) {
                    }


                    // A selection later than the bound, or exactly equal to it, passes. Anything
                    // earlier closes the picker and shows the alert_dateselectfourty message
                    // without sending.
                    boolean isBefore40 = selectedCalendar.after(cal);
                    boolean isCurrentTime = selectedCalendar.equals(cal);

                    if (isBefore40 == true || isCurrentTime == true) {

                    } else {
                         dialog.dismiss();
                         AppHelper.showHtmlMessageDialog(CurrentRideActivity.this, getResources().getString(R.string.alert_dateselectfourty));
                         return;
                    }

                    // Rebuilt from the selected date in unpadded d-M-yyyy form, such as
                    // "5-3-2024", which formatDisplayDate parses.
                    dateString = selectedCalendar.get(Calendar.DATE) + "-" + (selectedCalendar.get(Calendar.MONTH) + 1) + "-" + selectedCalendar.get(Calendar.YEAR);

                    // onClick passes the head_date string as item_title, so valueTV and
                    // bookingDateTime get the new value in "d-M-yyyy HH:mm:ss" form, such as
                    // "5-3-2024 09:05:00". This replaces the value updateDateTimeFields wrote.
                    if (item_title.equalsIgnoreCase(getResources().getString(R.string.head_date))) {
                         valueTV.setText(formatDisplayDate(dateString.toString()) + " / " + time);

                         bookingDateTime = selectedCalendar.get(Calendar.DATE) + "-" + (selectedCalendar.get(Calendar.MONTH) + 1) + "-" + selectedCalendar.get(Calendar.YEAR) + " " + time;

                    }

                    // Type 1 makes submitBookingUpdate pad the day and month of bookingDateTime.
                    updateType = "1";
                    submitBookingUpdate();

               }

          });

          dialogBuilder.setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

               }
          });

          dialogBuilder.setCancelable(false);
          final androidx.appcompat.app.AlertDialog b = dialogBuilder.create(); //get the alert dialog obj
          b.show();                       // show the alert dialog

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
          b.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

          b.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
          b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

     }

     /**
      * Pads values up to 9 with a leading zero: 7 gives "07" and 12 gives "12".
      */
     private static String twoDigits(int n) {
          return (n <= 9) ? ("0" + n) : String.valueOf(n);
     }


     /**
      * Sends the booking's current values, with the change type in updateType, under request code
      * 1004; case 1004 reloads the details on success. bookingDateTime must contain at least two
      * "-" separators and a numeric day and month, because it is split and padded without checks.
      */
     public void submitBookingUpdate()
     {

          // Splitting on "-" leaves the time inside the year part: "5-3-2024 09:05:00" gives "5",
          // "3" and "2024 09:05:00". Type 1 therefore sends "05-03-2024 09:05:00", while other
          // types send bookingDateTime unchanged.
          String[] items1 = (this.bookingDateTime).split("-");
          String day = items1[0];
          String month = items1[1];
          String year = items1[2];

          day = padTwoDigits(day);
          month = padTwoDigits(month);

          String finalBookingTime;

          if (updateType.equals("1")) {
               finalBookingTime = day + "-" + month + "-" + year;
          } else {
               finalBookingTime = this.bookingDateTime;
          }
          AppHelper.setLanguageFromLocale();
          String url = AppConstants.UPDATE_PREBOOKING_URL;

          HashMap<String, String> mParam = new HashMap<String, String>();
          HashMap<String, String> jsonParams = new HashMap<String, String>();

          mParam.put("RiderId", riderId);
          mParam.put("BookingId", bookingRequestId);
          // The addresses come from the views, which onResume fills after a pickup or drop change.
          // The coordinates are sent empty.
          mParam.put("PickupLocation", pickupText.getText().toString());
          mParam.put("DropLocation", dropText.getText().toString());
          mParam.put("CarTypeId", categoryId);
          mParam.put("PickupLatitude", "");
          mParam.put("PickupLongitude", "");
          mParam.put("DropLatitude", "");
          mParam.put("DropLongitude", "");
          mParam.put("description", "");
          mParam.put("RideType", rideType);

          // Only "Card", in any case, sends PaymentType "2"; "Cash" and any other stored value
          // send "1".
          if (paymentMethod.equalsIgnoreCase("Card")) {
               mParam.put("PaymentType", "2");
          } else {
               mParam.put("PaymentType", "1");
          }

          mParam.put("BookingFrom", "1");
          // the initial "0" means no new rental plan was picked
          if (rentalPlanValue == "0") {
               mParam.put("RentalPlanId", rentalPlanId);
          } else {
               mParam.put("RentalPlanId", rentalPlanValue);
          }
          mParam.put("BookingDateTime", finalBookingTime);
          mParam.put("Language", AppConstants.language);
          mParam.put("platform", "android");
          mParam.put("u_unique_id", uniqueId);
          mParam.put("user_type", "rider");
          mParam.put("UpdateType", updateType);

          // Types 3 and 4 add the static CryptoUtils.placeId under the pickup or drop key.
          if (updateType.equals("3")) {

               mParam.put("PickupPlaceId", CryptoUtils.placeId);

          } else if (updateType.equals("4")) {
               mParam.put("DropPlaceId", CryptoUtils.placeId);
          }

          JSONObject mLoginObject = new JSONObject(mParam);
          String mGet = CryptoUtils.encrypt(mLoginObject.toString());
          jsonParams.put("data", mGet);

          sendRequest(jsonParams, 1004, url, true, headerUniqueId);

     }

     /**
      * Cancels the booking in bookingId with request code 1003. Case 1003 in onResponse then shows
      * the result and, for guests, empties the stored session.
      */
     public void cancelBooking()
     {


          String url = AppConstants.cancelRideUrl;
          JSONObject mainSet = new JSONObject();

          try {
               mainSet.put("UserId", riderId);
               mainSet.put("BookingId", bookingId);
               mainSet.put("u_unique_id", uniqueId);
               mainSet.put("user_type", "rider");
               mainSet.put("Language", AppConstants.language);
               mainSet.put("environment", AppConstants.environment);
               mainSet.put("platform", "android");

          } catch (JSONException e) {
               e.printStackTrace();
          }

          String mGet = CryptoUtils.encrypt(mainSet.toString());


          HashMap<String, String> jsonParams = new HashMap<String, String>();
          jsonParams.put("data", mGet);

          sendRequest(jsonParams, 1003, url, true, headerUniqueId);

     }


     /**
      * Turns "d-M-yyyy" into the day, the full month name and the year joined by dots, in the
      * default locale. In English "5-3-2024" gives "05.March.2024". Returns null when the input
      * does not parse.
      */
     public String formatDisplayDate(String currentDate) {
          SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");

          SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MMMM.yyyy");

          String formattedDate = null;
          Date date = null;
          try {
               date = originalFormat.parse(currentDate);
               formattedDate = targetFormat.format(date);
          } catch (ParseException e) {
               e.printStackTrace();
          }

          return formattedDate;
     }


     /**
      * From a notification, back opens MainActivity, cleared to the top with FROM "currentride",
      * and closes this screen. Otherwise isCurrentRideOpen decides between finishing directly and
      * the default back handling.
      */
     @Override
     public void onBackPressed() {
          if (getIntent().getStringExtra("FROM").equals("notification")) {
               Intent i_deu = new Intent(this, MainActivity.class);
               i_deu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               i_deu.putExtra("FROM", "currentride");
               startActivity(i_deu);
               finish();
          } else {
               if (isCurrentRideOpen) {
                    finish();
               } else {
                    super.onBackPressed();
               }
          }

     }


     /**
      * Routes clicks from the edit icons, value texts and submit button. The category icon fetches
      * the car types first and opens its picker only when they arrive. The date icon opens
      * showDateTimePicker with the head_date title that the picker compares against.
      */
     @Override
     public void onClick(View v) {
          int id = v.getId();
          AppHelper.setLanguageFromLocale();

          switch (id) {
               case R.id.ImgCategoryEdit:
                    fetchCarTypes();
                    break;
               // Address edits open the location screen with the current text. When this screen
               // resumes, onResume checks the static pickupChanged and dropChanged flags.
               case R.id.imgFromEdit:
               {
                    Intent i_fav = new Intent(getApplicationContext(), FavouriteLoactionActivity.class);
                    i_fav.putExtra("lacation", "from_edit_prebook_pickup");
                    i_fav.putExtra("address", pickupText.getText().toString().trim());
                    startActivity(i_fav);
                    break;
               }
               case R.id.imgToEdit:
               {
                    Intent i_fav = new Intent(getApplicationContext(), FavouriteLoactionActivity.class);
                    i_fav.putExtra("lacation", "from_edit_prebook_dropup");
                    i_fav.putExtra("address", dropText.getText().toString().trim());
                    startActivity(i_fav);
                    break;
               }
               case R.id.ImgDateEdit:
                    showDateTimePicker(getResources().getString(R.string.head_date));
                    break;
               case R.id.btnCancel:
                    finish();
                    break;
               // The submit button is the cancel action; its confirmation names a pre-booking only
               // for FROM "PRE_BOOK_SCREEN".
               case R.id.btnSubmit:
               {
                    int id1 = R.string.alert_canceltrip;

                    // checks if it is a pre booking or normal one
                    if (getIntent().getStringExtra("FROM").equals("PRE_BOOK_SCREEN")) {
                         id1 = R.string.alert_cancelprebook;
                    }

                    showCancelDialog(id1);
                    break;
               }
               // A value text acts as its edit icon only while that icon is visible, which happens
               // only for pre-bookings the server allows to be updated.
               case R.id.value_category:
                    if (editCategoryImage.getVisibility() == View.VISIBLE) {
                         editCategoryImage.performClick();
                    }
                    break;
               case R.id.value_from:
                    if (editFromImage.getVisibility() == View.VISIBLE) {
                         editFromImage.performClick();
                    }
                    break;
               case R.id.value_pickup_date:
                    if (editDateImage.getVisibility() == View.VISIBLE) {
                         editDateImage.performClick();
                    }
                    break;
               case R.id.value_to:
                    if (editToImage.getVisibility() == View.VISIBLE) {
                         editToImage.performClick();
                    }
                    break;
               default:
                    break;


          }


     }

     /**
      * Sets up preferences and the rider identity before init() loads anything. Every launch must
      * carry a FROM extra: it is compared with equals here and in many later methods, and a
      * missing one throws NullPointerException.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.new_activity_currentride);

          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
          activity = CurrentRideActivity.this;
          isCurrentRideOpen = true;

          // guestId starts as an empty string, so this always loads the stored GUEST_ID, which is
          // empty if none was stored.
          if (guestId.equals(""))
          {
               guestId = prefs.getString("GUEST_ID", "");
          }

          // The rider id comes from preferences for notifications and from the RIDER_ID extra
          // otherwise. Pre-bookings also bring the booking's id as RIDE_ID.
          if (getIntent().getStringExtra("FROM").equals("notification"))
          {
               riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
          }
          else if (getIntent().getStringExtra("FROM").equals("PRE_BOOK_SCREEN"))
          {
               riderId = getIntent().getExtras().getString("RIDER_ID");
               bookingRequestId = getIntent().getExtras().getString("RIDE_ID");
          }
          else {
               riderId = getIntent().getExtras().getString("RIDER_ID");
          }

          // The Application header sent with every request is rebuilt from this rider id.
          AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);


          if (getIntent().getStringExtra("FROM").equals("DRIVER_MAP_ACTIVITY"))
          {
               isCurrentRideOpen = false;
          }

          // hourKmText is bound and hidden here, before init(); populateRideDetails shows it again
          // for ride types other than "Kilometer".
          hourKmText = (TextView) findViewById(R.id.selectedhrkm);
          hourKmText.setVisibility(View.GONE);

          init();
     }


     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          // Inflate the menu; this adds items to the action bar if it is present.
          getMenuInflater().inflate(R.menu.menu_login, menu);
          return true;
     }

     /**
      * The up button mirrors onBackPressed for notifications. In every other case it just finishes
      * the screen, whatever isCurrentRideOpen holds.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

          switch (item.getItemId()) {
               case android.R.id.home:
                    if (getIntent().getStringExtra("FROM").equals("notification")) {
                         Intent i_deu = new Intent(this, MainActivity.class);
                         i_deu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         i_deu.putExtra("FROM", "currentride");
                         startActivity(i_deu);
                         finish();
                    } else {

                         if (isCurrentRideOpen) {
                              finish();
                         } else {
                              finish();
                         }


                    }
                    return true;
          }

          return super.onOptionsItemSelected(item);
     }

     /**
      * Request code 123 is the phone permission request. On grant, the driver number stored from
      * the pre-booking reply is dialled; on denial, a message dialog is shown.
      */
     @Override
     public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
     {
          switch (requestCode) {

               case 123: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                         Intent callIntent = new Intent(Intent.ACTION_CALL);
                         callIntent.setData(Uri.parse("tel:" + driverPhoneNumber));
                         // The permission is checked again right before the call; if it is not
                         // granted, the call is skipped without a message.
                         if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                              return;
                         }
                         startActivity(callIntent);
                    } else {
                         AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.calldenied));
                    }
                    return;
               }
               default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          }
     }

     /**
      * Each static flag, once seen, puts the new address in its view and sends an update of type 3
      * for pickup or 4 for drop. The flag is then cleared so the update goes out only once. If
      * both flags are set, two updates go out, pickup first.
      */
     @Override
     protected void onResume()
     {
          super.onResume();

          if (CryptoUtils.pickupChanged)
          {
               pickupText.setText(AppConstants.pickupAddress);

               updateType = "3";

               submitBookingUpdate();

               CryptoUtils.pickupChanged = false;
          }
          if (CryptoUtils.dropChanged)
          {
               dropText.setText(AppConstants.dropAddress);

               updateType = "4";

               submitBookingUpdate();

               CryptoUtils.dropChanged = false;
          }
     }

     /**
      * Pads a numeric string below 10 with a zero: "5" gives "05" and "12" is returned as is. A
      * non-numeric string throws NumberFormatException.
      */
     public String padTwoDigits(String sourceDateTimePart) {
          int val = Integer.parseInt(sourceDateTimePart);
          if (val < 10) {
               sourceDateTimePart = "0" + sourceDateTimePart;
          }

          return sourceDateTimePart;
     }

     /**
      * Sets nowCalendar and pickupCalendar to the current minute and dateString to today's date.
      * It then writes bookingDateTime as selectedCalendar's date with the current time, such as
      * "5-3-2024 14:07:00". selectedCalendar must be set first, as showDateTimePicker does.
      */
     public void updateDateTimeFields() {
          nowCalendar = Calendar.getInstance();

          String year = String.valueOf(nowCalendar.get(Calendar.YEAR));
          String month = String.valueOf(nowCalendar.get(Calendar.MONTH));
          String date = String.valueOf(nowCalendar.get(Calendar.DATE));

          String selectedDateStrs = year + "-" + (Integer.parseInt(month) + 1) + "-" + date;

          Date now = nowCalendar.getTime();
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
          String baseDateStr = simpleDateFormat.format(now);

          Date baseDate = null;
          try {
               baseDate = simpleDateFormat.parse(baseDateStr);

          } catch (Exception e) {
          }
          SimpleDateFormat date24Format = new SimpleDateFormat("HH");
          SimpleDateFormat date1Format = new SimpleDateFormat("mm");
          String hourString = date24Format.format(baseDate); //"15"
          String minuteString = date1Format.format(baseDate); //"10"

          String time = hourString + ":" + (minuteString) + ":00";

          pickupCalendar = Calendar.getInstance();
          // Calendar months are zero-based, so the raw month string is passed back unchanged here,
          // and only the text forms add one.
          pickupCalendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(date), Integer.parseInt(hourString), Integer.parseInt(minuteString));

          dateString = pickupCalendar.get(Calendar.DATE) + "-" + (pickupCalendar.get(Calendar.MONTH) + 1) + "-" + pickupCalendar.get(Calendar.YEAR);

          bookingDateTime = selectedCalendar.get(Calendar.DATE) + "-" + (selectedCalendar.get(Calendar.MONTH) + 1) + "-" + selectedCalendar.get(Calendar.YEAR) + " " + time;

     }

}
