/*
 * Runs the rider's wait for a driver after a booking. onCreate reads the rider id, guest id and
 * booking id from preferences and the intent, then starts the countdown and polling. When the
 * screen is opened from the final order or a notification, it shows the not-found panel at once.
 * The countdown, the polling loop and the two receivers lead either to DriverMapActivity with the
 * driver's details or to the not-found panel, which offers a pre-order when there is no guest id
 * and registration when there is one. Each request body is encrypted JSON in one "data" field
 * handed to sendRequest, and onResponse unwraps each reply the same way. Progress is shared
 * through fields such as bookingId, guestId, countDownTimer and handler, and through static
 * AppConstants values such as timerStatus, currentPage and rideAcceptStatus.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * Screen shown while a driver is being searched for. It runs an 80-second countdown, polls the
 * accept status every 5 seconds and listens for "acceptride" and "notacceptride" broadcasts. Every
 * server call goes through sendRequest and comes back to onResponse, keyed by request code:
 * 1001 ride status, 1002 current ride, 1003 cancel, 1004 pre-booking, 1005 accept status.
 */
public class RideStatusActivity extends AppCompatActivity implements ResponseListener {
    /**
     * RideTokenCallback.onToken sets this to this activity before each request is queued.
     */
    ResponseListener responseHandler;
    SharedPreferences prefs;
    /**
     * acceptReceiver copies these driver and ride details from an "acceptride" broadcast, and
     * openDriverMap forwards them unchanged.
     */
    String carType,plateNo,pickLatLong,paymentType,finalPrice;
    /**
     * Starts at 250, but startCountdown sets it to 80 before any timer or progress value uses it,
     * so the bar's maximum is 80.
     */
    int timeoutSeconds = 250;
    TextView timerText,secondsText,driverText;
    /**
     * Only one countdown is kept here. startCountdown cancels the previous timer before replacing
     * it. The receivers, onCreate and openDriverMap cancel it directly, relying on onCreate having
     * already created it.
     */
    CountDownTimer countDownTimer;
    ProgressBar progressBar;
    LinearLayout linearLayout,driverNotFoundLayout,guestDriverNotFoundLayout,guestDriverSearchLayout;
    FrameLayout bottomLayout;
    Button prebookButton, cancelButton,cancelRequestButton,guestPrebookButton,guestCancelButton;
    ImageView guestCloseImage;
    ImageView loaderImage;
    Activity activity;
    /**
     * RideTokenCallback.onToken replaces this with a new loading dialog for every request except
     * 1005, so it refers only to the latest one shown.
     */
    ProgressDialog progressDialog;
    /**
     * guestId and userId start as empty strings, so the checks in onCreate and sendRequest always
     * see a value. bookingId stays empty unless the intent's BookingId extra or a 1004 reply's
     * RideId sets it.
     */
    String rideMessage, guestId = "", driverId, rideId, driverName, userId = "", bookingId = "";
    /**
     * Order fields from the "hashMapFinal" extra. They are also saved to preferences so
     * checkPreBooking can resend them when this field is null.
     */
    HashMap<String, String> finalOrderMap;
    ActionBar actionBar;
    TextView guestDescText;
    /**
     * The intent's FROM extra. "finalorder" and "notification" make onCreate open straight on the
     * not-found panel, and notAcceptReceiver sets it to "notification".
     */
    String fromScreen;
    RelativeLayout rideStatusLayout;
    /**
     * generateRandomId replaces this on every 1005 reply, and it is sent to DriverMapActivity as
     * NOTIFICATION_ID.
     */
    public static int notificationId = 1;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it uses
     * the main thread's looper and the polling runnable runs on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Seconds counted up by onTick. startCountdown resets it to 1, and updateProgress draws it
     * against timeoutSeconds.
     */
    int elapsedSeconds;




