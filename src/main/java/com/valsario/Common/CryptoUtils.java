package com.valsario.Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared crypto and small shared flags: the `data` field of requests and replies and the
 * ids kept in the preferences are encrypted with {@link AesCipher} under {@link #aesKey}.
 */
public class CryptoUtils {
    public static String aesKey = "valsario-rides-data-key";
    /** Key of the request signatures (HmacSHA256). */
    public static String hmacKey = "valsario-rides-sign-key";

    /** Put before the stored token in every "Authorization" header. */
    public static String authorizationPrefix = "Bearer ";
    /** Name of the extra header some requests add (its value is the request's unique id). */
    public static String uniqueIdHeader = "u_unique_id";
    /** Name of the signature header. */
    public static String signatureKey = "signature";

    /** The rider's display name, passed on as the "NAME" extra. */
    public static String userName = "";
    /** Which address the place search fills: "pick" for the pickup, otherwise the drop. */
    public static String searchType = "";
    public static String APPVIEW_MODE = "";
    public static String dropStatus = "";
    public static String dropDetail = "";
    public static String pickupToken = "";
    public static String dropToken = "";
    /** Place id of the address last picked, and which address changed. */
    public static String placeId = "";
    public static boolean pickupChanged;
    public static boolean dropChanged;
    /** "pretime" while a pre-booking is being placed. */
    public static String bookingTimeFlag = "";
    public static String preBookingStatus = "";
    /** The driver and booking a rider's screens are following. */
    public static String driverId = "";
    public static String bookingId = "";
    /** Ids the driver location sender may use instead of the stored ones. */
    public static String driverIdValue = "";
    public static String uniqueIdValue = "";
    public static String otherIdValue = "";
    public static String secondaryTokenValue = "";

    /** Encrypts a request body or a value to store; "" when it can't. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return AesCipher.encrypt(aesKey, plain);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /** Decrypts what {@link #encrypt} made; "" for an empty, foreign or damaged text. */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return AesCipher.decrypt(aesKey, text).trim();
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    /** A "loading" dialog that can't be cancelled; the caller shows and dismisses it. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }

    /** Keeps the pickup of the ride being followed, as "lat,lng". */
    public static void setPickupLocation(Context context, String latLng) {
        AppConstants.pickupLatLng = latLng;
    }

    /** Signature of a request body for a device: Base64(HmacSHA256(hmacKey, deviceId + json)). */
    public static String signPayloadForDevice(String deviceId, String json) {
        return sign(deviceId + json);
    }

    /** Signature of a request: Base64(HmacSHA256(hmacKey, url + json + token)). */
    public static String signPayload(String url, String json, String token) {
        return sign(url + json + token);
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
