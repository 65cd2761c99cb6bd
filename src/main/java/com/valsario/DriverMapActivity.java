/*
 * Runs the rider's live-ride screen: a map that tracks the driver's car, and a card with driver,
 * car, fare and payment details, plus actions to call the driver, add a tip or cancel. onCreate
 * reads booking ids and the pickup point from the launching Intent, branching on its FROM extra.
 * init then binds views and asks for the current ride with request code 1001. Ride, tip, cancel
 * and booking requests go through sendRequest with a request code, and onResponse dispatches on
 * that code. Between onResume and onPause a DriverCarLocation service runs, and locationReceiver
 * turns each position broadcast into markers, a car animation and a directions request that
 * fetchRoute draws. The static flags AppConstants.driverOnTheWay and driverArrived, set from the
 * 1001 response, decide which markers and route the receiver draws.
 */
package com.valsario;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ATMEditText;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.DriverCarLocation;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback, Google API connection-failure listener, info-window click
 * listener and ResponseListener. Every callback reads and writes the shared fields below, so the
 * order of network responses and broadcasts decides what the screen shows.
 */
public class DriverMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, ResponseListener {
	SharedPreferences prefs;
	private GoogleMap map;
	SupportMapFragment mapFragment;
	/**
	 * Holds the marker added most recently. showCarMarker and showDropMarker overwrite it on each
	 * call, and animateCarTo moves whichever marker it points to at that moment.
	 */
	Marker carMarker;
	String carType = "";
	CircleImageView driverPic, defaultDriverPic;
	ImageView carPic;
	ProgressDialog progressDialog;
	TextView driverNameText, plateNoText, carBrandText, guestIdText, amountText, cardNumberText, statusText, otpCodeText;
	LinearLayout callIcon, rideDetailsLayout,cancelLayout, ratingLayout;
	Button callButton;
	Button addTipButton;
	CardView mainCard, cardViewLayout;

	String placeholderText;

	private GoogleApiClient apiClient;
	/**
	 * When originLatitude is nonzero, "outer" markers are placed at originLatitude/originLongitude
	 * instead of the position passed in. Zero means the passed position is used.
	 */
	double originLatitude;
	double originLongitude;
	ActionBar actionBar;
	int retryCount;
	/**
	 * These are boxed Doubles, so they stay null until something assigns them. onCreate normally
	 * fills the pickup pair from PICK_LAT_LONG or the defaults before the map callback unboxes
	 * them. The drop pair is only set by a successful 1001 response.
	 */
	Double pickupLatitude, pickupLongitude,dropLatitude, dropLongitude;

	/**
	 * The tip parsed in the tip dialog with a US number format, so "2.50" is stored as 2.5 and
	 * later sent as the string "2.5".
	 */
	float tipAmount;
	Button cancelRideButton,rideDetailButton, rideDetailButton2;

	ATMEditText tipInput;

	/**
	 * The car heading from the latest broadcast. showCarMarker and showDropMarker apply it as the
	 * rotation of car-icon markers.
	 */
	private Float carRotation;

	String driverName = "", dropLocation = "", plateNumber = "", carBrand = "", carImageUrl = "", carColor = "", reachTime = "", driverProfilePicUrl = "", bookingId = "", driverPhone = "",
			pickLatLong ="", riderId = "", userUniqueId;

	/**
	 * Route points from the last decoded directions result, without its first point. fetchRoute
	 * rebuilds the list for each route, and it is cleared again after drawing and by
	 * clearRoutePoints.
	 */
	ArrayList routePoints = null;
	/**
	 * Pixel size of the pin and flag icons. It starts at 50×50 and updateIconSizeForDensity
	 * overwrites it before each marker is built.
	 */
	int iconHeight = 50;
	int iconWidth = 50;
	/**
	 * segmentPolyline is the last gradient segment fetchRoute added. routePolyline is the full
	 * black route line; fetchRoute removes it right after the camera moves.
	 */
	Polyline segmentPolyline, routePolyline;
	PolylineOptions segmentOptions = null, routeOptions = null;
	ResponseListener callback;
	/**
	 * Set when a route toward the pickup is requested. When the driver has arrived and this is
	 * still true, the receiver clears the map once and resets it to false.
	 */
	boolean routeShown = false;
	String driverStatus = "";
	String  guestId= "";
	String bookingCode = "";
	/**
	 * Ride status from the server or the broadcast. 2 shows the arriving state with the cancel
	 * row, 3 shows the riding state with the ride-details row, and a broadcast value of "4" sends
	 * the user back to MainActivity.
	 */
	int rideStatus = 0;

	String driverId= "";
	/**
	 * Rider id used by fetchBookingDetails. That method decrypts it from preferences whenever it
	 * is null or empty.
	 */
	String cachedRiderId = "";

	/**
	 * Returns the initial great-circle bearing from the first point to the second, in degrees
	 * clockwise from north, in the range 0 to under 360. It converts to radians using π
	 * approximated as 3.14159. Example: from (0,0) to (0,1), y = sin(dLon) and x = 0, so atan2
	 * gives π/2, which is 90°, due east. From (0,0) to (1,0), y = 0 and x > 0, which gives 0°.
	 */
	private double bearingBetween(LatLng latLng1, LatLng latLng2) {
		double PI = 3.14159;
		double lat1 = latLng1.latitude * PI / 180;
		double long1 = latLng1.longitude * PI / 180;
		double lat2 = latLng2.latitude * PI / 180;
		double long2 = latLng2.longitude * PI / 180;

		double dLon = (long2 - long1);

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLon);

		double brng = Math.atan2(y, x);

		brng = Math.toDegrees(brng);
		// atan2 returns a value between -180° and 180°. Adding 360 and taking the remainder maps
		// negative headings into range: -90 becomes 270, and 45 stays 45.
		brng = (brng + 360) % 360;

