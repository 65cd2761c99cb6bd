package com.valsario.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers the screens share: message dialogs, the device id and the Application header value,
 * the request language and time formats.
 */
public class AppHelper {

    /** Shows a message, which may hold HTML, with an OK button. */
    public static void showHtmlMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows a titled message with an OK button (driver notes, cancellations, failed payments). */
    public static void showDriverNotesDialog(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells the rider that a driver took the booking, with the final price when there is one. */
    public static void showBookingConfirmedDialog(Activity activity, String message, String bookingType,
                                                  String finalPrice, String guestId) {
        String text = message == null ? "" : message;
        if (finalPrice != null && !finalPrice.equals("")) {
            text = text + "<br>" + finalPrice;
        }
        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Registers a receiver of the app's own broadcasts; from Android 13 on, other apps can't reach it. */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The device's Android id, sent as "deviceID"; "" when the device has none. */
    public static String readAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The "Application" header value: platform, OS version, device model and the user id
     * ("" before login), e.g. "android;15;Pixel;42".
     */
    public static String buildDeviceInfoParams(String userId) {
        return "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + (userId == null ? "" : userId);
    }

    /** Sets the request language from the device locale: "de" for German, "en" for all others. */
    public static void setLanguageFromLocale() {
        AppConstants.language = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";
    }

    /**
     * The time of day of a "date HH:mm:ss" text in 12-hour form, e.g. "2024-05-01 14:30:00" gives
     * "2:30 PM". A time that does not parse is returned as it stands.
     */
    public static String formatTimeOfDay(String dateTime) {
        String time = dateTime.substring(dateTime.indexOf(' ') + 1).trim();
        try {
            return new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                    .format(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Milliseconds since the epoch, as text, of a local "d-M-yyyy, h:mm:ss a" time
     * (e.g. "5-3-2024, 2:07:09 PM"); "" when it does not parse.
     */
    public static String parseToMillisString(String dateTime) {
        try {
            return String.valueOf(new SimpleDateFormat("d-M-yyyy, h:mm:ss a").parse(dateTime).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    /** The id of the device's time zone, e.g. "Europe/Berlin". */
    public static String getUserTimeZone(Activity activity) {
        return TimeZone.getDefault().getID();
    }
}
