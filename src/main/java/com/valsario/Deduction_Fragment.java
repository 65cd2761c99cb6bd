/*
 * Shows three deduction figures for a driver. onCreate takes driverId from the arguments or
 * decrypts it from preferences. onResume and setUserVisibleHint then call loadDeductions, which
 * encrypts {"DriverId": ...} into one "data" form field and hands it to sendRequest with code
 * 1001. sendRequest shows the shared progress dialog and starts the token step with a
 * DeductionRequestHandler. The reply returns to onResponse, which decrypts "data" and fills the
 * company owner, self-employed and employee views.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Deduction_Fragment extends Fragment implements ResponseListener {
    RecyclerView recyclerView;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * DeductionRequestHandler.onToken sets this to the fragment, and DeductionResponseListener
     * calls it.
     */
    ResponseListener listener;
    /**
     * While driverId is null, no load starts. DeductionRequest sends userId as a header.
     */
    String driverId, userId;
    TextView companyOwnerText, selfEmployedText, employeeText;

    /**
     * Any exception thrown while showing the dialog or starting the token task is swallowed here
     * without a toast.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String url,
                              boolean showProgress, String progressMessage) {
        try {
            if (showProgress) {
                // One dialog serves every load, so a second load while one runs can't orphan it.
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(false);
                showProgress();
            }
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                DeductionRequestHandler handler = new DeductionRequestHandler(this, url, showProgress, requestCode, params);
                TokenGenerationActivity tokenTask = new TokenGenerationActivity(handler);
                // The token task receives the driver auth token from preferences, and its
                // callbacks arrive on the handler.
                tokenTask.executeTokenTask(prefs.getString("authTokenDriver", ""));
            } else {
                // When offline, the dialog is closed before the short connectivity toast appears.
                if (showProgress) {
                    hideProgress();
                }
                Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    private void loadDeductions() {
        try {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                String url = AppConstants.deductionsUrl;
                String deviceID = AppHelper.readAndroidId(getActivity());
                HashMap<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("DriverId", driverId);
                JSONObject jsonBody = new JSONObject(jsonParams);
                // For example, driverId "42" gives the body {"DriverId":"42"}, which is sent
                // encrypted as the "data" parameter.
                String encryptedBody = CryptoUtils.encrypt(jsonBody.toString());
                HashMap<String, String> params = new HashMap<>();
                params.put("data", encryptedBody);
                // onResponse recognises this reply by code 1001. The true flag makes sendRequest
                // show the dialog with the loading text.
                sendRequest(params, 1001, url, true, getResources().getString(R.string.loading));
            } else {
                Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no dialog was ever created, the NullPointerException is caught, so calling this early
     * does nothing.
     */
    final void hideProgress() {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * This is reached only from sendRequest, after the dialog has been created.
     */
    private void showProgress() {
        try {
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Codes other than 1001 are ignored.
        if (requestCode == 1001) {
            try {
                String encryptedData = new JSONObject(response).getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedData);
                JSONObject json = new JSONObject(decryptedResponse);
                // A missing key throws JSONException, which is logged and stops the remaining
                // updates. For example, without "employee" the first two views are set and the
                // employee view keeps its old text.
                JSONObject companyOwner = json.getJSONObject("company_owner");
                String co = companyOwner.getString("deductions");
                companyOwnerText.setText(co);
                JSONObject selfEmployed = json.getJSONObject("self-employed");
                String self_employed = selfEmployed.getString("deductions");
                selfEmployedText.setText(self_employed);
                JSONObject employee = json.getJSONObject("employee");
                String emp = employee.getString("deductions");
                // Only the employee figure gets the approx string and a space in front of it.
                employeeText.setText(employeeText.getContext().getString(R.string.approx) + " " + emp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        if (getArguments() != null) {
            // A non-empty DRIVER_ID argument is used directly, and null or "" falls back to the
            // encrypted preference. With no arguments at all, driverId stays null.
            if (getArguments().getString("DRIVER_ID") != null && !getArguments().getString("DRIVER_ID").equals("")) {
                driverId = getArguments().getString("DRIVER_ID");
            } else {
                driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
            }
            // This overwrites the shared value that every request sends as its "Application"
            // header, so it must run before any load.
            AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(driverId);
            getArguments().getString("EarningType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.activity_deduction__fragment, container, false);
            recyclerView = view.findViewById(R.id.recycler_view);
            companyOwnerText = view.findViewById(R.id.tv_companyowner);
            selfEmployedText = view.findViewById(R.id.tv_selfemployeed);
            employeeText = view.findViewById(R.id.tv_employee);
            return view;
        } catch (Exception e) {
            // If inflating fails, the fragment gets no view and the text fields stay null.
            return null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Resuming and becoming visible can each start a load, so the endpoint may be called
        // twice. Because there is one shared dialog, only one is shown.
        if (driverId != null) {
            loadDeductions();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (driverId != null) {
                loadDeductions();
            }
        }
    }
}
