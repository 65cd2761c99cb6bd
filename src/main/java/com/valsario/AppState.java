package com.valsario;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.List;

/** Who uses the app (a logged-in rider or driver) and whether it is in the foreground. */
public class AppState {

    /**
     * True when the stored login is of the given mode: AppConstants.riderType when the stored
     * RIDER_ID decrypts to an id, AppConstants.driverType when the stored DRIVER_ID does.
     */
    public static boolean isMode(Context context, String mode) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        if (mode.equals(AppConstants.riderType)) {
            return !CryptoUtils.decrypt(prefs.getString("RIDER_ID", "")).equals("");
        }
        if (mode.equals(AppConstants.driverType)) {
            return !CryptoUtils.decrypt(prefs.getString("DRIVER_ID", "")).equals("");
        }
        return false;
    }

    /** True while the app's process is in the foreground. */
    public static boolean isActive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