		return brng;
	}

	/**
	 * Stores the map and locks it into a fixed view: no location button, zoom controls, tilt,
	 * rotate or zoom gestures, and no buildings. It then animates to the pickup point at zoom
	 * 16.4. pickupLatitude and pickupLongitude must be non-null here, because unboxing null in the
	 * LatLng constructor throws.
	 */
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;
		map.setOnInfoWindowClickListener(this);
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// The call is kept inside the permission check, and the my-location layer stays off
			// whether or not permission was granted.
			map.setMyLocationEnabled(false);
		}
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setTiltGesturesEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(false);
		// With zoom gestures off and the maximum zoom equal to the starting zoom of 16.4, only
		// camera updates can change the zoom level. The route-bounds animation can zoom out, but
		// nothing can go past 16.4.
		map.setMaxZoomPreference(16.4f);
		map.setBuildingsEnabled(false);
		map.getProjection().getVisibleRegion().latLngBounds.getCenter();
		// The large top and bottom padding (330 px each) shrinks the area the camera centres on,
		// so the pickup point and route bounds are framed between those bands.
		map.setPadding(30, 330, 30, 330);
		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(new LatLng(pickupLatitude, pickupLongitude));
		builder.zoom(16.4f);
		builder.tilt(0);
		CameraPosition cameraPosition = builder.build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		float zoom = map.getCameraPosition().zoom;
	}

	/**
	 * Builds a client for the Places geo-data and place-detection APIs. enableAutoManage ties
	 * connecting and disconnecting to this activity's lifecycle and routes connection failures to
	 * onConnectionFailed, which ignores them.
	 */
	private GoogleApiClient buildApiClient() {
		return new GoogleApiClient.Builder(this)
				.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
				.addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API)
				.enableAutoManage(this, this)
				.build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {


	}

	/**
	 * Offline, it only shows a toast and sends nothing, so no response arrives for that request
	 * code. Online, it hands the url, params and request code to a MapTokenCallback and starts the
	 * token task with the stored "Authorization" value, or "" when none is stored.
	 */
	private void sendRequest(HashMap<String, String> params, String url, final int requestCode) {
		if (NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
			MapTokenCallback callback = new MapTokenCallback(DriverMapActivity.this, requestCode,url, params  );
			TokenGenerationActivity tokenTask = new TokenGenerationActivity(callback);
			tokenTask.executeTokenTask(prefs.getString("Authorization", ""));
		} else {
			Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ignores a null result. Every branch expects an outer JSON object whose "data" string
	 * decrypts to the real JSON reply. A parse or decrypt failure is caught and printed, and the
	 * screen keeps its previous state. The branches test separate codes, so at most one of them
	 * runs for a given call.
	 */
	@Override
	public void onResponse(String result, int requestcode) {

		if (result != null) {
			try {
				// 1001 is the current-ride reply from fetchRideDetails. It fills the ride card,
				// sets the driver-state flags and replaces the pickup and drop coordinates.
				if (requestcode == 1001) {
					JSONObject jsonResponse = null;
					try {
						JSONObject jObj  = new JSONObject(result.trim());
						String jsonStr = jObj.getString("data");


						String plainText = CryptoUtils.decrypt(jsonStr);

						jsonResponse = new JSONObject(plainText);
						String Status = jsonResponse.optString("Status");
						if (Status.equalsIgnoreCase("true")) {

							JSONObject result1 = jsonResponse.getJSONObject("result");

							JSONObject rideDetails = result1.getJSONObject("RideDetails");

							driverStatus = result1.getString("DriverStatus");


							result1.getString("PickupLocation");
							dropLocation = result1.getString("DropLocation");
							String amount = rideDetails.getString("FinalPrice");
							String paymentType = rideDetails.getString("PaymentType");
							bookingCode = rideDetails.getString("booking_code");
							otpCodeText.setText(getResources().getString(R.string.show_trip_code, bookingCode));

							amountText.setText(getResources().getString(R.string.head_chf) + " " + amount);
							String ride_status = rideDetails.getString("RideStatus");
							// A non-numeric RideStatus throws here. The catch below then skips all
							// remaining updates, so the fields after this line keep their older
							// values.
							rideStatus = Integer.parseInt(ride_status.toString());

							// Status 2 with DriverStatus "1" only marks the driver as on the way.
							// Status 2 with "2" switches to the arriving layout with cancel and
							// marks the driver as arrived. The receiver reads these static flags
							// to choose between a route to the pickup and a route to the drop-off.
							if((rideStatus==2) & driverStatus.equals("1")) {
								AppConstants.driverOnTheWay = true;
							} else if((rideStatus==2) & driverStatus.equals("2")) {
								statusText.setText(getResources().getString(R.string.arriving));
								cancelLayout.setVisibility(View.VISIBLE);
								rideDetailsLayout.setVisibility(View.GONE);
								AppConstants.driverArrived = true;
								AppConstants.driverOnTheWay = false;

							}
							// Status 3 means the ride is under way. The cancel row is hidden, ride
							// details are shown, and the arrived flag is kept so the receiver
							// routes to the drop-off.
							if((rideStatus==3)) {

								statusText.setText(getResources().getString(R.string.riding));
								cancelLayout.setVisibility(View.GONE);
								rideDetailsLayout.setVisibility(View.VISIBLE);
								AppConstants.driverArrived = true;
								AppConstants.driverOnTheWay = false;

							}

							// The drop point must be set before the receiver's arrived branch can
							// draw the drop marker and a route to it. Until then dropLatitude
							// stays null.
							dropLatitude = Double.valueOf(rideDetails.getString("DropLatitude"));
							dropLongitude = Double.valueOf(rideDetails.getString("DropLongitude"));


							JSONObject driverDetails = result1.getJSONObject("DriverDetails");
							JSONObject carDetails = result1.getJSONObject("CarDetails");
							driverName = driverDetails.getString("DisplayName");

							// Payment type "2" shows a masked card holding the last four
							// characters: cardno "123456789" is shown as "**** 6789". A card
							// string of four characters or fewer is shown whole. Any other type
							// shows the cash label.
							if(paymentType.equals("2")) {
								JSONObject paymentDetails = result1.getJSONObject("Payment");

								String cardNo = paymentDetails.getString("cardno");

								String cardNum = null;
								if (cardNo.length() > 4) {
									cardNum = cardNo.substring(cardNo.length() - 4);
								} else {
									cardNum = cardNo;
								}

								cardNumberText.setText(getResources().getString(R.string.head_for_card) + " " + "**** " +   cardNum);

							} else {
								cardNumberText.setText(getResources().getString(R.string.cash));
							}

							driverProfilePicUrl =  driverDetails.getString("DriverProfilePic");

							plateNumber = carDetails.getString("PlateNumber");
							carImageUrl = carDetails.getString("car_image");
							carColor = carDetails.getString("carColor");
							carBrand = carDetails.getString("Brand");

							// Dial code and number are joined with no separator and later passed
							// to a "tel:" Uri by the call actions.
							driverPhone = driverDetails.getString("DialCode") + driverDetails.getString("PhoneNo");

							String rating = driverDetails.getString("Rating");
							TextView rat = ((TextView) findViewById(R.id.tv_rating_driver));
							rat.setText(rating);

							// Guest bookings, where guestId is non-empty, hide the driver rating
							// row.
							if(!guestId.equals("")) {
								ratingLayout.setVisibility(View.GONE);
							} else {
								ratingLayout.setVisibility(View.VISIBLE);
							}

							// bindRideDetails reads driverName, plateNumber, carBrand, carColor
							// and the image URLs, so it has to run after all of them are assigned
							// above.
							bindRideDetails(driverName);

							mainCard.setVisibility(View.VISIBLE);
							// The server's pickup point replaces the one from the Intent. It is
							// also stored through CryptoUtils as a "lat,lon" string, for example
							// "47.37,8.54".
							pickupLatitude= Double.valueOf(rideDetails.getString("PickupLatitude"));
							pickupLongitude = Double.valueOf(rideDetails.getString("PickupLongitude"));
							CryptoUtils.setPickupLocation(DriverMapActivity.this, pickupLatitude + "," + pickupLongitude);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// 1002 is the add-tip reply. On success the server message is shown in the
				// no-booking popup; otherwise it is shown as an HTML message dialog.
				if(requestcode==1002) {
					JSONObject jsonResponse = null;
					try {
						JSONObject jObj = new JSONObject(result);
						String jsonStr = jObj.getString("data");
						String plainText = CryptoUtils.decrypt(jsonStr);
						jsonResponse = new JSONObject(plainText);
						String Status = jsonResponse.getString("Status");
						String message = jsonResponse.optString("Message");
						if (Status.equalsIgnoreCase("true")) {
							showNoBookingDialog(message);
						} else {
							AppHelper.showHtmlMessageDialog(this, message);
						}
					} catch (Exception e ) {
						e.printStackTrace();
					}
				}

				// 1003 is the cancel-ride reply. An empty body is skipped without a dialog.
				if(requestcode==1003) {
					if (result.length() > 0) {
						JSONObject jsonObject = null;
						try {

							JSONObject jObj  = new JSONObject(result);
							String jsonStr = jObj.getString("data");
							String plainText = CryptoUtils.decrypt(jsonStr);
							jsonObject = new JSONObject(plainText);;
							String status = jsonObject.getString("Status");
							String message = jsonObject.getString("Message");
							if (status.equalsIgnoreCase("true")) {

								// For a guest booking, a successful cancel wipes the stored
								// session by writing empty strings and also blanks GUEST_ID, both
								// committed synchronously before the confirmation dialog appears.
								if(!guestId.isEmpty()) {
									clearSession( "","","","","", "", "");
									SharedPreferences.Editor editor = prefs.edit();

									editor.putString("GUEST_ID", "");
									editor.commit();

								}
								showCancelConfirmation(message);

							} else {
								// When the cancel is refused, the server message is shown with the
								// cancel-confirmation title.
								AppHelper.showDriverNotesDialog(DriverMapActivity.this, message,getResources().getString(R.string.cancelconfirmation));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				// 1004 is the booking-details reply requested after a driver-arrived notification.
				// It refreshes the booking id, driver id and pickup point used by later requests
				// and drawing.
				if(requestcode==1004) {
					if (result.length() > 0) {
						JSONObject jsonObject = null;
						try {

							JSONObject jObj  = new JSONObject(result);
							String jsonStr = jObj.getString("data");
							String plainText = CryptoUtils.decrypt(jsonStr);
							jsonObject = new JSONObject(plainText);;
							String Message = jsonObject.optString("Message");

							String Status = jsonObject.optString("Status");

							if(Status.equalsIgnoreCase("false"))
							{
								Toast.makeText(DriverMapActivity.this,jsonObject.getString("Message"),Toast.LENGTH_LONG).show();
							}
							else if(Status.equalsIgnoreCase("true"))
							{
								JSONObject result1 = jsonObject.getJSONObject("result");
								JSONObject rideDetails = result1.getJSONObject("RideDetails");
								JSONObject carDetails = result1.getJSONObject("CarDetails");
								bookingId = rideDetails.getString("BookingId");
								driverId = rideDetails.getString("DriverId");
								// The pickup is rebuilt into one "lat,lon" string and split again
								// below. For example "47.37" and "8.54" become "47.37,8.54" and
								// then 47.37 and 8.54.
								pickLatLong = rideDetails.getString("PickupLatitude") + "," + rideDetails.getString("PickupLongitude");

								carDetails.getString("CarType");
								String val = pickLatLong;
								String[] separatedPlaces = val.split(",");
								// An empty first part, meaning no pickup latitude, falls back to
								// the default coordinates from AppConstants.
								if(!separatedPlaces[0].equals("")) {
									pickupLatitude = Double.parseDouble(separatedPlaces[0]);
									pickupLongitude = Double.parseDouble(separatedPlaces[1]);
								} else {
									pickupLatitude = AppConstants.defaultLatitude;
									pickupLongitude = AppConstants.defaultLongitude;
								}

								// An empty driver id is replaced with AppConstants.defaultDriverId
								// before it is stored on CryptoUtils.
								CryptoUtils.driverId = driverId.equals("") ? AppConstants.defaultDriverId:driverId;
								CryptoUtils.bookingId = bookingId;


							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * Each call returns a new client with a 60000 ms, or 60 s, timeout. fetchRoute makes one per
	 * directions request.
	 */
	public static AsyncHttpClient createHttpClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		return client;
	}


	/**
	 * Expects the launching Intent to carry FROM, since switching on a null String throws. Screens
	 * opened from a notification or the final order go back to MainActivity with CLEAR_TOP,
	 * passing the guest id. Any other source just finishes.
	 */
	@Override
	public void onBackPressed() {
		switch (getIntent().getStringExtra("FROM")) {
			case "notification":
			case "FINAL_ORDER":
				Intent startMain = new Intent(DriverMapActivity.this, MainActivity.class);
				startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startMain.putExtra("FROM", "driver_map");
				startMain.putExtra("GUEST_ID", guestId);
				startActivity(startMain);
				finish();
				break;
			default:
				finish();
		}
	}

	/**
	 * Prints the raw text and returns the parsed object. If parsing fails it returns an empty
	 * JSONObject, so callers' optString lookups give "".
	 */
	public static JSONObject parseJson(String result) {
		JSONObject jsonResponse = new JSONObject();
		try {
			System.out.println("JSON:" + result);
			jsonResponse = new JSONObject(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponse;
	}


	/**
	 * Sets the layout, requests the map asynchronously and builds the API client once. It then
	 * loads the decrypted rider id, copies booking values from the Intent according to FROM,
	 * derives the pickup point and calls init. Any exception in that block skips everything after
	 * it, including init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.driver_map);
		new ArrayList<>();
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(this);
		if (apiClient == null) {
			apiClient = buildApiClient();
		}
		try {
			prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
			riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
			switch (getIntent().getStringExtra("FROM")) {
				case "notification":
					// Outside the arrived state, opening from a notification sets
					// AppConstants.notificationFlag to 1.
					if (!AppConstants.driverArrived)
						AppConstants.notificationFlag = 1;

					// For a driver-arrived alert, the trip code is shown in a dialog when present,
					// and the booking is re-fetched with request code 1004.
					if (getIntent().getStringExtra("alert_type") != null
							&& getIntent().getStringExtra("alert_type").equalsIgnoreCase("driver_arrived_at_notification")) {
						if(getIntent().getStringExtra("booking_code") != null) {
							showOtpDialog(getIntent().getStringExtra("booking_code"));
						}
						fetchBookingDetails();
					}

					// A non-empty MESSAGE means a booking confirmation. The guest id is taken from
					// the Intent, or "" when absent, shown in the confirmation dialog and
					// committed to GUEST_ID. Then the booking values are copied. MESSAGE must be
					// present for notification launches, because equals is called on it directly.
					if(!getIntent().getStringExtra("MESSAGE").equals("")) {
						if(getIntent().getStringExtra("GUEST_ID") != null &&!getIntent().getStringExtra("GUEST_ID").equals("")) {
							guestId = getIntent().getStringExtra("GUEST_ID");
						} else {
							guestId = "";
						}
						AppHelper.showBookingConfirmedDialog(this, getIntent().getStringExtra("MESSAGE"), getIntent().getStringExtra("BookingType"), getIntent().getStringExtra("FINAL_PRICE"), guestId);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("GUEST_ID", guestId);
						editor.commit();

						bookingId = getIntent().getStringExtra("RIDE_ID");
						driverName = getIntent().getStringExtra("DRIVER_NAME");
						driverId = getIntent().getStringExtra("DRIVER_ID");
						plateNumber = getIntent().getStringExtra("PLATE_NO");
						pickLatLong = getIntent().getStringExtra("PICK_LAT_LONG");
						getIntent().getStringExtra("CAR_TYPE");
						getIntent().getStringExtra("BOOKING_TYPE");
						getIntent().getStringExtra("RIDE_START");
						getIntent().getStringExtra("PAYMENT_TYPE");
						getIntent().getStringExtra("FINAL_PRICE");

					} break;
				case "FINAL_ORDER":
					bookingId = getIntent().getStringExtra("RIDE_ID");
					driverId = getIntent().getStringExtra("DRIVER_ID");
					pickLatLong = getIntent().getStringExtra("PICK_LAT_LONG");
					getIntent().getStringExtra("CAR_TYPE");
					getIntent().getStringExtra("BOOKING_TYPE");
					getIntent().getStringExtra("RIDE_START");
					break;

				case "MAIN":
					bookingId = getIntent().getStringExtra("RIDE_ID");
					driverId  = getIntent().getStringExtra("DRIVER_ID");
					pickLatLong = getIntent().getStringExtra("PICK_LAT_LONG");
					getIntent().getStringExtra("CAR_TYPE");
					getIntent().getStringExtra("BOOKING_TYPE");
					getIntent().getStringExtra("RIDE_START");
					break;
			}


		// The device-info header is built from the rider id decrypted above, so it has to follow
		// that read.
		AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId );

		// PICK_LAT_LONG is expected as "lat,lon", for example "47.37,8.54", which gives 47.37 and
		// 8.54. An empty first part falls back to AppConstants' default coordinates.
		String val = pickLatLong;
		String[] separatedPlaces = val.split(",");
		if(!separatedPlaces[0].equals("")) {
			pickupLatitude = Double.parseDouble(separatedPlaces[0]);
			pickupLongitude = Double.parseDouble(separatedPlaces[1]);
		} else {
			pickupLatitude = AppConstants.defaultLatitude;
			pickupLongitude = AppConstants.defaultLongitude;
		}

		// An empty driver id is replaced with the default before it is stored on CryptoUtils.
		// driverId must be non-null here, which holds when the FROM branch assigned it.
		CryptoUtils.driverId = driverId.equals("") ? AppConstants.defaultDriverId: driverId;
		CryptoUtils.bookingId = bookingId;
			// init binds views and sends the 1001 request. It comes after the fields above so that
			// request and its views use the values just set.
			init();
			AppHelper.setLanguageFromLocale();



		} catch (
				Exception e) {
			e.printStackTrace();
		}

		// A TICKET_NUMBER extra overrides guestId after init. It is read later, when the 1001
		// reply calls bindRideDetails and when navigating back to MainActivity.
		if(getIntent().getStringExtra("TICKET_NUMBER") != null) {
			guestId = getIntent().getStringExtra("TICKET_NUMBER") ;
		}


	}



    /**
     * The toolbar Up button does the same as back: it returns to MainActivity for notification and
     * final-order launches, and otherwise finishes. It still returns the result of the superclass
     * call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
			switch (getIntent().getStringExtra("FROM")) {
				case "notification":
				case "FINAL_ORDER":
					Intent startMain = new Intent(DriverMapActivity.this, MainActivity.class);
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.putExtra("FROM", "driver_map");
					startMain.putExtra("GUEST_ID", guestId);
					startActivity(startMain);
					finish();
					break;
				default:
					finish();
			}

        }
        return super.onOptionsItemSelected(item);
    }

	// Decodes an encoded polyline string into a list of coordinates.
    private List<LatLng> decodePolyline(final String encodedPath) {
		// Each character minus 63 gives a 6-bit chunk. The low 5 bits are data, filled in starting
		// from the lowest bits, and 0x20 means another chunk follows. An odd result is negative:
		// ~(result >> 1). Decoded values are deltas added to the running lat and lng and then
		// divided by 100000. Example: "AA" has 'A' = 65, so b = 2 and the delta is +1 for each
		// value, giving (0.00001, 0.00001). '@' gives b = 1, which is odd, so the delta is -1. The
		// input must be complete, since charAt past the end throws.
		int len = encodedPath.length();
		final List<LatLng> path = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < len) {
			int result = 0;
			int shift = 0;
			int b;
			do {
				b = (int) encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Undoes the sign folding: result 3 gives ~1 = -2, and result 4 gives +2. Adding the
			// delta to lat keeps each point relative to the previous one.
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			result = 0;
			shift = 0;
			do {
				b = (int) encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			// Division by 100000.0 restores five decimal places, so a running value of 3850000
			// becomes 38.5 degrees.
			path.add(new LatLng(lat / 100000.0, lng / 100000.0));
		}
		return path;
	}

	/**
	 * Moves carMarker from its current spot to finalPosition by straight linear interpolation over
	 * 900 ms. Frames run every 16 ms on a Handler tied to the calling thread's looper. Every frame
	 * sets the rotation to the bearing between the fixed start and the target. Example: 450 ms in,
	 * t = 0.5, and the marker sits halfway between the two points. map and carMarker must be
	 * non-null.
	 */
	public void animateCarTo(final LatLng finalPosition, final boolean mHideMarker) {
		final Interpolator interpolator = new LinearInterpolator();
		final Handler m_handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 900;

		Projection proj = map.getProjection();
		// The start position goes to screen coordinates and back through the current projection
		// before interpolation begins.
		final LatLng startPosition = proj.fromScreenLocation(proj.toScreenLocation(carMarker.getPosition()));

		m_handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = Math.min(1f, interpolator.getInterpolation((float) elapsed
						/ duration));
				double lng = t * finalPosition.longitude + (1 - t)
						* startPosition.longitude;
				double lat = t * finalPosition.latitude + (1 - t)
						* startPosition.latitude;
				carMarker.setPosition(new LatLng(lat, lng));
				carMarker.setRotation((float) bearingBetween(startPosition, finalPosition));

				// The last frame may arrive slightly after 900 ms; t is capped at 1, so that frame
				// puts the car on its target.
				if (t < 1.0) {
					// Post again 16ms later.
					m_handler.postDelayed(this, 16);
				} else {
					// Visibility is applied only on the final frame, so the marker stays as it is
					// while it moves.
					if (mHideMarker) {
						carMarker.setVisible(false);
					} else {
						carMarker.setVisible(true);
					}
				}
			}
		});
	}

	/**
	 * Stops the location service and unregisters the receiver. onPause normally did both already,
	 * and unregistering a receiver that isn't registered throws, which the empty catch absorbs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationReceiver != null) {
			try {
				stopService(new Intent(this, DriverCarLocation.class));
				unregisterReceiver(locationReceiver);
			} catch (Exception e) {

			}
		}
	}


	/**
	 * Last car position from a broadcast. Both stay null until the first broadcast with Status
	 * "true".
	 */
	Double carLat = null,carLong = null;
	/*
	 * Receives the driver's car location and ride status updates.
	 */
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		// Parses the "lat_long" extra as JSON. When Status is "true" it updates the car fields and
		// the static driver position, then moves the marker if it went more than 8 m. It then
		// clears the map, restores the stored polylines and redraws the pickup, drop and route
		// markers for the current driver state. Last it adds the car marker at the new position.
		// When Status isn't "true", list stays empty, the final list.get(0) throws, and the outer
		// catch absorbs it, so that broadcast draws nothing.
		@Override
        public void onReceive(final Context context, Intent intent) {
                if (intent.getStringExtra("lat_long") != null ) {


                    final String latLong = intent.getStringExtra("lat_long");
                    try {
                        final ArrayList<LatLng> list = new ArrayList<LatLng>();
                        try {
                            JSONObject objLatLong = new JSONObject(latLong);
							final String status = objLatLong.getString("Status");
							if (status.equalsIgnoreCase("true")) {


								list.add(new LatLng(objLatLong.getDouble("latitude"), objLatLong.getDouble("longitude")));
								carLat = objLatLong.getDouble("latitude");
								carLong = objLatLong.getDouble("longitude");
								// The heading passes through BigDecimal only to become a float for
								// markerOptions.rotation.
								carRotation = new BigDecimal(objLatLong.getDouble("Rotation")).floatValue();
								carType = objLatLong.getString("car_type");
								reachTime = objLatLong.optString("reach_time");
								rideStatus = Integer.parseInt(objLatLong.getString("rideStatus").toString());
								// A ride status of "4" opens MainActivity with CLEAR_TOP and the
								// guest id and finishes this screen. The rest of this method still
								// runs, because finish only schedules the close.
								if(objLatLong.optString("rideStatus").equals("4")) {
									Intent startMain = new Intent(DriverMapActivity.this, MainActivity.class);
									startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startMain.putExtra("FROM", "driver_map");
									startMain.putExtra("GUEST_ID", guestId);
									startActivity(startMain);
									finish();
								}
								AppConstants.driverLatitude = carLat;
								AppConstants.driverLongitude = carLong;
								AppConstants.reachTime = reachTime;


								if (carMarker != null) {

								    // isBeyondDistance compares the marker with the new fix, so
								    // moves of 8 m or less leave the marker where it is.
								    if(isBeyondDistance(carMarker.getPosition().latitude, carMarker.getPosition().longitude, carLat, carLong)) {
                                        animateCarTo(new LatLng(objLatLong.getDouble("latitude"), objLatLong.getDouble("longitude")), false);
									}
								}

							}

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(list.size()>0) {
                            // clear removes every marker and polyline. The checks below then
                            // re-add the stored segment and route options, but only when the
                            // matching Polyline field is non-null.
                            map.clear();
                            try {
                                if (segmentPolyline != null) {
                                    segmentPolyline.remove();
                                }
                                if (segmentPolyline != null)
                                    map.addPolyline(segmentOptions);
                                if (routePolyline != null) {
                                    routePolyline.remove();
                                }
                                if (routePolyline != null)
                                    map.addPolyline(routeOptions);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            // With no reach time, only the pickup pin is drawn and no route is
                            // requested.
                            if(reachTime.equalsIgnoreCase("")) {
                                routeShown = true;
                                showCarMarker(new LatLng(pickupLatitude, pickupLongitude), "", "inner");
                            } else if(AppConstants.driverOnTheWay) {
                                routeShown = true;
                                showCarMarker(new LatLng(pickupLatitude, pickupLongitude), reachTime, "inner");
                                drawRoute(new LatLng(carLat, carLong), new LatLng(pickupLatitude, pickupLongitude));

                            } else if(AppConstants.driverArrived) {
                                if(routeShown) {
                                    map.clear();
                                    routeShown = false;
                                    if(segmentPolyline != null) {
                                        segmentPolyline.remove();
                                    }
                                    if (routePoints != null) {
                                        routePoints.clear();
                                    }

                                }

                                if(rideStatus ==2) {
                                    statusText.setText(getResources().getString(R.string.arriving));
									cancelLayout.setVisibility(View.VISIBLE);
									rideDetailsLayout.setVisibility(View.GONE);
								}
                                if(rideStatus ==3) {
                                    statusText.setText(getResources().getString(R.string.riding));
									cancelLayout.setVisibility(View.GONE);
									rideDetailsLayout.setVisibility(View.VISIBLE);
								}

								if(dropLatitude != null) {
									showDropMarker(new LatLng(dropLatitude, dropLongitude), carType, "arrived");
								}
								if(pickupLatitude != null) {
									showCarMarker(new LatLng(pickupLatitude, pickupLongitude), carType, "inner");
								}

								drawRoute(new LatLng(carLat, carLong), new LatLng(dropLatitude, dropLongitude));
							} else {
								if(rideStatus ==2) {
									statusText.setText(getResources().getString(R.string.arriving));
									cancelLayout.setVisibility(View.VISIBLE);
									rideDetailsLayout.setVisibility(View.GONE);
								}
								if(rideStatus ==3) {
									statusText.setText(getResources().getString(R.string.riding));
									cancelLayout.setVisibility(View.GONE);
									rideDetailsLayout.setVisibility(View.VISIBLE);
								}
								routeShown = true;
								showCarMarker(new LatLng(pickupLatitude, pickupLongitude), reachTime, "inner");
								drawRoute(new LatLng(carLat, carLong), new LatLng(pickupLatitude, pickupLongitude));
							}


					}
                        // The "outer" car marker uses carType as the icon code, so it is drawn
                        // after the branch's other markers and is the one carMarker holds
                        // afterwards.
                        showCarMarker(list.get(0), carType, "outer");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    };


	/**
	 * Builds a camera update that fits every given point, with padding of 23% of the screen width:
	 * a 1080 px wide screen gets (int)(1080 × 0.23) = 248 px. An empty list makes
	 * LatLngBounds.Builder.build throw.
	 */
	public CameraUpdate buildRouteBounds(GoogleMap mMap, List<LatLng> boundaries) {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (LatLng route : boundaries)
			boundsBuilder.include(route);

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		int padding = (int) (width * 0.23);
		return  CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding);

	}

	/**
	 * Measures and lays out a detached view at screen size, then draws it onto an ARGB_8888 bitmap
	 * of its measured size. The marker methods use this to turn inflated info-window layouts into
	 * marker icons.
	 */
	public Bitmap viewToBitmap(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}


	// Haversine distance in metres (earth radius in miles times metres per mile); true when more than 8 m.
	private boolean isBeyondDistance(double lat1, double lon1, double lat2, double lon2) {

		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double halfLat = dLat / 2.0;
		double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
		double cosProduct = Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		double halfLon = dLon / 2.0;
		double a = sinLat + cosProduct * Math.sin(halfLon) * Math.sin(halfLon);
		// 3958.75 × 1609 is about 6,369,629 m, the earth radius used here. Example: points 0.0001°
		// of latitude apart span 1.745e-6 rad, which is about 11.1 m, so the result is true.
		// Points 0.00005° apart are about 5.6 m apart, so it is false.
		float d =   (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 3958.75 * 1609);

        return (d > 8.0F);
	}


	/**
	 * For "inner" the marker sits at latLng and shows the pickup pin and reach-time info window;
	 * pressed is not used in that path. For other types it shows a car icon chosen by the code in
	 * pressed. Codes other than "1", "2" and "3" leave the drawable null, the scaling throws, and
	 * the catch means no marker is added.
	 */
	private void showCarMarker(final LatLng latLng, String pressed, String type) {

		try {
			MarkerOptions markerOptions = new MarkerOptions();
			// Refreshes iconWidth and iconHeight for the current screen density before the pin is
			// scaled.
			updateIconSizeForDensity();
			if (type.equals("outer")) {
				if (originLatitude==0) {
					markerOptions.position(latLng);
				}
				else {
					markerOptions.position(new LatLng(originLatitude, originLongitude));
				}
			} else{
				markerOptions.position(latLng);
			}

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View infoWindow = inflater.inflate( R.layout.new_infowindow1, null, false );
			CardView ll_pick = (CardView) infoWindow.findViewById(R.id.ll_pick);

			RelativeLayout laySplit = (RelativeLayout) infoWindow.findViewById(R.id.lay_parent);

			ImageView edit = (ImageView) infoWindow.findViewById(R.id.img_edit);

			TextView tvEstimate = (TextView) infoWindow.findViewById(R.id.txt_estimate);

			tvEstimate.setText(reachTime);
			edit.setVisibility(View.GONE);

				// After arrival the reach-time label is hidden in the info window, since it only
				// matters while the driver approaches.
				if (AppConstants.driverArrived) {
					tvEstimate.setVisibility(View.GONE);
				} else {
					tvEstimate.setVisibility(View.VISIBLE);
				}

			if (type.equals("inner")) {
				ll_pick.setVisibility(View.GONE);

				 markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_indicator_pin)).getBitmap(), iconWidth, iconHeight, false)));

					tvEstimate.setText(reachTime);


					markerOptions.flat(true);



					// Before arrival the plain pin is added too and its info window opened. After
					// arrival only the info-window bitmap below is added.
					if (!AppConstants.driverArrived) {
						carMarker = map.addMarker(markerOptions);
						carMarker.showInfoWindow();
					}


					// The same options are reused with the rendered info window as the icon at the
					// same position, so carMarker ends up as the info-window marker.
					markerOptions.title("");
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, infoWindow)));
					carMarker = map.addMarker(markerOptions);

			} else {

				int screenLayout = getResources().getConfiguration().screenLayout;

				int width1 = 0,height1 = 0;

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				int density = metrics.densityDpi;

				screenLayout = getResources().getConfiguration().screenLayout;

				// Car icons use 35×66 px for the listed buckets from 360 dpi up. Every other
				// density, including lower ones and unlisted values such as 320 or 450, falls to
				// the default of 32×62 px.
				switch (density) {

					case DisplayMetrics.DENSITY_360:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_400:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_420:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_440:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_560:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_XXXHIGH:
						width1 = 35;
						height1 = 66;
						break;

					default:
						width1 = 32;
						height1 = 62;
						break;

				}

				getWindowManager().getDefaultDisplay().getMetrics(metrics);


				BitmapDrawable bitmapDrawable = null;

				// Car type codes choose the icon: "1" budget, "2" business, "3" comfort, matched
				// ignoring case.
				if (pressed.equalsIgnoreCase("1")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.budgetcar);


				} else if (pressed.equalsIgnoreCase("2")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.businesscar);

				} else if (pressed.equalsIgnoreCase("3")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.comfortcar);

				}

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), width1, height1, false)));

				markerOptions.rotation(carRotation);
				// A centred anchor makes the rotation turn the car about its middle instead of its
				// bottom edge.
				markerOptions.anchor(0.5f, 0.5f);
			carMarker = map.addMarker(markerOptions);


			}


		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears routePoints and removes the current carMarker first. For "arrived" it adds the flag
	 * icon and then an info window naming dropLocation at latLng. For other types it adds a car
	 * icon chosen from pressed, sized by density and rotated like showCarMarker. carMarker ends as
	 * the last marker added.
	 */
	private void showDropMarker(final LatLng latLng, String pressed, String type) {

		try {
			MarkerOptions markerOptions = new MarkerOptions();
			updateIconSizeForDensity();
			if (type.equals("outer")) {
				if (originLatitude==0) {
					markerOptions.position(latLng);
				}
				else {
					markerOptions.position(new LatLng(originLatitude, originLongitude));
				}
			} else{
				markerOptions.position(latLng);
			}
			// Emptying routePoints first means the points from any earlier route are gone before
			// the drop marker is drawn.
			clearRoutePoints();

			if (carMarker != null) {
				if(carMarker.isVisible() == true) {
					carMarker.setVisible(false);
				}
				carMarker.remove();
				if (carMarker != null) {
					carMarker.remove();

				}

			}



			if (type.equals("arrived")) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				View infoWindow = inflater.inflate(R.layout.new_infowindow, null, false );
				TextView tvSplit = (TextView) infoWindow.findViewById(R.id.tv_set_dropup_location);

				CardView ll_pick = (CardView) infoWindow.findViewById(R.id.ll_pick);
				ImageView edit = (ImageView) infoWindow.findViewById(R.id.img_edit);
				TextView tvEstimate = (TextView) infoWindow.findViewById(R.id.txt_estimate);
				tvEstimate.setText(reachTime);
				edit.setVisibility(View.GONE);
				tvEstimate.setVisibility(View.VISIBLE);


				ll_pick.setVisibility(View.VISIBLE);
				tvSplit.setText(dropLocation);

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.flag_maps)).getBitmap(), iconWidth, iconHeight, false)));
				// The flag marker is titled "Pick Up" even though it marks the drop point. The
				// info-window marker added next uses an empty title.
				markerOptions.title("Pick Up");
				carMarker = map.addMarker(markerOptions);
				markerOptions.title("");
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, infoWindow)));

				carMarker = map.addMarker(markerOptions);

			} else {
				int screenLayout = getResources().getConfiguration().screenLayout;

				int width1 = 0,height1 = 0;

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				int density = metrics.densityDpi;

				screenLayout = getResources().getConfiguration().screenLayout;

				switch (density) {

					case DisplayMetrics.DENSITY_360:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_400:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_420:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_440:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_560:
						width1 = 35;
						height1 = 66;
						break;
					case DisplayMetrics.DENSITY_XXXHIGH:
						width1 = 35;
						height1 = 66;
						break;

					default:
						width1 = 32;
						height1 = 62;
						break;

				}

				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				BitmapDrawable bitmapDrawable = null;

				if (pressed.equalsIgnoreCase("1")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.budgetcar);

				} else if (pressed.equalsIgnoreCase("2")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.businesscar);

				} else if (pressed.equalsIgnoreCase("3")) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.comfortcar);

				}

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), width1, height1, false)));
				markerOptions.rotation(carRotation);
				markerOptions.anchor(0.5f, 0.5f);
				carMarker = map.addMarker(markerOptions);
			}


		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the trip code in a non-cancelable dialog with a transparent window background, so only
	 * the layout's own shape is visible. It closes only through the OK button.
	 */
	private void showOtpDialog(  String otpCode) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.activity_showotp_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		TextView otpcondeTextView = (TextView) view.findViewById(R.id.otpcode);
		TextView ok = (TextView) view.findViewById(R.id.ok_btn);


		otpcondeTextView.setText(otpCode);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Asks the user to confirm the cancel. Yes puts the rider, booking, unique id, user type,
	 * language, environment and platform into a JSON object, encrypts it, and sends it as the
	 * "data" field with request code 1003, which onResponse handles. No only closes the dialog.
	 */
	private void showCancelDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.cancel_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.yes_btn1);
		TextView head = (TextView) view.findViewById(R.id.tvTitel1);
		TextView title = (TextView) view.findViewById(R.id.verifyEmailDesc1);
		TextView cancel = (TextView)  view.findViewById(R.id.no_btn1);
		TextView yesBtn = (TextView)  view.findViewById(R.id.ok_btn2);

		head.setText( getResources().getString(R.string.head_cancelride));
		title.setText(getResources().getString(R.string.alert_canceltrip));

		yesBtn.setVisibility(View.GONE);
		ok.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		head.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String url = AppConstants.cancelRideUrl;

				List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
				nameValuePairs.add(new BasicNameValuePair("UserId", riderId));
				nameValuePairs.add(new BasicNameValuePair("BookingId", bookingId));
				nameValuePairs.add(new BasicNameValuePair("u_unique_id", userUniqueId));
				nameValuePairs.add(new BasicNameValuePair("user_type", "rider"));
				nameValuePairs.add(new BasicNameValuePair("Language", AppConstants.language));



				nameValuePairs.add(new BasicNameValuePair("environment", AppConstants.environment));
				nameValuePairs.add(new BasicNameValuePair("platform", "android"));


				JSONObject obj = new JSONObject();
				try {
					obj.put("UserId", riderId);
					obj.put("BookingId", bookingId);
					obj.put("u_unique_id", userUniqueId);
					obj.put("user_type", "rider");
					obj.put("Language", AppConstants.language);


					obj.put("environment", AppConstants.environment);
					obj.put("platform", "android");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the encrypted JSON string is sent, wrapped in a single "data" entry, the
				// same shape the other requests use.
				String data = CryptoUtils.encrypt(obj.toString());
				HashMap params = new HashMap();
				params.put("data", data);



				sendRequest(params, url, 1003);

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		textView.setTypeface(tf);

		// The remaining lines style the dialog's standard buttons. The positive button gets a
		// layout weight of 10 and is centred.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
		neutralButtonLL.weight = 10;
		negativeButton.setLayoutParams(neutralButtonLL);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Shows the server's cancel message with a single button. Its handler returns to MainActivity
	 * for notification and final-order launches, without a GUEST_ID extra. Otherwise it sets
	 * AppConstants.rideCancelled and finishes, so the previous screen can read that flag.
	 */
	private void showCancelConfirmation(String Message) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.cancel_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.yes_btn1);
		ok.setVisibility(View.GONE);
		TextView head = (TextView) view.findViewById(R.id.tvTitel1);
		TextView title = (TextView) view.findViewById(R.id.verifyEmailDesc1);
		TextView cancel = (TextView)  view.findViewById(R.id.no_btn1);
		TextView yesBtn = (TextView)  view.findViewById(R.id.ok_btn2);
		cancel.setVisibility(View.GONE);
		head.setText( getResources().getString(R.string.cancelconfirmation));
		title.setText(Message);

		yesBtn.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				if(getIntent().getStringExtra("FROM").equals("notification")) {
					Intent startMain = new Intent(DriverMapActivity.this, MainActivity.class);
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.putExtra("FROM", "driver_map");
					startActivity(startMain);
					finish();

				} else if(getIntent().getStringExtra("FROM").equals("FINAL_ORDER")) {
					Intent startMain = new Intent(DriverMapActivity.this, MainActivity.class );
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.putExtra("FROM", "driver_map");
					startActivity(startMain);
					finish();
				}
				else {
					AppConstants.rideCancelled = true;
					finish();
			}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		textView.setTypeface(tf);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
		neutralButtonLL.weight = 10;
		negativeButton.setLayoutParams(neutralButtonLL);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Empties the stored route list when there is one. Any exception is printed, not thrown.
	 */
	public void clearRoutePoints() {
		try{
			if (routePoints != null) {
				routePoints.clear();
			}
		} catch ( Exception  e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress dialog only when it isn't already visible, so repeated calls don't stack.
	 */
	final void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	final void dismissProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Fills the ride card from the fields set by the 1001 reply. The brand line becomes "Brand -
	 * Color", for example "Sedan - Blue", or just the brand when the colour is empty. Glide loads
	 * the driver and car pictures. The default driver picture is hidden once the real one is
	 * ready. Both listeners return false, so Glide still puts the image into the view.
	 */
	public void bindRideDetails(String name) {

		if(!guestId.equals("")) {
			guestIdText.setVisibility(View.VISIBLE);
			guestIdText.setText(getResources().getString(R.string.my_id) + " " + guestId)	;
		} else {
			guestIdText.setVisibility(View.GONE);
		}
		driverNameText.setText(name);
		plateNoText.setText(plateNumber);
		if(carColor.isEmpty()) {
			carBrandText.setText(carBrand);
		} else {
			carBrandText.setText(carBrand + " - " + carColor);
		}
		RequestBuilder<Drawable> request1  = Glide.with(getApplicationContext()).load(driverProfilePicUrl);
		request1.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				defaultDriverPic.setVisibility(View.GONE);
				return false;
			}

		});

		request1.into(driverPic);
		RequestBuilder<Drawable> request2  = Glide.with(getApplicationContext()).load(carImageUrl);
		request2.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				return false;
			}

		});
		request2.into(carPic);
	}


	/**
	 * Looks up the card views and attaches the button handlers. It must run after setContentView
	 * and before the 1001 reply arrives, because onResponse writes into these views. Each handler
	 * first checks connectivity and shows a toast when offline.
	 */
	public void bindViews() {
		driverPic = ((CircleImageView) findViewById(R.id.driver_pic));
		carPic = ((ImageView) findViewById(R.id.car_pic));
		defaultDriverPic = ((CircleImageView) findViewById(R.id.driver_pic_default));
		driverNameText = ((TextView) findViewById(R.id.val_text_name));
		guestIdText= ((TextView) findViewById(R.id.tvGuest));
		plateNoText = ((TextView) findViewById(R.id.text_plateno));
		amountText = ((TextView) findViewById(R.id.amounttext));
		cardNumberText= ((TextView) findViewById(R.id.cardNumbertext));
		carBrandText = ((TextView) findViewById(R.id.text_car_brand));
		callIcon = (LinearLayout) findViewById(R.id.icon_call);
		callButton = (Button) findViewById(R.id.btn_call);
		addTipButton = (Button) findViewById(R.id.btn_add_tip);
		mainCard = ((CardView) findViewById(R.id.main_card));
		cancelRideButton = ((Button) findViewById(R.id.btn_cancel_ride));
		rideDetailButton = ((Button) findViewById(R.id.btn_ride_detail));
		rideDetailButton2 = ((Button) findViewById(R.id.btn_ride_detail1));
		cardViewLayout = (CardView) findViewById(R.id.lcardviewlayout);

		cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
		rideDetailsLayout = (LinearLayout) findViewById(R.id.ridedetailsLayout);
		ratingLayout = (LinearLayout) findViewById(R.id.layoutRating);
		otpCodeText = findViewById(R.id.otpcode);

		rideDetailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					Intent i = new Intent(DriverMapActivity.this, CurrentRideActivity.class);
					i.putExtra("FROM", "DRIVER_MAP_ACTIVITY");
					i.putExtra("RIDER_ID", riderId);
					startActivity(i);
				} else {
					Toast.makeText(DriverMapActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}
			}});

		rideDetailButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					Intent i = new Intent(DriverMapActivity.this, CurrentRideActivity.class);
					i.putExtra("FROM", "DRIVER_MAP_ACTIVITY");
					i.putExtra("RIDER_ID", riderId);
					startActivity(i);
				} else {
					Toast.makeText(DriverMapActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}
			}});


		cancelRideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					showCancelDialog();
				} else {
					Toast.makeText(DriverMapActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addTipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					showAddTipDialog();
				} else {
					Toast.makeText(DriverMapActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Does nothing when driverPhone is empty. Below API 23 the call permission is granted at
		// install, so it dials directly if held. From API 23 on, callDriver handles the runtime
		// permission request.
		callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					if (!driverPhone.equals("")) {
						if (Build.VERSION.SDK_INT < 23) {
							Intent intent2 = new Intent(Intent.ACTION_CALL);
							intent2.setData(Uri.parse("tel:" + driverPhone));
							if (ContextCompat.checkSelfPermission(DriverMapActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								return;
							}
							startActivity(intent2);
						} else {
							callDriver();
						}
					}
				} else {
					Toast.makeText(DriverMapActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}

			}

		});

		// Delegates to the call icon's handler, so both controls follow the same permission and
		// phone checks.
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(NetworkUtils.isNetworkConnected(DriverMapActivity.this)) {
					callIcon.performClick();
				} else {
					Toast.makeText(DriverMapActivity.this,getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Requests directions from the first coordinate pair to the second. On status "OK" it decodes
	 * the first route's overview polyline and, on the UI thread, draws one short polyline per pair
	 * of consecutive points, fading from rgb(46,139,87) toward black. It adds a black full-route
	 * line, animates the camera to fit the route, and then removes that black line again. A list
	 * of n points gives n-1 segments.
	 */
	public void fetchRoute(String lat1, String lon1, String lat2, String lon2) {
		AsyncHttpClient client = null;
		client = createHttpClient();
		client.get(buildDirectionsUrl(lat1, lon1, lat2, lon2), null, new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject obj = parseJson(new String(responseBody));
				if (obj.optString("status").equals("OK")) {
					JSONArray arr = obj.optJSONArray("routes");
					JSONObject route = arr.optJSONObject(0);
					JSONObject ro = route.optJSONObject("overview_polyline");
					String points = ro.optString("points");
					System.out.print(points);
					final List<LatLng> list = decodePolyline(points);
					System.out.print(list.size());
					buildRouteBounds(map, list);
					// Map objects have to be changed on the main thread, and runOnUiThread makes
					// sure the drawing runs there.
					runOnUiThread(new Runnable() {
						public void run() {
							Float rFactor = 46.0f / list.size();
							float gFactor = 139.0f / list.size();
							float bFactor =87.0f / list.size();
							int r,g,b;

							LatLngBounds.Builder bounds = new LatLngBounds.Builder();
							bounds.include(list.get(0));
							routePoints = new ArrayList();
							routeOptions = new PolylineOptions();
							int lastLineIndex = list.size()-1;
							for (int i = 1; i < list.size(); i++) {
								bounds.include(list.get(i));
								routePoints.add(list.get(i));
								// Each step subtracts an equal share, and the int cast truncates.
								// Example: with 10 points the factors are 4.6, 13.9 and 8.7, so i
								// = 5 gives r = 23, g = 69 and b = 43.
								r= (int) (46.0f - (rFactor)*i);
								g= (int) (139.0f - (gFactor)*i);
								b= (int) (87.0f - (bFactor)*i);
								segmentOptions =
										new PolylineOptions()
												.width(8)
												.color(Color.rgb(r, g, b))
												.geodesic(true);


								// The first segment starts at the exact origin and the last ends
								// at the exact destination, so the line joins the markers and not
								// only the rounded polyline points.
								if(i == 1) {
									segmentOptions
											.add(new LatLng(Double.parseDouble(lat1), Double.parseDouble(lon1)));
								}

								segmentOptions
										.add(list.get((i-1)));
								segmentOptions
										.add(list.get(i));

								if(lastLineIndex == i) {
									segmentOptions
											.add(new LatLng(Double.parseDouble(lat2), Double.parseDouble(lon2)));
								}

								// segmentPolyline keeps only the newest segment, and
								// segmentOptions likewise ends as the last segment. That is all
								// the receiver can restore after map.clear.
								segmentPolyline = map.addPolyline(segmentOptions);

								segmentPolyline.setEndCap(new RoundCap());

							}
							routeOptions.addAll(routePoints);
							routeOptions.width(8);
							routeOptions.color(getResources().getColor(R.color.black_color));
							routePolyline = map.addPolyline(routeOptions);

							LatLngBounds latLngBounds = bounds.build();

							int width = getResources().getDisplayMetrics().widthPixels;
							int height = getResources().getDisplayMetrics().heightPixels;
							int padding = (int) (width * 0.23);
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding);
							map.animateCamera(cu);


							// The black line is removed once the camera update has been issued.
							// routeOptions stays assigned and can be re-added by the receiver
							// while routePolyline is non-null.
							if(routePolyline !=null)
								routePolyline.remove();
							if(routePoints!=null)
								routePoints.clear();


						}

					});

				}
			}

			// A failed directions request draws nothing, and whatever the map already shows stays
			// in place.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}


		});
	}

	/**
	 * Joins the points into origin and destination query values, for example origin=47.37,8.54.
	 * The coordinates are used as given, with no encoding.
	 */
	public String buildDirectionsUrl(String lat1, String lon1, String lat2, String lon2) {
		String urlBuilder = AppConstants.googleDirectionsUrl + "?" +
				"origin=" + lat1 +
				"," + lon1 +
				"&destination=" + lat2 +
				"," + lon2 +
				"&key=" + AppConstants.mapsApiKey;
		return urlBuilder;
	}

	/**
	 * Requests the current ride with request code 1001. The parameters become a JSON object, are
	 * encrypted, and are sent as the single "data" entry. The platform key is spelled "plateform"
	 * as the request expects.
	 */
	public void fetchRideDetails() {
		String url = AppConstants.currentRideUrl;
		HashMap params = new HashMap<String, String>();
		params.put("UserId", riderId);
		params.put("rider_id", riderId);
		params.put("user_type", "rider");
		params.put("Language", AppConstants.language);
		params.put("plateform", "android");
		params.put("environment", AppConstants.environment);
		params.put("u_unique_id", userUniqueId);
		String data = CryptoUtils.encrypt(new JSONObject(params).toString());
		HashMap body = new HashMap();
		body.put("data", data);
		sendRequest(body, url, 1001);
	}

	/**
	 * Turns both points into strings with Double's own formatting, so 47.0 becomes "47.0", and
	 * starts the directions request. A null point throws NullPointerException, which is caught and
	 * printed.
	 */
	public void drawRoute(LatLng latln, LatLng latlng) {
		try {
			fetchRoute(""+latln.latitude, ""+latln.longitude, ""+ latlng.latitude+"", ""+latlng.longitude+"");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests booking details with request code 1004. The rider id is decrypted from preferences
	 * when the cached value is null or empty, so an id read earlier is reused.
	 */
	public void fetchBookingDetails() {
		String url = AppConstants.currentRideUrl;

		if(cachedRiderId == null) {
			cachedRiderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
		} else if(cachedRiderId.equals("")) {
			cachedRiderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
		}

		HashMap params = new HashMap<String, String>();
		params.put("UserId", cachedRiderId);
		params.put("Language", AppConstants.language);
		params.put("u_unique_id",userUniqueId );
		params.put("user_type","rider");

		String data = CryptoUtils.encrypt(new JSONObject(params).toString());
		HashMap body = new HashMap();
		body.put("data", data);
		sendRequest(body, url, 1004);
	}



	/**
	 * Puts a centred custom title view in the action bar and sets it to the arriving text. It then
	 * binds views and sends the 1001 request. statusText and the card views must exist before that
	 * reply arrives, which is why the request comes last.
	 */
	public void init() {
		actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
		statusText = (TextView) v.findViewById(R.id.textView);
		statusText.setText(getResources().getString(R.string.arriving));

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		actionBar.setCustomView(v, layoutParams);


		bindViews();
		fetchRideDetails();
	}


	/**
	 * Sets the pin and flag size in pixels from the screen's dpi bucket. For example, XXHIGH (480
	 * dpi) gives 90×90, 400 dpi gives 40×40, and any unlisted density falls to the default of
	 * 80×80.
	 */
	public void updateIconSizeForDensity() {
		int screenLayout = getResources().getConfiguration().screenLayout;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;

		screenLayout = getResources().getConfiguration().screenLayout;

		switch (density) {

			case DisplayMetrics.DENSITY_LOW:
				iconHeight = 30;
				iconWidth = 30;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				iconHeight = 30;
				iconWidth = 30;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				iconHeight = 55;
				iconWidth = 55;
				break;

			case DisplayMetrics.DENSITY_260:
				iconHeight = 30;
				iconWidth = 30;
				break;

			case DisplayMetrics.DENSITY_280:
				iconHeight = 50;
				iconWidth = 50;
				break;
			case DisplayMetrics.DENSITY_300:
				iconHeight = 30;
				iconWidth = 30;
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				iconHeight = 60;
				iconWidth = 60;
				break;
			case DisplayMetrics.DENSITY_340:
				iconHeight = 30;
				iconWidth = 30;
				break;
			case DisplayMetrics.DENSITY_360:
				iconHeight = 35;
				iconWidth = 35;
				break;
			case DisplayMetrics.DENSITY_400:
				iconHeight = 40;
				iconWidth = 40;
				break;
			case DisplayMetrics.DENSITY_420:
				iconHeight = 60;
				iconWidth = 60;
				break;
			case DisplayMetrics.DENSITY_440:
				iconHeight = 70;
				iconWidth = 70;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				iconHeight = 90;
				iconWidth = 90;
				break;
			case DisplayMetrics.DENSITY_560:
				iconHeight = 80;
				iconWidth = 80;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				iconHeight = 90;
				iconWidth = 90;
				break;

			default:
				iconHeight = 80;
				iconWidth = 80;
				break;

		}

	}


	/**
	 * Runs only from API 23 on, where runtime permissions apply. Without CALL_PHONE it requests
	 * the permission with CALL_REQUEST and the call continues in onRequestPermissionsResult.
	 * Otherwise it dials driverPhone at once.
	 */
	private  void callDriver() {
		try {
			if(checkSelfPermission((Manifest.permission.CALL_PHONE))
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, CALL_REQUEST);
			} else {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + driverPhone));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code shared by callDriver and onRequestPermissionsResult to match the
	 * call-permission reply.
	 */
	final static int CALL_REQUEST = 123;



	/**
	 * For CALL_REQUEST, a grant rechecks the permission and dials driverPhone. A denial or an
	 * empty result, as with a cancelled request, shows the denied-call message. Other codes go to
	 * the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case CALL_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent2 = new Intent(Intent.ACTION_CALL);
					intent2.setData(Uri.parse("tel:" + driverPhone));
					if (ContextCompat.checkSelfPermission(DriverMapActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					startActivity(intent2);
				} else {
					AppHelper.showHtmlMessageDialog(this, getResources().getString(R.string.calldenied));
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}




	/**
	 * Opens the tip dialog. The amount field uses "." as the decimal separator with no grouping
	 * delimiter or spacing. Send parses the text with a US number format and posts it with request
	 * code 1002. Empty input shows an alert whose OK reopens this dialog. Text that doesn't parse
	 * throws inside the outer try, so nothing is sent.
	 */
	public void showAddTipDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.add_tip_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		tipInput = (ATMEditText) view.findViewById(R.id.etInput);
		TextView cancel = (TextView)  view.findViewById(R.id.tvBack);
		TextView ok = (TextView) view.findViewById(R.id.tvSend);
		// Places the cursor after any existing text in the amount field.
		tipInput.setSelection(tipInput.getText().length());

		try {
			tipInput.setDelimiter(false);
			tipInput.setSpacing(false);
			tipInput.setDecimals(true);
			tipInput.setSeparator(".");
		} catch (Exception e) {

		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					String test = tipInput.getText().toString().trim();
					if (!test.equals("")) {
						// Locale.US makes "." the decimal point, so "2.50" parses to 2.5 whatever
						// the device locale is.
						NumberFormat format = NumberFormat.getInstance(Locale.US);
						Number number = format.parse(test);
						tipAmount = number.floatValue();
					}

				if(tipInput.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DriverMapActivity.this);
					builder.setMessage(getResources().getString(R.string.alert_tip))
							.setPositiveButton(getResources().getString(R.string.head_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
											dialog.cancel();

											showAddTipDialog();
										}
									}).setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
					Button negativeButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
					neutralButtonLL.weight = 10;
					negativeButton.setLayoutParams(neutralButtonLL);

					alert.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

				} else {
					String url = AppConstants.addTipUrl;

					JSONObject obj = new JSONObject();

					try {
						obj.put("RiderId", riderId);
						obj.put("BookingId", bookingId);
						obj.put("Tip", String.valueOf(tipAmount));
						obj.put("u_unique_id", userUniqueId);
						obj.put("user_type", "rider");
						obj.put("Language", AppConstants.language);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					String test1 = CryptoUtils.encrypt(obj.toString());
					HashMap params = new HashMap();
					params.put("data", test1);

					sendRequest(params, url, 1002);
				}
					} catch (Exception e) {
					e.printStackTrace();
				} }
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		textView.setTypeface(tf);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);




		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

	}
	/**
	 * Overwrites every session key, including Authorization with authToken, and commits
	 * synchronously. The check_login flag is always written as true; RIDER_ID is stored encrypted.
	 * Called with empty strings, every stored value becomes "".
	 */
	private void clearSession( String rider_Id, String rider_FName, String rider_Lname, String rider_ProfilePic, String randomString, String userUniqueId, String authToken) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("ID", rider_Id);
		editor.putString("FNAME", rider_FName);
		editor.putString("LNAME", rider_Lname);
		editor.putBoolean(getResources().getString(R.string.check_login), true);

		editor.putString("authToken", authToken);
		editor.putString("randomString", randomString);
		editor.putString("userUniqueId", userUniqueId);
		// RIDER_ID holds the encrypted form of rider_Id, which onCreate and fetchBookingDetails
		// decrypt again.
		editor.putString("RIDER_ID", CryptoUtils.encrypt(rider_Id));
		editor.putString("Authorization", authToken);

		editor.commit();
	}

	/**
	 * Shows a message in a non-cancelable popup that closes with OK. onResponse uses it to report
	 * a successful tip.
	 */
	private void showNoBookingDialog(String message) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.nobooking_done_yetpopup, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.ok_btn);


		TextView lt = (TextView) view.findViewById(R.id.verifyEmailDesc);

		lt.setText(message);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		textView.setTypeface(tf);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
		neutralButtonLL.weight = 10;
		negativeButton.setLayoutParams(neutralButtonLL);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Stops the location service and unregisters the receiver, so car updates stop while the
	 * screen is in the background. The empty catch absorbs the failure of unregistering a receiver
	 * that isn't registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (locationReceiver != null) {
			try {
				stopService(new Intent(this, DriverCarLocation.class));
				unregisterReceiver(locationReceiver);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Starts the location service and registers the receiver again on each resume, undoing what
	 * onPause did, so updates resume when the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent(this, DriverCarLocation.class));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.latlong");
		// The sender must use the action "com.latlong".
		AppHelper.registerOwnReceiver(this, locationReceiver, filter);

	}
}
