package com.valsario.models;

import org.json.JSONObject;

/** One booking or ride in the rider's and driver's booking lists. */
public class RideItem {
    private final String dateTime;
    private final String fromAddress;
    private final String toAddress;
    private final String amount;
    private final String rideId;
    private final String riderId;
    private final String rideType;
    private final String status;
    private final String cancelAmount;
    private final JSONObject details;

    public RideItem(String bookingId, String fromAddress, String toAddress, String dateTime, String amount,
                    String totalKm, String totalTime, String carTypeId, String rideId, String pickupLatLng,
                    String dropLatLng, String riderId, String rideStatusName, String status, String cancelAmount,
                    String paymentStatus) {
        this(bookingId, fromAddress, toAddress, dateTime, amount, totalKm, totalTime, carTypeId, rideId,
                pickupLatLng, dropLatLng, riderId, rideStatusName, status, cancelAmount, paymentStatus, null);
    }

    /** As above, with the booking's whole JSON object from the list reply. */
    public RideItem(String bookingId, String fromAddress, String toAddress, String dateTime, String amount,
                    String totalKm, String totalTime, String carTypeId, String rideId, String pickupLatLng,
                    String dropLatLng, String riderId, String rideStatusName, String status, String cancelAmount,
                    String paymentStatus, JSONObject details) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.dateTime = dateTime;
        this.amount = amount;
        this.rideId = rideId;
        this.riderId = riderId;
        this.rideType = rideStatusName;
        this.status = status;
        this.cancelAmount = cancelAmount;
        this.details = details;
    }

    /** The date and time as the list shows them. */
    public String getDateTime() {
        return dateTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    /** The final price. */
    public String getAmount() {
        return amount;
    }

    /** The ride's status text (RideStatusName) the row shows. */
    public String getRideType() {
        return rideType;
    }

    /** The ride status code, "1" to "6". */
    public String getStatus() {
        return status;
    }

    public String getCancelAmount() {
        return cancelAmount;
    }

    public String getRideId() {
        return rideId;
    }

    public String getRiderId() {
        return riderId;
    }

    /** The booking's JSON object, or null. */
    public JSONObject getDetails() {
        return details;
    }
}
