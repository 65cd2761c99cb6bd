/*
 * Lists the driver's cars and lets the driver pick the selected car or switch an extra car type on
 * or off. onCreate decrypts the driver id from preferences, publishes it and the device header
 * into AppConstants, and loadCars then posts an encrypted request with code 1001. updateCarStatus
 * posts with code 1002. Both go through sendRequest, which shows a progress dialog and hands an
 * ActiveCarTokenCallback to the token task; that callback's listener later calls onResponse, which
 * branches on the request code. vehicleStatus is set before each update so the success dialog can
 * pick its text.
 */
package com.valsario;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.adapters.ActiveCarAdapter;
import com.valsario.models.CarItem;
import com.valsario.Service.CalculateKmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveCarList extends AppCompatActivity implements ResponseListener {
    /**
     * Set to "" when a car is selected and to "true" or "false" when a car type is toggled; only
     * showStatusDialog reads it.
     */
    String vehicleStatus = "";
    ActionBar actionBar;
    ActiveCarAdapter adapter;
    ArrayList<CarItem> carList;
    /**
     * Overwritten for each parsed car, so after a load these hold the values of the last car with
     * Status "1".
     */
    String carType, carId, carTypeName, carIdValue, driverId, plateNumber, brand, selectedCar;
    SharedPreferences prefs;
    /**
     * Created only in sendRequest when showProgress is true; showProgress and hideProgress expect
     * it to exist.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned to this activity by ActiveCarTokenCallback.onToken; the success listener sends
     * responses through it.
     */
    ResponseListener responseHandler;
    RecyclerView recyclerView;

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Shown after a successful update; its OK button dismisses the dialog and finishes the
     * activity, so the driver leaves this screen. The server message is used only when
     * vehicleStatus is ""; "true" and "false" use fixed strings.
     */
    private void showStatusDialog(String msg) {
        //dialog for conform popup message
        final View dialogLayout = LayoutInflater.from(ActiveCarList.this).inflate(R.layout.guest_dialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(ActiveCarList.this);
        dialog.setView(dialogLayout);
        dialog.setCancelable(false);
        final AlertDialog b = dialog.create();
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView ok = (TextView) dialogLayout.findViewById(R.id.ok_btn);
        final TextView title = (TextView) dialogLayout.findViewById(R.id.tvTitel);
        final TextView text = (TextView) dialogLayout.findViewById(R.id.verifyEmailDesc);

        b.show();
        // Example: onCarSelected sets vehicleStatus to "", so the server's Message is shown;
        // switching a type on sets "true", so the vehicle_activate string is shown instead.
        if (vehicleStatus.equals("")) {
            text.setText(msg);

        } else if (vehicleStatus.equals("true")) {
            text.setText(getString(R.string.vehicle_activate));

        } else if (vehicleStatus.equals("false")) {
            text.setText(getString(R.string.vehicle_deactivate));

        }
        title.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
                finish();

            }
        });

        TextView textView = (TextView) b.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        b.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        b.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positive = b.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
        layoutParams.weight = 10;
        positive.setLayoutParams(layoutParams);
        b.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        //Tint the neutral and positive buttons with the primary color
        b.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        b.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        b.setCanceledOnTouchOutside(false);
    }

    /**
     * Stores no state for the reply itself: the URL, code, params and progress flag travel inside
     * the ActiveCarTokenCallback so the request can be built once a token arrives.
     */
    private void sendRequest(final HashMap<String, String> postParam, final int requestCode, final String url, final boolean showProgress, String progressMessage) {

        if (showProgress) {
            // A new dialog is built on each call with progress, replacing the field's previous
            // one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(false);
            showProgress();
        }


        // With no connection, no token is requested; the dialog is hidden again and a short
        // no-internet toast is shown.
        if (NetworkUtils.isNetworkConnected(this)) {
            TokenCallback authCallback = new ActiveCarTokenCallback(this, url, showProgress, requestCode, postParam);
            TokenGenerationActivity tokenTask = new TokenGenerationActivity(authCallback);
            // The stored auth token is passed to the token task, or "" if none has been saved.
            tokenTask.executeTokenTask(prefs.getString("authTokenDriver", ""));
        } else {
            if (showProgress) hideProgress();
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Package-private so the listener and callback classes in this package can close the dialog
     * when a request ends.
     */
    final void hideProgress() {

        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Matches the running service by its fully qualified class name as a string, so renaming
     * CalculateKmService would also need this string changed.
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals("com.valsario.Service.CalculateKmService")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {


            // Code 1001 is the car list: the reply is JSON whose "data" field decrypts to a JSON
            // array of car objects.
            if (requestCode == 1001 && response.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(response.trim());
                    String msgValue = obj.getString("data");
                    String simpleObj = CryptoUtils.decrypt(msgValue);
                    JSONArray jsonArray = new JSONArray(simpleObj);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj1 = (JSONObject) jsonArray.get(i);
                        // Only cars with Status "1" are added to the list; the others are skipped.
                        if (obj1.getString("Status").equalsIgnoreCase("1")) {
                            carId = obj1.getString("CarId");
                            plateNumber = obj1.getString("PlateNumber");
                            brand = obj1.getString("Brand");
                            carIdValue = obj1.getString("CarId");
                            carTypeName = obj1.getString("CarTypeName");
                            selectedCar = obj1.getString("SelectedCar");
                            carType = obj1.getString("CarType");
                            String catName = obj1.getString("CarTypeName");
                            // OtherCarTypes holds the two types other than the car's own: type "2"
                            // offers Budget and Van, "1" offers Luxury and Van, "3" offers Luxury
                            // and Budget, and any other type leaves choice null.
                            JSONObject category = obj1.getJSONObject("OtherCarTypes");
                            CarItem.CarTypeChoice choice = null;
                            if (carType.equals("2")) {
                                JSONObject budget = category.getJSONObject("Budget");
                                // The Visible boolean is stored as the string "true" or "false",
                                // while "selected" stays a boolean.
                                String budgetVisible = String.valueOf(budget.getBoolean("Visible"));
                                String budgetCarId = budget.getString("CarTypeId");
                                String budgetCarName = budget.getString("CarTypeName");
                                boolean budgetCheck = budget.getBoolean("selected");

                                JSONObject van = category.getJSONObject("Van");
                                String vanVisible = String.valueOf(van.getBoolean("Visible"));
                                String vanCarId = van.getString("CarTypeId");
                                String vanCarName = van.getString("CarTypeName");
                                boolean vanCheck = van.getBoolean("selected");
                                choice = new CarItem.CarTypeChoice("Budget", budgetVisible, budgetCarId, budgetCarName,budgetCheck,
                                        "Van", vanVisible, vanCarId, vanCarName,vanCheck);
                            } else if (carType.equals("1")) {
                                JSONObject luxury = category.getJSONObject("Luxury");
                                String luxuryVisible = String.valueOf(luxury.getBoolean("Visible"));
                                String luxuryCarId = luxury.getString("CarTypeId");
                                String luxuryCarName = luxury.getString("CarTypeName");
                                boolean luxuryCheck = luxury.getBoolean("selected");

                                JSONObject van = category.getJSONObject("Van");
                                String vanVisible = String.valueOf(van.getBoolean("Visible"));
                                String vanCarId = van.getString("CarTypeId");
                                String vanCarName = van.getString("CarTypeName");
                                boolean vanCheck = van.getBoolean("selected");
                                choice = new CarItem.CarTypeChoice("Luxury", luxuryVisible, luxuryCarId, luxuryCarName,luxuryCheck,
                                        "Van", vanVisible, vanCarId, vanCarName,vanCheck);
                            } else if (carType.equals("3")) {
                                JSONObject luxury = category.getJSONObject("Luxury");
                                String luxuryVisible = String.valueOf(luxury.getBoolean("Visible"));
                                String luxuryCarId = luxury.getString("CarTypeId");
                                String luxuryCarName = luxury.getString("CarTypeName");
                                boolean luxuryCheck = luxury.getBoolean("selected");

                                // In this branch the van-named locals hold the Budget entry, which
                                // goes into the second slot of the choice.
                                JSONObject van = category.getJSONObject("Budget");
                                String vanVisible = String.valueOf(van.getBoolean("Visible"));
                                String vanCarId = van.getString("CarTypeId");
                                String vanCarName = van.getString("CarTypeName");
                                boolean vanCheck = van.getBoolean("selected");
                                choice = new CarItem.CarTypeChoice("Luxury", luxuryVisible, luxuryCarId, luxuryCarName, luxuryCheck,
                                        "Budget", vanVisible, vanCarId, vanCarName, vanCheck);
                            }

                            // CarId fills both the carId and carIdValue fields, and CarTypeName
                            // fills both carTypeName and catName.
                            CarItem item = new CarItem(carId, plateNumber, brand, carIdValue, carTypeName, selectedCar, carType, catName, choice);
                            carList.add(item);

                            // The adapter and its listener are rebuilt and reattached for each car
                            // that is added, so the last adapter holds the full list.
                            adapter = new ActiveCarAdapter(carList, getApplicationContext());
                            recyclerView.setAdapter(adapter);
                            adapter.setListener(new ActiveCarAdapter.CarActionListener() {
                                @Override
                                public void onCarSelected(int position, String carId, String plate) {
                                    // Selecting a car sends an update with an empty id, so
                                    // updateCarStatus leaves out the car-type part and sends only
                                    // UserId, CarId and Language.
                                    if (NetworkUtils.isNetworkConnected(ActiveCarList.this)) {
                                        vehicleStatus = "";
                                        updateCarStatus(driverId, carId, "", "", false);
                                    } else {
                                        Toast.makeText(ActiveCarList.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onBrandTwoChecked(int position, String carTypeId, String carId, String plate, boolean status) {
                                    if (NetworkUtils.isNetworkConnected(ActiveCarList.this)) {
                                        vehicleStatus = String.valueOf(status);
                                        // The arguments shift position: the adapter's plate
                                        // becomes the request's CarId, its carId only marks the
                                        // update as a type toggle, and carTypeId is what gets
                                        // parsed as the type id.
                                        updateCarStatus(driverId, plate, carId, carTypeId, status);
                                    } else {
                                        Toast.makeText(ActiveCarList.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onBrandThreeChecked(int position, String carTypeId, String carId, String plate, boolean status) {
                                    if (NetworkUtils.isNetworkConnected(ActiveCarList.this)) {

                                        vehicleStatus = String.valueOf(status);
                                        updateCarStatus(driverId, plate, carId, carTypeId, status);
                                    } else {
                                        Toast.makeText(ActiveCarList.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A parse failure here is only printed, leaving whatever cars were added
                    // before it in the list.
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            // Reached for example when response is null, since length() then throws; the return
            // below also skips the 1002 branch.
            e.printStackTrace();
            AppHelper.showHtmlMessageDialog(ActiveCarList.this, e.getMessage());
            return;
        }

        try {
            // Code 1002 is the update result: "data" decrypts to an object with a Status and an
            // optional Message.
            if (requestCode == 1002 && response.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(response.trim());
                    String msgValue = obj.getString("data");
                    String simpleObj = CryptoUtils.decrypt(msgValue);

                    JSONObject jsonObject = new JSONObject(simpleObj);

                    String messageStatus = jsonObject.getString("Status");
                    String message = jsonObject.optString("Message");
                    // On "true" the status dialog is shown and closes the screen on OK; on
                    // anything else a plain alert shows the message and the driver stays on this
                    // screen.
                    if (messageStatus.equalsIgnoreCase("true")) {
                        showStatusDialog(message);
                    } else {
                        messageStatus.equalsIgnoreCase("false");
                        AlertDialog dialog = new AlertDialog.Builder(ActiveCarList.this)
                                .setMessage(message)

                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })

                                .setCancelable(false)
                                .create();
                        dialog.show();
                        // The dialog's buttons exist only after show(), so the styling has to come
                        // after it.
                        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                        layoutParams.weight = 10;
                        positive.setLayoutParams(layoutParams);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.showHtmlMessageDialog(ActiveCarList.this, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showHtmlMessageDialog(ActiveCarList.this, e.getMessage());
        }

    }

    /**
     * The order matters: preferences, the driver id and the application header must be ready
     * before loadCars, because the request headers read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activecar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = ActiveCarList.this
                .getLayoutInflater();
        LinearLayout v = (LinearLayout) inflator.inflate(R.layout.main_actionbar, null);
        TextView titleTV = (TextView) v.findViewById(R.id.textView);
        titleTV.setText(ActiveCarList.this.getResources().getString(R.string.head_activecar));
        titleTV.setTextSize(13);
        titleTV.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        actionBar.setCustomView(v, layout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_activecar);


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The list must exist before any 1001 response arrives, since onResponse appends to it.
        carList = new ArrayList<>();

        prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        // DRIVER_ID is stored encrypted and decrypted here; the plain id then goes into
        // AppConstants for the header builder.
        driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        AppConstants.driverId = driverId;
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
        loadCars(driverId);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the close icon set in onCreate, and it simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the distance service is restarted whenever it has stopped while
        // this screen was away.
        if (!isServiceRunning(getApplicationContext())) {
            Intent startIntent = new Intent(ActiveCarList.this, CalculateKmService.class);
            startService(startIntent);


        }
    }

    /**
     * Builds the update body: UserId and CarId always, OtherCarTypes and Type only when id is
     * non-empty, and Language last. Example: switching on type "4" for plate P sends
     * {"UserId":..,"CarId":"P","OtherCarTypes":{"Status":"1","CarTypeId":4},"Type":"1","Language":..}.
     */
    public void updateCarStatus(String userId, String licence, String id, String carId, boolean carType) {
        AppHelper.setLanguageFromLocale();
        final String updateCarUrl = AppConstants.UPDATE_CAR_URL;
        final String deviceId = AppHelper.readAndroidId(getApplicationContext());
        try {
            JSONObject driveObj = new JSONObject();
            JSONObject carTypeStatus = new JSONObject();
            JSONObject mainObject = new JSONObject();

            mainObject.put("UserId", userId);
            mainObject.put("CarId", licence);
            // the car type part is only sent when a car type was toggled
            if (!id.equals("")) {
                if (carType == true) {
                    carTypeStatus.put("Status", "1");
                } else {
                    carTypeStatus.put("Status", "0");
                }

                // Integer.parseInt throws on a non-numeric type id; the empty catch below then
                // swallows it and no request is sent.
                carTypeStatus.put("CarTypeId", Integer.parseInt(carId));
                mainObject.put("OtherCarTypes", carTypeStatus);
                mainObject.put("Type", "1");
            }
            mainObject.put("Language", AppConstants.language);


            // The whole object is encrypted and posted as the single form field "data", which the
            // shared request returns as its params.
            String data = CryptoUtils.encrypt(mainObject.toString());
            HashMap<String, String> postParam = new HashMap<String, String>();
            postParam.put("data", data);
            sendRequest(postParam, 1002, updateCarUrl, true, getResources().getString(R.string.loading));
        } catch (Exception e) {

        }

    }

    /**
     * Sends the driver and device details the server needs to return the car list, encrypted like
     * every other body, under request code 1001.
     */
    public void loadCars(String driverId) {

        AppHelper.setLanguageFromLocale();
        final String onlineUrl = AppConstants.LOAD_CARS_URL;
        final String deviceId = AppHelper.readAndroidId(getApplicationContext());

        Map<String, String> users2 = new HashMap<String, String>();
        users2.put("UserId", driverId);
        users2.put("deviceID", deviceId);
        users2.put("user_type","driver");
        users2.put("push_token", AppConstants.pushToken);
        users2.put("Language", AppConstants.language);
        users2.put("plateform", "android");
        users2.put("environment", AppConstants.environment);
        JSONObject driveObj = new JSONObject(users2);
        String data = CryptoUtils.encrypt(driveObj.toString());
        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("data", data);
        sendRequest(postParam, 1001, onlineUrl, true, getResources().getString(R.string.loading));
    }
}
