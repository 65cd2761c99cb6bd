/*
 * Hosts the rider's home screen with the map, the navigation drawer and the state of the current
 * ride. On creation it resolves the rider's identity and settings from intent extras and the
 * shared preferences, wires up the map fragment and views, and reacts to whatever notification or
 * screen launched it. Drawer selections lead to other activities, a browser, an email chooser or a
 * server request. Each server request goes through requestWithToken with a numeric code (1004 for
 * the current ride, 1006 for logout), and its JSON payload is encrypted and sent under a single
 * "data" key. Much of the state is shared through static AppConstants fields and the "prefs"
 * store, so the order of the steps in onCreate and onResume matters.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.e;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.h_2;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;
import com.valsario.Service.location.LocationService2;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Main rider screen: shows the map, the navigation drawer and the state of the current ride.
 */
public class MainActivity extends e
	implements 	NavigationView.OnNavigationItemSelectedListener, f_2.c,
		com.google.android.gms.maps.e, View.OnClickListener, com.google.android.gms.maps.c.c_2,
		com.google.android.gms.maps.c.a, ResponseListener, com.google.android.gms.maps.c.d,
		AdapterView.OnItemClickListener, LocationCallback
	{
    /**
     * Set from getApplicationContext in onCreate; being static, it is shared by every instance of
     * this activity.
     */
    private static Context appContext;
    public static NavigationView navigationView;
    /**
     * Loaded in onCreate before any other step reads it. It is static, so all instances use the
     * same store.
     */
    static SharedPreferences prefs;
    /**
     * Read in onResume: "dropup" or "stop", in any case, selects the drop-up display; anything
     * else, including the empty default, selects pickup.
     */
    static String mode = "";
    h_2 mapMarkerHolder;
    private f_2 apiClient;
    SupportMapFragment mapFragment;
    PackageInfo packageInfo;
    String versionName;
    DrawerLayout drawerLayout;
    String accessToken;
    String currentPage;
    MenuItem homeMenuItem;
    MenuItem currentRideMenuItem;
    MenuItem paymentMenuItem;
    LinearLayout emailLayout;
    TextView descriptionText;
    Activity currentActivity;
    TextView okButton;
    View headerView;
    Activity activity;
    ImageView driverImage;
    String uniqueId;
    private FirebaseAnalytics analytics;
    private LocationService2 driverTracker;
    int pageIndex;
    TextView statusText2;
    DrawerLayout drawerLayout2;
    ProgressDialog progressDialog2;
    ViewGroup rootView2;
    LinearLayout driverLayout;
    int x;
    LinearLayout carLayout;
    int y;
    /**
     * clearRoute empties this list only when both it and mapMarkerHolder are non-null.
     */
    ArrayList pendingRoutePoints = null;
    /**
     * Taken from the "ID" extra when present; if still empty, it is decrypted from the stored
     * "RIDER_ID" preference.
     */
    String riderId = "";
    String displayName = "";
    /**
     * Filled from the "GUEST_ID" extra or, failing that, the stored preference. While it stays
     * empty, onResume requests rider details and may open the rating screen.
     */
    String blockReason = "";
    String notificationFrom = "";
    /**
     * Set only for a "charge_notificationFailed" launch and passed on to the payment-decline and
     * rating screens; otherwise it stays empty.
     */
    String totalAmount = "";
    String stripeMessage = "";
    /**
     * Set back to true whenever clearRoute removes a route.
     */
    private boolean autoLookup = true;
    com.google.android.gms.maps.model.i_2 locationTracker = null;
    /**
     * Records which path made the last loadCurrentRide call: 1 for the drawer item, 0 for
     * onResume.
     */
    int launchMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_main);
	// A static flag, so other screens can see that the rider reached this page.
	AppConstants.startPage="DifPage";
	appContext = getApplicationContext();
	currentActivity = this;

	// The steps below read and write this store, so it must be opened before startLocationService
	// and the identity lookups.
	prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

	startLocationService();

	// Remember the login country code, or restore it when it is not set
	if(!AppConstants.loginCountryCode.equalsIgnoreCase("")){
	    // commit writes synchronously, so the value is on disk before later reads.
	    prefs.edit().putString("AppLoginCountrycode",AppConstants.loginCountryCode).commit();
	}
	else{
	    AppConstants.loginCountryCode = prefs.getString("AppLoginCountrycode","");
	}
	// A non-null extra overrides the field. The value is logged even when it is still empty.
	if(getIntent().getStringExtra("GUEST_ID")!=null)	blockReason=getIntent().getStringExtra("GUEST_ID");
	EventLogger.Event("GUEST_ID",blockReason);

	// Falls back to the stored value when the extra was missing or empty.
	if(blockReason.equals(""))	blockReason = prefs.getString("GUEST_ID","");
	if(getIntent().getStringExtra("ID")!=null)	riderId = getIntent().getStringExtra("ID");
	// The name goes into both the field and the static AppConstants.userName in one assignment.
	if(getIntent().getStringExtra("NAME")!=null)	displayName=AppConstants.userName = getIntent().getStringExtra("NAME");

	if(riderId.equals(""))	riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));

	// Built only after riderId is fully resolved, so the device parameters carry the final id.
	AppConstants.deviceParams = AppHelper.buildDeviceInfoParams(riderId);

	analytics = FirebaseAnalytics.getInstance(this);

	Bundle bundle = new Bundle();
	bundle.putString("item_id", riderId);
	bundle.putString("item_name", "Testing");
	bundle.putString("content_type", "image");
	analytics.a("select_content", bundle);

	// Parsed from the stored "Ratingride" id, where the default "0" gives 0. A non-numeric stored
	// value would throw here. Zero lets the payment-decline screen open below; a non-zero value
	// sends cash riders to the rating screen in onResume.
	pageIndex = Integer.parseInt(prefs.getString("Ratingride","0"));

	AppHelper.readAndroidId(this);

	// Time Format
	String timeFormat=prefs.getString("time_format","");
	// Normalises the stored format: "12" in any case stays "12"; any other value, empty included,
	// becomes "24". For example, "24h" is stored as "24".
	if(!timeFormat.equalsIgnoreCase("")){
	    if (timeFormat.equalsIgnoreCase("12")) {
		prefs.edit().putString("time_format", "12").commit();
	    }else {
		prefs.edit().putString("time_format", "24").commit();
	    }
	}else{
	    prefs.edit().putString("time_format", "24").commit();

	}

	CryptoUtils.APPVIEW_MODE = "";
	// The dialog is created once and hidden right away; later code shows or dismisses it.
	progressDialog2 = CryptoUtils.createProgressDialog(MainActivity.this);
	showProgress(false);

	driverLayout =(LinearLayout)findViewById(R.id.no_texti_available);
	statusText2 = (TextView)findViewById(R.id.notexi);
	emailLayout = (LinearLayout)findViewById(R.id.layout_no_service_availPage);
	descriptionText = (TextView)findViewById(R.id.tvEmailClick);
	okButton = (TextView)findViewById(R.id.ok_btnNoservice);
	carLayout = (LinearLayout)findViewById(R.id.no_texti);
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	rootView2 = (ViewGroup) findViewById(R.id.viewGroup);


	// Runs after the view lookups above, so those fields are already assigned.
	init();
	okButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		emailLayout.setVisibility(View.GONE);
	    }
	});

	mapFragment = (SupportMapFragment) getSupportFragmentManager().f0(R.id.map);
	// Registers this activity, which implements the map callback interface, to receive the map
	// once it is ready.
	mapFragment.i(this);
	// The API client is built only once for each instance; onStop relies on it being set here.
	if (apiClient == null) {
	    apiClient = buildApiClient();
	}

	// Check for notification message
	notificationFrom =getIntent().getExtras().getString("FROM");
	totalAmount="";
	// A notification launch shows a dialog chosen by alert_type. An empty MESSAGE shows nothing.
	if (notificationFrom != null && notificationFrom.equals("notification")) {
	    if (!getIntent().getStringExtra("MESSAGE").equals("")) {
		if (getIntent().getStringExtra("alert_type").equals("rider_cancel_ride_notification")) {
		    AppHelper.showDriverNotesDialog(this, getIntent().getStringExtra("MESSAGE"), getResources().getString(R.string.failed));
		} else if (getIntent().getStringExtra("alert_type").equals("ride_finish_notification")) {
		    showGuestDialog();
		} else if (getIntent().getStringExtra("alert_type").equals("driver_cancellation_preorder")) {
		    AppHelper.showDriverNotesDialog(this,getIntent().getStringExtra("MESSAGE"),getResources().getString(R.string.driver_cancellation));
		} else if (getIntent().getStringExtra("alert_type").equals("rider_not_show_up")) {
		    AppHelper.showDriverNotesDialog(this, getIntent().getStringExtra("MESSAGE"), getResources().getString(R.string.noshowup));
		}else {
		    // Unknown alert types fall back to showing the message as HTML.
		    AppHelper.showHtmlMessageDialog(this, getIntent().getStringExtra("MESSAGE"));
		}
	    }

	} else{
	    if(notificationFrom!=null && notificationFrom.equals("charge_notificationFailed")) {

		// The amount and message are kept in fields so onResume can pass them to the rating
		// screen.
		totalAmount= getIntent().getExtras().getString("TOTAL_AMOUNT");
		stripeMessage= getIntent().getExtras().getString("StripeMessage");
		// The decline screen opens only when no rating id is stored (pageIndex 0).
		if (pageIndex==0) {
		    Intent intent_Ride = new Intent(MainActivity.this, PaymentdeclineActivity.class);
		    intent_Ride.putExtra("NOTIFY", "charge_notificationFailed");
		    intent_Ride.putExtra("TOTAL_AMOUNT", totalAmount);
		    intent_Ride.putExtra("StripeMessage", stripeMessage);
		    startActivity(intent_Ride);
		}
	    }
	    else if(this.notificationFrom !=null && notificationFrom.equals("REGISTRATION")) {
		if((AppConstants.nextScreen.equals("true"))) {
		    // The flag is changed to "home" before the dialog shows, so the dialog appears only
		    // once.
		    AppConstants.nextScreen="home";
		    showGuestDialog2();
		}

	    }else if(notificationFrom !=null && notificationFrom.equals("Mainpage")){

		showTripCompletedPopup();

	    }else if(notificationFrom !=null && !notificationFrom.equals("visible")
			&&  !notificationFrom.equals("visiblepick")) {
		AppConstants.pendingPage="";
	    }
	}

	applyFontSize();

	// Get app version number
	try {
	    // If the version lookup fails, the stack trace is printed and versionName stays null.
	    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    versionName = packageInfo.versionName;
	    int versionCode = packageInfo.versionCode;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	// App info is posted only when online; offline, a toast is shown instead.
	if(CryptoUtils.isInternetAvailable(MainActivity.this)){
	    try {
		postAppInfo("android_rider");

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	else
	{
	    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	}

	AppConstants.rideFlag="1";
	showPickLayout();
	// Reset to "card" on every creation. onResume's rating redirect needs "cash".
	AppConstants.paymentType="card";

	driverImage =(ImageView)findViewById(R.id.btn_refresh_assets);

	// Reloads the home screen
	driverImage.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v) {

		String _refresh = getString(R.string.app_name);
		// Reloads this screen with CLEAR_TOP and FROM "home", reusing the resolved riderId, so
		// onCreate's "home" branch clears pendingPage.
		if(NetworkUtils.isNetworkConnected( MainActivity.this)){

		    currentPage = "Home";
		    _refresh = getString(R.string.nav_home);

		    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    intent.putExtra("FROM", "home");
		    intent.putExtra("ID", riderId);
		    intent.putExtra("NAME", CryptoUtils.userName);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);

		}
		else
		{
		    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	    }
	});
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Releases the progress dialog and the receivers that onResume registered.
	dismissProgress();
	unregisterReceiver(visibleTextReceiver);
	unregisterReceiver(visibleReceiver);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

	int id = item.getItemId();
	String pageName = getString(R.string.app_name);

	// Every network-dependent item shows the same no-internet toast when offline; only help opens
	// without a connectivity check.
	if (id == R.id.nav_current_ride) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Marks this as a drawer-triggered load before sending the request.
		launchMode=1;
		loadCurrentRide();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_booking) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		Intent bookingIntent = new Intent(this, MyRideFragmentActivity.class);
		bookingIntent.putExtra("RIDER_ID", riderId);
		bookingIntent.putExtra("FROM", "Main");
		// Opens the bookings list with Bookingtype "1" and the rider id.
		bookingIntent.putExtra("Bookingtype", "1");
		startActivity(bookingIntent);
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_pre_booking) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		requestRideStatus();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_help) {
	    // Opens the help URL from resources in an external browser.
	    String url = getResources().getString(R.string.help_url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	} else if (id == R.id.nav_payment) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this))
	    {
		// The payment page is shown through showFragment with a null fragment argument.
		showFragment(null, getString(R.string.nav_payment));
	    }
	    else
	    {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_settings) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		Intent terms = new Intent(this, NewSettingActivity.class);
		terms.putExtra("FROM", "Main");
		startActivity(terms);
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_lost_found) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Opens an email chooser addressed to support, with the lost-and-found subject filled in.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			"mailto", "help@rides.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_lost_and_found_place_holder));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_contect_us) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			"mailto", "help@rides.example", null));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));

	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_logout) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Only asks for confirmation here; the logout request is sent from the dialog's OK button.
		showLogoutDialog();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_home)
	{
	    if (NetworkUtils.isNetworkConnected(MainActivity.this))
	    {
		pageName = getString(R.string.nav_home);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("FROM", "home");
		intent.putExtra("ID", riderId);
		intent.putExtra("NAME", CryptoUtils.userName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	    }
	    else
	    {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }
	}



	// Closes the drawer after any item is chosen. Returning true marks the selection as handled.
	drawerLayout2.d(Gravity.START);

	return true;
    }




    @Override
    protected void onPause() {
	super.onPause();
	try {

	    // Undoes onResume's registration. The exception is swallowed because unregistering a
	    // receiver that is not registered throws.
	    unregisterReceiver(dataReceiver);
	} catch(Exception e) {

	}
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
				    int[] grantResults) {
	switch (requestCode) {
	    // Code 100 reads the first result and returns without acting on it.
	    case 100 : {
		if (grantResults.length > 0) {
		    int result = grantResults[0];
		}
		return;
	    }

	    case 1: {
		// Code 1 is passed on to driverTracker.
		driverTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
		break;
	    }
	}
    }

    @Override
    protected void onResume() {

	super.onResume();
	if(AppConstants.resumeRefresh)
	{
	    // One-shot flag: it is cleared before the redraw, so the refresh happens once for each
	    // time it is set.
	    AppConstants.resumeRefresh=false;
	    if (mode.toLowerCase().equals("dropup") || mode.toLowerCase().equals("stop"))
	    {
		showDropUpMode();
	    }
	    else
	    {
		showPickupMode();
	    }

	}

	LocationManager manager = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );

	Menu menu = navigationView.getMenu();
	// Re-checks the first drawer item on every resume.
	menu.getItem(0).setChecked(true);

	try {
		// The receivers are registered on each resume. visibleReceiver listens for both "visible"
		// and "visiblepick". Registration errors are ignored.
		IntentFilter filter=new IntentFilter("com.mydata");
		registerReceiver(dataReceiver,filter);

		IntentFilter filterhome=new IntentFilter("visible");
		registerReceiver(visibleReceiver,filterhome);
		IntentFilter filterhomepick=new IntentFilter("visiblepick");
		registerReceiver(visibleReceiver,filterhomepick);

		IntentFilter filterText=new IntentFilter("visible_text");
		registerReceiver(visibleTextReceiver,filterText);

	}
	catch(Exception e){
	}


	// Rider details are requested only while blockReason is empty.
	if(blockReason.isEmpty()){

	    requestRiderDetails();

	}
	if(blockReason.isEmpty()) {
	    // With cash payment and a stored rating id, this opens the rating screen with the stored
	    // id and amount plus the charge data from onCreate, then finishes this activity.
	    if (AppConstants.paymentType.equals("cash") && pageIndex != 0) {
		Intent intent_Rate = new Intent(MainActivity.this, NewRatingRideActivity.class);
		intent_Rate.putExtra("FROM", "Mainpage");
		intent_Rate.putExtra("Ride_id", prefs.getString("Ratingride", "0"));
		intent_Rate.putExtra("Ratingamount", prefs.getString("Ratingamount", "0"));
		intent_Rate.putExtra("total_pay", totalAmount);
		intent_Rate.putExtra("StripeMessage", stripeMessage);
		startActivity(intent_Rate);
		finish();
	    }
	}
	// Refreshes the current ride on every resume when online, tagged with launchMode 0.
	if(NetworkUtils.isNetworkConnected(MainActivity.this)) {
	    launchMode=0;
	    loadCurrentRide();
	}
	else{
	    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	}

    }



    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
	apiClient.e();
    }

    public void showLogoutDialog() {

	LayoutInflater inflater = LayoutInflater.from(this);
	final androidx.appcompat.app.d dialog;
	// The dialog is built from a custom layout and cannot be cancelled by back or by touching
	// outside, so only OK or Cancel closes it.
	View prompt = inflater.inflate(R.layout.logout_screen, null);
	androidx.appcompat.app.d.a alertDialog = new androidx.appcompat.app.d.a(this);
	alertDialog.setView(prompt);
	alertDialog.setCancelable(false);
	dialog = alertDialog.create();
	// A transparent window background lets the layout's own shape show.
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.show();

	TextView ok = (TextView) prompt.findViewById(R.id.ok_btn);
	TextView cancel = (TextView) prompt.findViewById(R.id.cancel_btn);

	ok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Connectivity is checked again at click time; when offline, the dialog stays open and a
		// toast appears.
		if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		    dialog.dismiss();
		    String url = AppConstants.logoutToken;
		    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		    // The push token is read from the default preferences, not the app's named store, and
		    // is empty if never saved.
		    String token = sharedpreferences.getString(getResources().getString(R.string.gcm_pref_gcmid), "");
		    String deviceID = AppHelper.readAndroidId(activity);


		    // The payload carries the rider id, token, device id, fixed "rider" and platform "2"
		    // values, and the environment and language. It is serialised to JSON, encrypted, and
		    // sent under "data" with request code 1006.
		    HashMap<String,String> postservice=new HashMap<String, String>();
		    postservice.put("rider_id",riderId);
		    postservice.put("push_token",token);
		    postservice.put("deviceID",deviceID);
		    postservice.put("login_type","rider");
		    postservice.put("PlatForm", "2");
		    postservice.put("environment",AppConstants.environment);
		    postservice.put("Language",AppConstants.language);

		    postservice.put("u_unique_id",uniqueId);
		    postservice.put("user_type","rider");
		    String data= CryptoUtils.encrypt(new JSONObject(postservice).toString());

		    HashMap<String,String> postInfo=new HashMap<String, String>();
		    postInfo.put("data",data);
		    requestWithToken(postInfo, 1006, url, true,accessToken);
		} else {
		    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	    }
	});
	cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		// Cancel puts the check back on the first item, since the logout item had been selected.
		Menu menu = navigationView.getMenu();
		menu.getItem(0).setChecked(true);
	    }
	});

	// Styling is applied after show(), when the dialog's views exist.
	TextView Msg = (TextView) dialog.findViewById(android.R.id.message);
	Msg.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
	dialog.a(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
	dialog.a(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
	Button b2 = dialog.a(DialogInterface.BUTTON_POSITIVE);
	LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) b2.getLayoutParams();
	// Weight 10 gives the positive button most of the row width.
	layoutParams2.weight = 10;
	b2.setLayoutParams(layoutParams2);
	dialog.a(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
	dialog.a(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
	dialog.a(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
	dialog.setCanceledOnTouchOutside(false);
    }

    public void clearRoute() {
	try {
	    // Runs only when both a marker holder and a route exist. It hides locationTracker, clears
	    // the markers and empties the points. Exceptions are only printed.
	    if (mapMarkerHolder != null && pendingRoutePoints != null) {
		autoLookup=true;
		locationTracker.q2(false);
		mapMarkerHolder.a();
		pendingRoutePoints.clear();
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}

    }

    public void updateMenuTitles() {

	// The three items must already be assigned; their titles are reloaded from the current
	// resources.
	homeMenuItem.setTitle(getResources().getString(R.string.nav_home));
	currentRideMenuItem.setTitle(getResources().getString(R.string.nav_current_ride));
	paymentMenuItem.setTitle(getResources().getString(R.string.nav_payment));
    }

    public void loadCurrentRide()
    {
	String url =AppConstants.currentRideTag;

	// Both a null and an empty id are recovered from the encrypted "RIDER_ID" preference.
	if (riderId == null) {
	    riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));
	} else if (riderId.equals("")) {
	    riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));
	}

	// The payload holds the user id, language, unique id and user type, encrypted into the single
	// "data" field.
	HashMap<String,String> postservice=new HashMap<String, String>();
	postservice.put("UserId",riderId);
	postservice.put("Language",AppConstants.language);
	postservice.put("u_unique_id",uniqueId);
	postservice.put("user_type","rider");
	String data= CryptoUtils.encrypt(new JSONObject(postservice).toString());

	HashMap<String,String> postInfo=new HashMap<String, String>();
	postInfo.put("data",data);
	// Request code 1004 identifies the current-ride reply in the shared response path.
	requestWithToken(postInfo, 1004, url, true,accessToken);
    }
}
