/*
 * Holds one pre-booking of the driver's list as the strings the list reply gives, with the reply's
 * JSON object beside them. The getters hand back the stored values unchanged: dates, distances,
 * coordinates and flags stay text, and any parsing or comparison happens in the code that reads
 * them.
 */
package com.valsario.models;

import org.json.JSONObject;

/**
 * A pre-booking in the driver's list. The constructor takes every field of the list reply, in the
 * reply's order, then the whole JSON object and the three action flags (actionbtns).
 */
public class PreBookItem {
    private final String bookingId;
    private final String bookingDateTime;
    private final String driverId;
    private final String pickupLocation;
    private final String dropLocation;
    private final String dropLatitude;
    private final String dropLongitude;
    private final String totalKm;
    private final String paymentType;
    /**
     * The reference that was passed in, not a copy, so later changes to that JSON object show
     * through getJson.
     */
    private final JSONObject json;
    /**
     * Kept as text, so callers compare it with the string "true" rather than read a boolean.
     */
    private final String startTrip;

    /**
     * Apart from json, every parameter is a String, so two arguments swapped by position still
     * compile and land in the wrong field; the call must follow the reply's field order exactly.
     * Note that bookingId is the second parameter, after id.
     */
    public PreBookItem(String id, String bookingId, String bookingFrom, String bookingType, String timeZone,
                       String paymentStatus, String paidStatus, String discountAmount,
                       String bookingDateTime, String bookingDateTimeFormat, String pickupTime,
                       String dropTime, String paymentDateTime, String carTypeId, String canRefund,
                       String carId, String brand, String model, String carType, String riderId,
                       String riderName, String riderPhoneNo, String stripeCustomerId, String isGuest,
                       String driverId, String driverName, String driverPhoneNo, String pickupDateTime,
                       String pickupLocation, String pickupLatitude, String pickupLongitude,
                       String dropLatitude, String dropLongitude, String totalKm, String totalTime,
                       String dropLocation, String cancellationCharge, String finalPrice,
                       String totalRidePrice, String tax, String paymentType, String payment,
                       String driverProfilePic, String rideType, String rideStatus, String rideStatusName,
                       String assignedBy, String assignedByName, String cancelledDateTime, String tipAmount,
                       String waitingTime, String extraKm, String cancelAmount, String cancelledBy,
                       String cancelledByName, String byCash, String stripeChargeId, String rentalPlanId,
                       String planBasePrice, String planIntervalPrice, String planKmPrice, String planVat,
                       JSONObject json, String acceptReject, String cancel, String startTrip) {
        this.bookingId = bookingId;
        // Stored as given; getDateTime returns this text without parsing it.
        this.bookingDateTime = bookingDateTime;
        this.driverId = driverId;
        this.pickupLocation = pickupLocation;
        this.dropLocation = dropLocation;
        // The drop coordinates stay as strings; callers parse them before building a map position.
        this.dropLatitude = dropLatitude;
        this.dropLongitude = dropLongitude;
        // The distance as the reply gives it, so any unit text or rounding is whatever the server
        // sent.
        this.totalKm = totalKm;
        this.paymentType = paymentType;
        this.json = json;
        this.startTrip = startTrip;
    }

    public String getBookingId() {
        return bookingId;
    }

    /** The booking time, "yyyy-MM-dd HH:mm:ss". */
    public String getDateTime() {
        return bookingDateTime;
    }

    public String getDriverId() {
        return driverId;
    }

    /** The pickup address. */
    public String getRideLocation() {
        return pickupLocation;
    }

    /** The drop address. */
    public String getEndAddress() {
        return dropLocation;
    }

    public String getDropLatitude() {
        return dropLatitude;
    }

    public String getDropLongitude() {
        return dropLongitude;
    }

    /** The distance in km. */
    public String getDistance() {
        return totalKm;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /** The booking's JSON object from the list reply. */
    public JSONObject getJson() {
        return json;
    }

    /** actionbtns.starttrip: "true" when the driver may start the ride now. */
    public String getPrebookEnabled() {
        return startTrip;
    }
}
