/*
 * Two static connectivity checks. isNetworkConnected reports whether any network the system lists
 * is in the CONNECTED state. hasInternetCapability reports whether the active network has been
 * validated for internet access.
 */
package com.valsario;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context applicationContext) {
        ConnectivityManager conMgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {

            // The scan returns on the first CONNECTED entry. A null manager or a null array yields
            // false.
            NetworkInfo[] networkInfo = conMgr.getAllNetworkInfo();
            if (networkInfo != null)
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    public static boolean hasInternetCapability(Context context) {
        boolean result = false;
        try {
            // On API 21–22 networkCapabilities stays null, so the result is false there, as it is
            // below 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities networkCapabilities = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                }
                // NET_CAPABILITY_VALIDATED is set only after the system has confirmed that the
                // network actually reaches the internet.
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
