/*
 * Shows a driver's earnings for today, the last week or the last month, grouped by day. Becoming
 * visible, or a click on one of the three range tabs, calls fetchSales, which encrypts the query
 * into one data field and hands it to sendRequest. sendRequest opens a progress dialog and asks
 * TokenGenerationActivity for a token; TokenRequester then queues a SalesRequest whose handlers
 * close the dialog and call back onResponse here. onResponse decrypts the reply and rebuilds the
 * list, total and date range. The request classes read prefs, deviceId and progressDialog directly
 * from this fragment.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.adapters.EarningsDateAdapter;
import com.valsario.models.DayGroup;
import com.valsario.models.EarningEntry;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalSales_Fragment extends Fragment implements ResponseListener, View.OnClickListener {

    TextView todayText,weeklyText, monthlyText, totalText, dateText;
    RecyclerView recyclerView;
    EarningsDateAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Assigned to this fragment by TokenRequester.onToken and called by SalesResponseHandler with
     * the raw body and request code.
     */
    ResponseListener responseListener;
    SharedPreferences prefs;
    SimpleDateFormat timeFormat;
    RelativeLayout emptyLayout;
    /**
     * deviceId is refreshed on every fetchSales call and read by SalesRequest for its headers;
     * driverId is filled only in onCreate, and only when arguments exist.
     */
    String driverId, deviceId;
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");
    SharedPreferences myPrefs;
    /**
     * "12" (in any case) selects 12-hour ride times; any other value, including the empty default,
     * gives 24-hour times.
     */
    String timeFormatPref = "";
    LinearLayout overallLayout;

    /**
     * Network state is checked again here. With a connection the token request starts and the rest
     * happens in callbacks; without one the dialog is closed and a short toast is shown. Every
     * exception is swallowed.
     */
    private void sendRequest(final HashMap<String, String> parameters, final int requestCode, final String urlPath, boolean showProgress, String message) {
        try {
            if (showProgress) {
                // A new dialog replaces any earlier one in the field on each call, so
                // dismissProgress closes only the latest; setCancelable(false) keeps the back key
                // from closing it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                showProgress();
            }

            if (NetworkUtils.isNetworkConnected(getActivity())) {
                TokenRequester tokenRequester = new TokenRequester(TotalSales_Fragment.this,urlPath, showProgress, requestCode, parameters);
                TokenGenerationActivity tokenGenerationActivity = new TokenGenerationActivity(tokenRequester);
                // tokenRequester is passed in as the TokenCallback. Its onToken queues the real
                // request, and its onError closes the dialog and shows the message.
                tokenGenerationActivity.executeTokenTask(prefs.getString("authTokenDriver",""));
            } else {
                if (showProgress) {
                    dismissProgress();
                }

                Toast.makeText(com.valsario.Classes.ValsaRioApplication.getInstance(), com.valsario.Classes.ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception ignored) {
        }
    }


    /**
     * Called from TokenRequester, both Volley handlers and sendRequest. Before any dialog exists,
     * progressDialog is null and the exception is swallowed, so such a call does nothing.
     */
    final void dismissProgress() {
        try {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch(Exception ignored) {
        }
    }

    /**
     * Called only right after sendRequest assigns progressDialog; the isShowing check prevents a
     * second show.
     */
    private void showProgress() {
        try {
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch(Exception ignored) {
        }
    }

    /**
     * clickAction must be "Today", "Week" or "Month". Any other value sends only DriverId and
     * Status, with no date range. Dates use dd-MM-yyyy with Latin digits (Locale.US).
     */
    public void fetchSales(String clickAction){

        // Both range starts count back from now and both ranges end today. Week starts 7 days ago
        // and Month 31 days ago, so a Week query names 8 calendar dates and a Month query 32,
        // counting both ends.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate = sdfDate.format(currentTime);

        Calendar cal = GregorianCalendar.getInstance();
        Calendar cal2 = GregorianCalendar.getInstance();

        cal.setTime(new Date());
        cal2.setTime(new Date());

        // Calendar.add on DAY_OF_YEAR carries into month and year, so a range that crosses a year
        // end still gets the right start date.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        cal2.add(Calendar.DAY_OF_YEAR, -31);
        Date startDate=cal.getTime();
        Date thirtyDate=cal2.getTime();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        String weekStartDate = df.format(startDate);
        String thirtyDayDate = df.format(thirtyDate);

        try {
            if (NetworkUtils.isNetworkConnected(getActivity())) {

                String urlPath = AppConstants.SALES_URL;
                // Read before the request is built, because SalesRequest.getHeaders takes it from
                // this field.
                deviceId = AppHelper.readAndroidId(getActivity());
                HashMap<String, String> params = new HashMap<>();
                params.put("DriverId", driverId);

                if (clickAction.equals("Today")){
                    params.put("StartDate", currDate);
                    params.put("EndDate", currDate);
                }else if (clickAction.equals("Week")){
                    params.put("StartDate", weekStartDate);
                    params.put("EndDate", currDate);
                }else if (clickAction.equals("Month")){
                    params.put("StartDate", thirtyDayDate);
                    params.put("EndDate", currDate);
                }

                params.put("Status", "4");

                // The request body is sent encrypted in a single "data" field
                JSONObject jsonObject = new JSONObject(params);
                String data = CryptoUtils.encrypt(jsonObject.toString());
                HashMap<String, String> reqParams = new HashMap<>();
                reqParams.put("data", data);

                // Request code 1001 is the only one onResponse acts on; the dialog shows the
                // loading text while the token and the request run.
                sendRequest(reqParams, 1001, urlPath, true, getResources().getString(R.string.loading));

            } else {
                // Without a network no dialog has been opened yet, so only the toast is shown.
                Toast.makeText(com.valsario.Classes.ValsaRioApplication.getInstance(), com.valsario.Classes.ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }


    @Override
    public void onResponse(String jsonString, int requestCode) {
        // Any other request code is ignored.
        if(requestCode == 1001) {

            try {
                List<DayGroup> dayGroupList = new ArrayList<>();
                // An empty body shows the empty state and leaves the total and date text
                // untouched.
                if (jsonString.length() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    dayGroupList.clear();

                    try {
                        // The body is JSON whose data field holds encrypted JSON. After decryption
                        // the root must carry rides, daterange and totalcost, or the catch below
                        // shows the empty state.
                        JSONObject jsonObject1 = new JSONObject(jsonString);
                        String decrypted = CryptoUtils.decrypt(jsonObject1.getString("data"));
                        JSONObject rootObj = new JSONObject(decrypted);
                        rootObj.keys();
                        JSONObject rideObj = rootObj.getJSONObject("rides");
                        String date=rootObj.getString("daterange");
                        String total=rootObj.getString("totalcost");
                        dateText.setText(date);
                        // The total is shown as the server sent it, after the head_chf label text
                        // and a space.
                        totalText.setText(getActivity().getResources().getString(R.string.head_chf)+" "+total);


                        // Each key of rides names one day group, whose value has Date, Total and a
                        // Rides array. Groups are added in the order the keys iterate.
                        Iterator<String> dates = rideObj.keys();
                        while (dates.hasNext()) {
                            ArrayList<EarningEntry> earningEntryList= new ArrayList<>();
                            earningEntryList.clear();
                            String dateKey = dates.next();
                            JSONObject inner= rideObj.getJSONObject(dateKey);
                            String day=inner.getString("Date");
                            String total1=inner.getString("Total");
                            JSONArray rides=inner.getJSONArray("Rides");

                            for(int i=0;i<rides.length();i++){
                                JSONObject eachOne=rides.getJSONObject(i);
                                // get().toString() accepts numbers and strings alike. A ride
                                // missing any of these three keys throws, and the whole response
                                // falls to the empty state.
                                String price=eachOne.get("FinalPrice").toString();
                                String createDate=eachOne.get("BookingDateTime").toString();
                                String type=eachOne.get("PaymentType").toString();


                                // BookingDateTime is split on whitespace. The first part is shown
                                // unchanged as the date, and the second is read as HH:mm:ss, so
                                // "14:05:00" becomes "02:05 PM" with the 12-hour setting and
                                // "14:05" otherwise.
                                String[] dateTime = createDate.split("\\s+");
                                String dateToShow = dateTime[0].trim();
                                SimpleDateFormat givenDateFormat = new SimpleDateFormat("HH:mm:ss");
                                String timeText = "";
                                if (!timeFormatPref.equalsIgnoreCase("")) {
                                    if (timeFormatPref.equalsIgnoreCase("12")) {
                                        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                    } else {
                                        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
                                    }
                                } else {
                                    timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
                                }

                                // A missing or unreadable time part, including a value with no
                                // whitespace, is caught here; the time is left empty and the ride
                                // is still listed.
                                try {
                                    Date dateObj = givenDateFormat.parse(dateTime[1].trim());
                                    timeText = timeFormat.format(dateObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                decimalFormat.setRoundingMode(RoundingMode.UP);
                                earningEntryList.add(new EarningEntry(dateToShow,timeText,type,price,false,"0.00"));

                            }
                            // The day group keeps the server's Date and Total text, with its rides
                            // in server order.
                            dayGroupList.add(new DayGroup(day,""+total1,earningEntryList));

                            // The adapter and layout manager are recreated after every group, so
                            // the list finally shown holds all parsed groups. If rides has no
                            // keys, nothing here runs: the previous list stays and the empty view
                            // stays hidden.
                            if (dayGroupList.size() != 0) {
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                overallLayout.setVisibility(View.VISIBLE);
                                adapter = new EarningsDateAdapter(getActivity(), dayGroupList);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(true);
                            }else{
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                overallLayout.setVisibility(View.GONE);

                            }
                        }
                    }catch (Exception e){
                        // Any parsing failure shows the empty state, but a total and date range
                        // already written above stay on screen.
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        overallLayout.setVisibility(View.GONE);

                        e.printStackTrace();
                    }

                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    overallLayout.setVisibility(View.GONE);
                }
            } catch(Exception ignored){
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab loads its range, then marks itself with grey_border and the other two with
        // whiteborder. The highlight changes even when fetchSales finds no network.
        switch (view.getId()){
            case R.id.tvToday:{
                fetchSales("Today");
                todayText.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_border));
                weeklyText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));
                monthlyText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));

            }break;
            case R.id.tvWeekly:{
                fetchSales("Week");
                todayText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));
                weeklyText.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_border));
                monthlyText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));

            }break;
            case R.id.tvMonthly:{
                fetchSales("Month");

                todayText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));
                weeklyText.setBackground(getActivity().getResources().getDrawable(R.drawable.whiteborder));
                monthlyText.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_border));

            }break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs is set whether or not arguments exist, because sendRequest and SalesRequest read
        // it.
        prefs = getActivity().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        if (getArguments() != null) {
            getArguments().getString("EarningType");
            prefs = getActivity().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
            myPrefs = com.valsario.Classes.ValsaRioApplication.getInstance().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            myPrefs.edit();

            // A non-empty DRIVER_ID argument is used first; otherwise the stored DRIVER_ID is
            // decrypted. With no arguments at all, driverId stays null and setUserVisibleHint
            // never fetches.
            if (getArguments().getString("DRIVER_ID") != null && !getArguments().getString("DRIVER_ID").equals(""))
                driverId = getArguments().getString("DRIVER_ID");
            else
                driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));

            // SalesRequest sends this static value as its Application header.
            AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
            // Read only when arguments exist; otherwise ride times use the 24-hour default.
            timeFormatPref = prefs.getString("time_format", "");

        }
    }

    /**
     * If inflating or looking up a view throws, null is returned and some view fields may stay
     * unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.activity_total_sales__fragment, container, false);
            todayText=(TextView)rootView.findViewById(R.id.tvToday);
            weeklyText=(TextView)rootView.findViewById(R.id.tvWeekly);
            monthlyText=(TextView)rootView.findViewById(R.id.tvMonthly);
            recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerView);
            overallLayout=(LinearLayout)rootView.findViewById(R.id.LL_overalltot);
            emptyLayout=(RelativeLayout)rootView.findViewById(R.id.emptytext);
            totalText=(TextView)rootView.findViewById(R.id.tvTotamount);
            dateText=(TextView)rootView.findViewById(R.id.tvDate);

            todayText.setOnClickListener(this);
            weeklyText.setOnClickListener(this);
            monthlyText.setOnClickListener(this);

            return rootView;
        } catch (Exception e) {
        }
        return null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each time the fragment becomes visible it reloads Today without changing the tab highlight,
     * provided onCreate has already set driverId.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && driverId != null) {
            fetchSales("Today");
        }
    }


}