    /**
     * The first poll runs 5 seconds after the call, then every 5 seconds. Each call posts an
     * independent loop, so calling this again adds a second loop instead of replacing the first.
     * The loop ends only when removeCallbacksAndMessages(null) clears the handler, as in onStop,
     * onDestroy and after an accepted ride.
     */
    private void startStatusPolling() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While currentPage is "DifPage" the request is skipped but the loop is still
                // rescheduled, so requests resume by themselves once the page value changes.
                if(!AppConstants.currentPage.equals("DifPage")) {
                    EventLogger.log("nonono", "nonono");
                    // Any failure while building or encrypting the payload is dropped. The
                    // reschedule below sits outside this try, so one failed round does not end the
                    // loop.
                    try {
                        //Api Call For Fetching Status With Interval

                        String url = AppConstants.driverAcceptStatusUrl;
                        HashMap<String, String> params = new HashMap<>();
                        // Sends the current bookingId, taken from the intent or from the last 1004
                        // reply, together with the rider's id.
                        params.put("BookingId", bookingId);
                        params.put("UserId", userId);

                        String encryptedParams = CryptoUtils.encrypt(new JSONObject(params).toString());
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("data", encryptedParams);
                        // Code 1005 skips the loading dialog in RideTokenCallback and is handled
                        // in the 1005 branch of onResponse.
                        sendRequest(hashMap, url, 1005);
                    } catch (Exception e) {

                    }
                }
                    // Rescheduled on every run, whatever happened above, 5000 ms after this run.
                    handler.postDelayed(this, 5000);
            }
        }, 5000); // Start the initial API call after 5 seconds
    }



    /**
     * Asks the rider to confirm cancelling the search. Yes sends request 1003, whose successful
     * reply opens the no-booking dialog. No only closes the popup.
     */
    private void showCancelRequestPopup() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View popupView = inflater.inflate(R.layout.rider_cancelreq_popup, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popupView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The dialog is shown before its buttons are wired; the listeners are set on popupView,
        // which the dialog already holds.
        dialog.show();
        TextView yesButton = popupView.findViewById(R.id.tvYes);
        TextView noButton = popupView.findViewById(R.id.tvNo);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Checked here as well so the rider gets the offline toast right after the popup
                // closes; sendRequest repeats the same check.
                if (NetworkUtils.isNetworkConnected(RideStatusActivity.this)) {
                    String url = AppConstants.cancelRideUrl;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("BookingId", bookingId);
                    params.put("UserId", userId);
                    JSONObject mainObj = new JSONObject(params);

                    com.loopj.android.http.AsyncHttpClient.log.e("1003obj", String.valueOf(mainObj));
                    // Same envelope as every request: the JSON of BookingId and UserId is
                    // encrypted and sent as the single "data" field.
                    String encryptedParams = CryptoUtils.encrypt(mainObj.toString());
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("data", encryptedParams);
                    sendRequest(hashMap, url, 1003);
                } else {
                    Toast.makeText(RideStatusActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cancel() also dismisses the dialog, and no request is sent.
                dialog.cancel();
            }

        });



        TextView textView = dialog.findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(typeface);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        final Button neutral = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
        layoutParams.weight = 10;
        neutral.setLayoutParams(layoutParams);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);


    }

    /**
     * Starts or restarts the 80-second search. It cancels any earlier timer, resets the counter,
     * starts a new timer, arms the 1005 handler through timerStatus and starts a polling loop.
     * Called from onCreate, and again when a 1004 reply has AllowPreBooking "false".
     */
    private void startCountdown() {

        try {
            // Cancelling first keeps only one timer updating the views when this runs a second
            // time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarts the count, so the bar and the seconds label begin again from here.
        elapsedSeconds = 1;

        // Fixed search length in seconds. It also becomes the progress bar's maximum through
        // updateProgress.
        timeoutSeconds = 80;


        // 80 × 1000 = 80000 ms in total, with a tick about every 1000 ms.
        countDownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onFinish() {

                // When the time runs out, the server is asked once for the ride status (1001).
                // That reply chooses between the not-found panel and a current-ride lookup.
                fetchRideStatus();
                updateProgress(elapsedSeconds, timeoutSeconds);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is drawn before the increment, while the label shows the value after
                // it. On the first tick the bar is at 1 of 80 and the label reads "2S".
                updateProgress(elapsedSeconds, timeoutSeconds);
                elapsedSeconds++;
                int seconds = (int) ((millisUntilFinished / 1000) % 60);
                long minutes = ((millisUntilFinished / (1000 * 60)) % 60);
                // Each tick shows the loader again, hides both not-found panels and re-enables
                // cancelling. After a restart from a 1004 reply, the first tick therefore returns
                // the screen to its searching state.
                loaderImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                secondsText.setVisibility(View.VISIBLE);

                secondsText.setText(String.valueOf(elapsedSeconds)+"S");

                guestDriverNotFoundLayout.setVisibility(View.GONE);
                guestDriverSearchLayout.setVisibility(View.GONE);

                rideStatusLayout.setClickable(true);
                cancelRequestButton.setEnabled(true);

            }

        }.start();

        // "1" tells the 1005 branch of onResponse that a search is running and a driver acceptance
        // may still be acted on. That branch sets it to "2" once it opens the map.
        String timerStatus = "1";
        AppConstants.timerStatus = timerStatus;


       // No polling loop is started while currentPage is "DifPage"; only the countdown runs.
       if(!AppConstants.currentPage.equals("DifPage")) {
            startStatusPolling();
        }
       else {
           EventLogger.log("DIFPAGE","DIFPAGE");
        }
    }


    /**
     * Returns a value from 1000 to 9998 inclusive, since nextInt(8999) yields 0 to 8998. A new
     * Random is made on each call.
     */
    public static int generateRandomId() {
        Random random = new Random();
        // You can adjust the range as needed
        return random.nextInt(8999) + 1000; // 4-digit random number
    }
    /**
     * Common path for every server call. It checks connectivity, wraps the request code, url and
     * encrypted params in a RideTokenCallback and starts the token task, after which the callback
     * sends the request. When offline, only a toast is shown and nothing is queued.
     */
    public void sendRequest(HashMap<String, String> parms, String url, int type) {
        if (NetworkUtils.isNetworkConnected(this)) {
            TokenCallback callback = new RideTokenCallback(this,type,url,parms);

            // Without a user id, only a request with an empty guest id goes on
            if ((guestId == null || !guestId.isEmpty()) && (userId == null || userId.isEmpty())) {
                // Reached, for example, when guestId is "G7" and userId is empty: the request is
                // logged and dropped, with no toast and no callback. With userId "42" the request
                // goes on whatever the guest id is.
                EventLogger.log("guestOrLoggedUser",guestId);
                return;
            }

            TokenGenerationActivity dto = new TokenGenerationActivity(callback);
            // The stored Authorization value, or an empty string if none was saved, is handed to
            // the token task. The callback built above carries the request code, url and params
            // until then.
            dto.executeTokenTask(prefs.getString("Authorization", ""));
         }
        else {
            Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One-off ride status query (1001), sent when the countdown finishes. Any exception while
     * building the payload is swallowed, and then no request goes out.
     */
    public void fetchRideStatus(){
        try {

            String url = AppConstants.rideStatusUrl;
            HashMap<String, String> params = new HashMap<>();
            params.put("BookingId", bookingId);
            params.put("UserId", userId);

            String encryptedParams = CryptoUtils.encrypt(new JSONObject(params).toString());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("data", encryptedParams);
            sendRequest(hashMap, url, 1001);
        }
        catch (Exception e){
        }
    }

    final void dismissProgress() {
        // A dialog that is already closed is left alone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the order map as JSON under FINALORDERHASHMAP so it outlives this activity instance.
     */
    private void saveFinalOrder(HashMap<String, String> finalOrderMap) {
        Gson gson = new Gson();
        String json = gson.toJson(finalOrderMap);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FINALORDERHASHMAP", json);
        // commit writes synchronously, so the map is stored before onCreate goes on.
        editor.commit();
    }

    private HashMap<String, String> loadFinalOrder() {
        // With nothing stored, the default is the JSON of an empty map, "{}", which parses back to
        // an empty map rather than null.
        String defaultValue = new Gson().toJson(new HashMap<String, String>());
        String json = prefs.getString("FINALORDERHASHMAP", defaultValue);
        // The anonymous TypeToken subclass keeps the HashMap<String, String> type that erasure
        // would otherwise lose, so Gson builds a map of strings.
        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>() {};
        return new Gson().fromJson(json, token.getType());
    }

    /**
     * Shows the server's message after a successful cancel. Its only button returns to
     * MainActivity with FROM "currentride" and the current guest id.
     */
    private void showNoBookingDialog(String message) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View popupView = inflater.inflate(R.layout.nobooking_done_yetpopup, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popupView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.show();
        TextView yesButton = popupView.findViewById(R.id.ok_btn);
        TextView noButton = popupView.findViewById(R.id.verifyEmailDesc);
        // The view with id verifyEmailDesc is reused as the message text.
        noButton.setText(message);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RideStatusActivity.this,MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity instance back to the top and closes
                // the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FROM","currentride");
                intent.putExtra("GUEST_ID",guestId);
                startActivity(intent);
                dialog.cancel();
            }
        });


        TextView textView = dialog.findViewById(android.R.id.message);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(typeface);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        final Button neutral = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
        layoutParams.weight = 10;
        neutral.setLayoutParams(layoutParams);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);



    }

    /**
     * Writes the rider's session keys in one commit. Called with seven empty strings to blank a
     * guest's session before leaving.
     */
    private void saveUserSession(String id,String fname,String lname,String email,String randomString,String userUniqId,String authToken) {
             SharedPreferences.Editor editor = prefs.edit();
             editor.putString("ID",id);
             editor.putString("FNAME",fname);
             editor.putString("LNAME",lname);
             editor.putBoolean(getResources().getString(R.string.check_login),true);

        editor.putString("authToken",authToken);
        editor.putString("randomString",randomString);
        editor.putString("userUniqueId",userUniqId);

        // RIDER_ID is kept encrypted and read back through CryptoUtils.decrypt in onCreate.
        editor.putString("RIDER_ID",CryptoUtils.encrypt(id));
        // The same token is stored under both authToken and Authorization; sendRequest and
        // RideStatusRequest read the Authorization key.
        editor.putString("Authorization",authToken);
             editor.commit();
     }

    /**
     * Handles "notacceptride": stops the countdown and switches to the not-found panel, with a
     * registration offer for guests and a pre-order offer otherwise.
     */
    BroadcastReceiver notAcceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("notacceptride")) {
                // Marks the screen as reached from a notification and raises the shared
                // notificationFlag.
                fromScreen = "notification";
                AppConstants.notificationFlag = 1;
                // countDownTimer is already set here, since onCreate calls startCountdown before
                // onResume registers this receiver.
                countDownTimer.cancel();
                progressBar.clearAnimation();
                // The guest and non-guest branches differ only in the button label and the
                // description text.
                if (guestId != null && !guestId.isEmpty()) {
                    progressBar.clearAnimation();
                    guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                    guestDriverSearchLayout.setVisibility(View.VISIBLE);
                    guestPrebookButton.setText(getResources().getString(R.string.register));
                    guestDescText.setText(getResources().getString(R.string.would_u_like_reg));
                    // With the panel up, the search layout stops taking clicks and the
                    // cancel-request button is disabled.
                    rideStatusLayout.setClickable(false);
                    cancelRequestButton.setEnabled(false);

                } else {
                    progressBar.clearAnimation();
                    guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                    guestDriverSearchLayout.setVisibility(View.VISIBLE);
                    guestPrebookButton.setText(getResources().getString(R.string.pre_order));
                    guestDescText.setText(getResources().getString(R.string.would_u_like));
                    rideStatusLayout.setClickable(false);
                    cancelRequestButton.setEnabled(false);
                }
            }
        }
    };


    /**
     * Handles "acceptride": stops the countdown and copies the driver details from the broadcast
     * into fields. It does not navigate itself; openDriverMap later forwards these fields.
     */
    BroadcastReceiver acceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The timer is cancelled and the animation cleared for any intent delivered here,
            // before the action is checked.
            countDownTimer.cancel();
            progressBar.clearAnimation();
            if (action.equals("acceptride")) {
                // Read by onResume, which opens the driver map on Android 10 and below when this
                // value is set.
                AppConstants.rideAcceptStatus = "accpet";

                rideMessage = intent.getStringExtra("MESSAGE");
                // guestId is overwritten with the broadcast's GUEST_ID, which also changes the
                // later guest checks on this screen.
                guestId = intent.getStringExtra("GUEST_ID");
                driverId = intent.getStringExtra("DRIVER_ID");
                rideId = intent.getStringExtra("RIDE_ID");
                driverName = intent.getStringExtra("DRIVER_NAME");
                carType = intent.getStringExtra("CAR_TYPE");
                plateNo = intent.getStringExtra("PLATE_NO");
                pickLatLong = intent.getStringExtra("PICK_LAT_LONG");
                paymentType = intent.getStringExtra("PAYMENT_TYPE");
                finalPrice = intent.getStringExtra("FINAL_PRICE");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_status);
        actionBar = getSupportActionBar();
        activity = this;
        // Set before startCountdown, which starts polling only when currentPage is not "DifPage".
        AppConstants.currentPage = "SamePage";
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.main_actionbar,null);
        TextView text = (TextView) mCustomView.findViewById(R.id.textView);
        text.setText(getResources().getString(R.string.title_search_driver));
        text.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(mCustomView,layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Preferences must be loaded before the decrypt below and before saveFinalOrder, since
        // both use prefs.
        prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        userId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
        // Built from the decrypted userId, so it has to follow the decrypt. RideStatusRequest
        // sends it as the Application header.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(userId);
        progressBar = findViewById(R.id.view_progress_bar);
        loaderImage = findViewById(R.id.loader);
        timerText = findViewById(R.id.tv_timer);
        secondsText = findViewById(R.id.tv_seconds);
        secondsText.setVisibility(View.VISIBLE);

        // The FROM extra decides the opening state chosen further down.
        fromScreen =  getIntent().getExtras().getString("FROM");
        Intent intent = getIntent();
        // Only when the extra is present is the map kept and persisted; otherwise checkPreBooking
        // falls back to the stored copy.
        if(intent.getSerializableExtra("hashMapFinal")!= null){
            finalOrderMap = (HashMap<String, String>) intent.getSerializableExtra("hashMapFinal");
            saveFinalOrder(finalOrderMap);
        }
        // guestId starts as "", so on creation the guest id comes from preferences, and is empty
        // when no guest session is stored.
        if (guestId != null && guestId.equals("")) {
            guestId = prefs.getString("GUEST_ID", "");
            EventLogger.log("guestOrLoggedUsereeeeeee",prefs.getString("GUEST_ID", ""));
        }

        // Without a BookingId extra, bookingId stays empty until a 1004 reply sets RideId.
        if(getIntent().getExtras().getString("BookingId") != null){
            bookingId =  getIntent().getExtras().getString("BookingId");
        }
        AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_up);
        driverText = findViewById(R.id.drivertext);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up);

        driverNotFoundLayout = findViewById(R.id.driver_notfound);
        linearLayout = findViewById(R.id.linear);
        bottomLayout = findViewById(R.id.bottom_layout);
        prebookButton = findViewById(R.id.prebook);
        cancelButton = findViewById(R.id.cancel);
        cancelRequestButton = findViewById(R.id.cancelreq);
        guestPrebookButton = findViewById(R.id.guest_prebook);
        guestCancelButton = findViewById(R.id.guest_cancel);
        guestCloseImage = findViewById(R.id.guest_image_Close);
        guestDriverNotFoundLayout = findViewById(R.id.guest_driver_notfound);
        guestDriverSearchLayout = findViewById(R.id.guest_driver_search);
        guestDescText  = findViewById(R.id.guest_desc);
        rideStatusLayout = findViewById(R.id.layoutRideStatus);
        // Must run before the fromScreen checks below, which cancel the countDownTimer it creates.
        // Those checks leave any polling loop it started running.
        startCountdown();
        // Coming from the final order, the search view is replaced at once by the not-found panel.
        if (fromScreen.equals("finalorder")) {

            if (guestId != null && !guestId.isEmpty()) {
                countDownTimer.cancel();
                progressBar.clearAnimation();
                guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                guestDriverSearchLayout.setVisibility(View.VISIBLE);
                guestPrebookButton.setText(getResources().getString(R.string.register));
                guestDescText.setText(getResources().getString(R.string.would_u_like_reg));
                rideStatusLayout.setClickable(false);
                cancelRequestButton.setEnabled(false);
            } else {
                countDownTimer.cancel();
                progressBar.clearAnimation();
                guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                guestDriverSearchLayout.setVisibility(View.VISIBLE);
                guestPrebookButton.setText(getResources().getString(R.string.pre_order));
                guestDescText.setText(getResources().getString(R.string.would_u_like));
                rideStatusLayout.setClickable(false);
                cancelRequestButton.setEnabled(false);
            }
        }

        // The same panel is shown when opened from a notification; only the non-guest branch also
        // raises notificationFlag.
        if (fromScreen.equals("notification")) {
            if (guestId != null && !guestId.isEmpty()) {
                countDownTimer.cancel();
                progressBar.clearAnimation();
                guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                guestDriverSearchLayout.setVisibility(View.VISIBLE);
                guestPrebookButton.setText(getResources().getString(R.string.register));
                guestDescText.setText(getResources().getString(R.string.would_u_like_reg));
                rideStatusLayout.setClickable(false);
                cancelRequestButton.setEnabled(false);

            } else {
                AppConstants.notificationFlag = 1;
                countDownTimer.cancel();
                progressBar.clearAnimation();
                guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                guestDriverSearchLayout.setVisibility(View.VISIBLE);
                guestPrebookButton.setText(getResources().getString(R.string.pre_order));
                guestDescText.setText(getResources().getString(R.string.would_u_like));
                rideStatusLayout.setClickable(false);
                cancelRequestButton.setEnabled(false);
            }
        }
        // Pre-order: opens BookingScreen with the stored price and car category, booking time
        // "ONTIME", mode "0" and from "prebook", then finishes this screen.
        prebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(RideStatusActivity.this, BookingScreen.class);
                intent.putExtra("price", AppConstants.ridePrice);
                intent.putExtra(AppConstants.bookingTimeKey, "ONTIME");
                intent.putExtra(AppConstants.bookingModeKey, "0");
                intent.putExtra("RIDER_ID", userId);
                intent.putExtra("NAME", CryptoUtils.userName);
                intent.putExtra("carcat", AppConstants.carCategory);
                intent.putExtra("from", "prebook");
                startActivity(intent);
                finish();
            }
        });


        // Resends the stored order as a pre-booking request (1004). The reply's AllowPreBooking
        // value decides what follows.
        guestCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPreBooking();

            }
        });
        // Ends the search and leaves for MainActivity. A guest's session and GUEST_ID are cleared
        // first. A rider without a guest id returns with FROM "ORDER", CANCEL "CANCEL" and the
        // payment method reset to card.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the handler stops every polling loop before navigation.
                handler.removeCallbacksAndMessages(null);

                if (guestId != null && !guestId.isEmpty()) {
                    // Seven empty strings blank the session keys; GUEST_ID is cleared separately
                    // because saveUserSession does not write it.
                    saveUserSession("","","","","","","");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("GUEST_ID", "");
                    editor.commit();
                            Intent intent = new Intent(RideStatusActivity.this, MainActivity.class);
                            intent.putExtra("FROM", "currentride");
                            startActivity(intent);
                            finish();

                } else {
                    AppConstants.paymentMethod = "card";
                    Intent intent = new Intent(RideStatusActivity.this, MainActivity.class);
                    intent.putExtra("FROM", "ORDER");
                    intent.putExtra("ID", userId);
                    intent.putExtra("NAME", CryptoUtils.userName);
                    intent.putExtra("GUEST_ID", guestId);
                    intent.putExtra("CANCEL", "CANCEL");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Guests go to PhoneAuthActivity to register when online; others take the pre-order path
        // through prebookButton.
        guestPrebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling is stopped before either choice, even when a guest is offline and stays
                // on this screen.
                handler.removeCallbacksAndMessages(null);
                if (guestId != null && !guestId.isEmpty()) {
                    if (NetworkUtils.isNetworkConnected(RideStatusActivity.this)) {
                        Intent intent = new Intent(RideStatusActivity.this,PhoneAuthActivity.class);
                        intent.putExtra("FROM", "register");
                        startActivity(intent);
                    } else {
                        Toast.makeText(RideStatusActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner),Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // performClick runs prebookButton's listener, which opens BookingScreen and
                    // finishes this screen.
                    prebookButton.performClick();
                }
            }
        });


        // For guests, the close icon repeats the cancel button's guest branch; otherwise it
        // delegates to cancelButton.
        guestCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guestId != null && !guestId.isEmpty()) {
                    handler.removeCallbacksAndMessages(null);
                    saveUserSession("","","","","","","");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("GUEST_ID", "");
                    editor.commit();
                        Intent intent = new Intent(RideStatusActivity.this, MainActivity.class);
                        intent.putExtra("FROM", "currentride");
                        startActivity(intent);
                        finish();

                } else {
                    // performClick runs cancelButton's listener, which clears the polling loop and
                    // leaves.
                    cancelButton.performClick();

                }
            }
        });

        // Only opens the confirmation popup; the cancel request itself is sent from its Yes
        // button.
        cancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelRequestPopup();
            }
        });

        // Rotates the bar 90 degrees counterclockwise about its centre. setFillAfter keeps that
        // rotation once the animation ends, and clearAnimation elsewhere removes it when the
        // not-found panel appears.
        RotateAnimation rotateAnim = new RotateAnimation(
                0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnim.setFillAfter(true);
        progressBar.startAnimation(rotateAnim);
        // timeoutSeconds is already 80 here, because startCountdown ran above. Progress starts at
        // 0 until the first tick.
        progressBar.setSecondaryProgress(timeoutSeconds);
        progressBar.setProgress(0);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending poll so no runnable outlives the activity.
        handler.removeCallbacksAndMessages(null);
        // Both receivers are registered in onResume and unregistered here.
        unregisterReceiver(notAcceptReceiver);
        unregisterReceiver(acceptReceiver);
    }

    /**
     * The body is empty and super is not called, so Back does nothing. The rider leaves through
     * the cancel, close or pre-order buttons.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    public void onResume() {
        super.onResume();
        // Only on Android 10 and below does a recorded acceptance open the driver map as soon as
        // the screen resumes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && AppConstants.rideAcceptStatus.equals("accpet")) {
            openDriverMap();
        }
        AppHelper.registerOwnReceiver(this, notAcceptReceiver, new IntentFilter("notacceptride"));
        AppHelper.registerOwnReceiver(this, acceptReceiver, new IntentFilter("acceptride"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops whenever the screen is no longer visible. It starts again only when
        // startCountdown runs, such as after a 1004 reply with AllowPreBooking "false".
        handler.removeCallbacksAndMessages(null);

    }
    /**
     * Sends the whole order as a pre-booking request (1004), to the guest endpoint when a guest id
     * is set and to the normal one otherwise.
     */
    public void checkPreBooking() {

        try {
            String url="";
            if (guestId != null && !guestId.isEmpty()) {
                url = AppConstants.guestPreBookingUrl;
            } else {
                url = AppConstants.preBookingUrl;
            }
            // After recreation without the extra, the copy saved by saveFinalOrder is used. With
            // nothing stored this is an empty map, whose JSON is "{}".
            if (finalOrderMap == null) {
                finalOrderMap = loadFinalOrder();
            }
            JSONObject mainObj = new JSONObject(finalOrderMap);
            String encryptedParams = CryptoUtils.encrypt(mainObj.toString());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("data", encryptedParams);
            sendRequest(hashMap, url, 1004);

        }

        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the max and secondary progress to the full time and the primary progress to the elapsed
     * count. With (40, 80) the bar is half filled over a fully drawn secondary track.
     */
    public void updateProgress(int elapsedSeconds,int timeoutSeconds) {
        progressBar.setMax(timeoutSeconds);
        progressBar.setSecondaryProgress(timeoutSeconds);
        progressBar.setProgress(elapsedSeconds);

    }
    /**
     * Leaves for DriverMapActivity with the details stored by acceptReceiver. Cancelling the timer
     * first stops further ticks from touching the views.
     */
    public void openDriverMap(){
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                progressBar.clearAnimation();
            }
        } catch (Exception e) {
        }
        Intent intent = new Intent(this, DriverMapActivity.class);
        intent.putExtra("FROM", "notification");
        intent.putExtra("MESSAGE", rideMessage);
        intent.putExtra("GUEST_ID", guestId);
        intent.putExtra("DRIVER_ID", driverId);
        intent.putExtra("RIDE_ID", rideId);
        intent.putExtra("DRIVER_NAME", driverName);
        intent.putExtra("CAR_TYPE", carType);
        intent.putExtra("PLATE_NO", plateNo);
        intent.putExtra("PICK_LAT_LONG", pickLatLong);
        intent.putExtra("PAYMENT_TYPE", paymentType);
        intent.putExtra("FINAL_PRICE", finalPrice);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing removes this screen, so Back from the map does not return here.
        finish();
    }
    @Override
    public void onResponse(String result, int requestCode) {

        prefs.getString("time_format", "");

        // Reply to the end-of-countdown status query.
        if (requestCode == 1001) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String encryptedResponse = jsonObject.getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);

                JSONObject decryptedJsonObject = new JSONObject(decryptedResponse);
                // optString gives "" and optBoolean gives false for missing keys, so a reply
                // without Status goes to the current-ride lookup.
                String rideStatus = decryptedJsonObject.optString("Status");
                boolean driverAndCar = decryptedJsonObject.optBoolean("Accept");
                // Only Status "true" with Accept false means no driver took the ride. Status
                // "true" with Accept true, or Status "false", leads to the current-ride lookup
                // instead.
                if (rideStatus.equals("true") && !driverAndCar) {

                    if (guestId != null && !guestId.isEmpty()) {
                        progressBar.clearAnimation();
                        guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                        guestDriverSearchLayout.setVisibility(View.VISIBLE);
                        guestPrebookButton.setText(getResources().getString(R.string.register));
                        guestDescText.setText(getResources().getString(R.string.would_u_like_reg));
                        rideStatusLayout.setClickable(false);
                        cancelRequestButton.setEnabled(false);

                    } else {
                        progressBar.clearAnimation();
                        guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                        guestDriverSearchLayout.setVisibility(View.VISIBLE);
                        guestPrebookButton.setText(getResources().getString(R.string.pre_order));
                        guestDescText.setText(getResources().getString(R.string.would_u_like));
                        rideStatusLayout.setClickable(false);
                        cancelRequestButton.setEnabled(false);
                    }

                }


                else {
                    // Asks for the rider's current ride (1002); a successful reply opens the map
                    // with that ride.
                    String url = AppConstants.currentRideUrl;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("UserId", userId);
                    params.put("Language", AppConstants.language);
                    params.put("user_type","rider");
                    String encryptedParams = CryptoUtils.encrypt(new JSONObject(params).toString());
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("data", encryptedParams);
                    sendRequest(hashMap, url, 1002);
                }
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        else if (requestCode == 1002){
            // Reply to the current-ride lookup.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String encryptedResponse = jsonObject.getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);
                JSONObject decryptedJsonObject = new JSONObject(decryptedResponse);
                String message = decryptedJsonObject.optString("Message");
                String status = decryptedJsonObject.optString("Status");
                // "false" only shows the message as a toast, and "true" opens the map. Any other
                // value, including a missing Status, gets an OK dialog with the message.
                if (status.equalsIgnoreCase("false")) {
                    Toast.makeText(RideStatusActivity.this, decryptedJsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                } else if (status.equalsIgnoreCase("true")) {
                    // result.RideDetails and result.CarDetails must both exist, and every field is
                    // read with getString. Any missing key ends in the catch, with nothing shown.
                    JSONObject resultObj = decryptedJsonObject.getJSONObject("result");
                    JSONObject rideDetails = resultObj.getJSONObject("RideDetails");
                    JSONObject carDetails = resultObj.getJSONObject("CarDetails");
                    // These locals shadow the fields of the same names, so the fields keep their
                    // earlier values.
                    String bookingId = rideDetails.getString("BookingId");
                    String driverId = rideDetails.getString("DriverId");
                    String pickupLatitude = rideDetails.getString("PickupLatitude");
                    String pickupLongitude = rideDetails.getString("PickupLongitude");
                    // Coordinates are joined as "lat,long", for example "41.9,12.5".
                    String latLongPickUp = pickupLatitude + "," + pickupLongitude;
                    String dropLatitude = rideDetails.getString("DropLatitude");
                    String dropLongitude = rideDetails.getString("DropLongitude");
                    String latLongDrop = dropLatitude + "," + dropLongitude;
                    String carType = carDetails.getString("CarType");
                    String carTypeCode = "";
                    // The car type is matched case-insensitively against localized labels and
                    // turned into the codes "1", "2" or "3". An unmatched type sends an empty
                    // code.
                    if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                        carTypeCode = "1";
                    } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                        carTypeCode = "2";
                    } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                        carTypeCode = "3";
                    }
                    Intent intent = new Intent(RideStatusActivity.this, DriverMapActivity.class);
                    intent.putExtra("FROM", "MAIN");
                    intent.putExtra("RIDE_ID", bookingId);
                    intent.putExtra("DRIVER_ID", driverId);
                    intent.putExtra("CAR_TYPE", carTypeCode);
                    intent.putExtra("PICK_LAT_LONG", latLongPickUp);
                    intent.putExtra("DROP_LAT_LONG", latLongDrop);
                    // Unlike the accept paths, this one does not finish the activity.
                    startActivity(intent);
                }

                else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(RideStatusActivity.this);
                    builder1.setMessage(message);
                    builder1.setPositiveButton(getResources().getString(R.string.head_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                }
                            });
                    builder1.setCancelable(false);
                    final AlertDialog alert = builder1.create();
                    alert.show();
                    TextView textView = alert.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                    textView.setTypeface(typeface);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    final Button neutral = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
                    layoutParams.weight = 10;
                    neutral.setLayoutParams(layoutParams);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        else if (requestCode == 1003){
            // Reply to the cancel request sent from the confirmation popup.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String encryptedResponse = jsonObject.getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);
                JSONObject decryptedJsonObject = new JSONObject(decryptedResponse);
                String message = decryptedJsonObject.optString("Message");
                String status = decryptedJsonObject.optString("Status");
                if (status.equalsIgnoreCase("false")) {
                    Toast.makeText(RideStatusActivity.this, decryptedJsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                }
                else if (status.equalsIgnoreCase("true")){
                    // A guest's session and GUEST_ID are blanked before the dialog, so later reads
                    // of GUEST_ID from preferences find it empty.
                    if (!guestId.isEmpty()) {
                        saveUserSession("","","","","","","");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GUEST_ID", "");
                        editor.commit();
                    }

                    // The dialog's button takes the rider back to MainActivity.
                    showNoBookingDialog(message);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        else if (requestCode == 1004) {
            // Reply to the pre-booking request.
            try {
                // A "pretime" booking-time flag is cleared whatever the reply says.
                if (CryptoUtils.bookingTimeFlag.equalsIgnoreCase("pretime")) {
                    CryptoUtils.bookingTimeFlag = "";
                }
                JSONObject jObj = null;
                String message="";
                jObj = new JSONObject(result);
                String encryptedResponse = jObj.getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);
                JSONObject object = new JSONObject(decryptedResponse);
                // getString throws JSONException when Message is missing, so such a reply goes to
                // the catch before any branch runs.
                object.getString("Message");
                message = object.optString("Message");
                String allowPreBooking = object.optString("AllowPreBooking");
                // bookingId is replaced even when RideId is absent, becoming "" through optString.
                // The next polls use this value.
                bookingId = object.optString("RideId");

                // "false" starts a fresh 80-second search for the booking id just received, which
                // also resets the panels on the first tick.
                if (allowPreBooking.equals("false")) {
                    startCountdown();
                }

                else if(allowPreBooking.equalsIgnoreCase("0")){
                    // "0" only shows the message with an OK button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }
                            }).setCancelable(false);
                    final AlertDialog alert = builder.create();
                    alert.show();
                    TextView textView = alert.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                    textView.setTypeface(typeface);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    final Button neutral = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
                    neutral.setLayoutParams(layoutParams);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

                }

                else if(allowPreBooking.equalsIgnoreCase("1")){
                    // "1" asks a yes/no question, and Yes only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false)
                            .setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                                // No resets the payment choice to card with no selected card,
                                // returns to MainActivity with FROM "ORDER" and finishes this
                                // screen.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppConstants.paymentMethod = "card";
                                    AppConstants.selectedCardId = "";
                                    AppConstants.selectedCardNumber = "";
                                    Intent intent = new Intent(RideStatusActivity.this,MainActivity.class);
                                    intent.putExtra("FROM", "ORDER");
                                    intent.putExtra("ID",userId);
                                    intent.putExtra("NAME",CryptoUtils.userName);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                }
                            });


                    final AlertDialog alert = builder.create();
                    alert.show();
                    TextView textView = alert.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                    textView.setTypeface(typeface);
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                }

                else if (allowPreBooking.equalsIgnoreCase("2")) {


                }
                else {
                    // Any other value, including an absent AllowPreBooking, shows the message with
                    // an OK button. "2" is caught by the empty branch above and shows nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }
                            }).setCancelable(false);
                    final AlertDialog alert = builder.create();
                    alert.show();
                    TextView textView = alert.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                    textView.setTypeface(typeface);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    final Button neutral = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
                    neutral.setLayoutParams(layoutParams);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(requestCode == 1005){
            // Reply to a poll. This is also the path that opens the map when a driver accepts.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String encryptedResponse = jsonObject.getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);
                JSONObject decryptedJsonObject = new JSONObject(decryptedResponse);
                EventLogger.log("driveracceptResponse",decryptedJsonObject.toString());
                String rideStatus = decryptedJsonObject.optString("RideStatus");
                // Message must be a JSON object here; otherwise getJSONObject throws and the reply
                // is only logged in the catch.
                JSONObject msgobj=decryptedJsonObject.getJSONObject("Message");
                // A new id is drawn on every poll reply, whether or not a driver accepted.
                notificationId = generateRandomId();

                // RideStatus "1" gets no action, and neither does any value other than "2".
                if (rideStatus.equals("1")) {
                }
                else if (rideStatus.equals("2")) {

                    // timerStatus is "1" while a search runs and becomes "2" once this branch has
                    // opened the map. A later reply with RideStatus "2" then only stops polling.
                    boolean statusExists = AppConstants.timerStatus.equals("1");
                    if (statusExists) {
                        EventLogger.log("driveracceptAPI", "APICALLED");
                        EventLogger.log("driveracceptAPIid", AppConstants.timerStatus);
                        AppConstants.searchingDriver = false;
                        Intent intent = new Intent(RideStatusActivity.this, DriverMapActivity.class);
                        intent.putExtra("FROM", "notification");

                        if(msgobj.getString("alert")==null){
                            intent.putExtra("MESSAGE", "");
                        }
                        else {

                            // Each getString below throws JSONException when its key is missing.
                            // The catch is then taken before startActivity, timerStatus stays "1",
                            // and the still-running loop tries again 5 seconds later.
                            AppConstants.notificationFlag = 1;
                            intent.putExtra("MESSAGE", msgobj.getString("alert"));
                            intent.putExtra("DRIVER_ID", msgobj.getString("driver_id"));
                            intent.putExtra("RIDE_ID", msgobj.getString("ride_id"));
                            intent.putExtra("DRIVER_NAME", msgobj.getString("driver_name"));
                            intent.putExtra("CAR_TYPE", msgobj.getString("car_type"));
                            intent.putExtra("PLATE_NO", msgobj.getString("plate_no"));
                            intent.putExtra("PICK_LAT_LONG", msgobj.getString("pick_up_latlong"));
                            intent.putExtra("PAYMENT_TYPE", msgobj.getString("PaymentType"));
                            intent.putExtra("FINAL_PRICE", msgobj.getString("FinalPrice"));
                            intent.putExtra("BookingType", msgobj.getString("BookingType"));
                            intent.putExtra("NOTIFICATION_ID", String.valueOf(notificationId));
                            // ticket_number is optional and defaults to an empty string; it is
                            // passed on as GUEST_ID.
                            String ticket = "";
                            if (msgobj.has("ticket_number")) {
                                ticket = msgobj.getString("ticket_number");
                            }
                            if (ticket != null) {
                                intent.putExtra("GUEST_ID", ticket);
                            }
                            else {
                                intent.putExtra("GUEST_ID", "");
                            }
                            startActivity(intent);
                            finish();
                            // Clearing the handler stops the loop, which would otherwise keep
                            // posting after the activity has finished.
                            handler.removeCallbacksAndMessages(null);
                        }
                        // Reached only when the navigation above completed without an exception.
                        AppConstants.timerStatus = "2";

                    } else {
                        // Polling is stopped when RideStatus "2" arrives while timerStatus is
                        // already "2".
                        if (AppConstants.timerStatus.equals("2")) {
                            EventLogger.log("driveracceptAPI", "GCMAlreadyCALLED");
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            } catch (Exception e) {
                try {
                   e.printStackTrace();
                    // Errors are logged under error_ride_status, and the polling loop keeps
                    // running.
                    EventLogger.log("error_ride_status", String.valueOf(e));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


}
