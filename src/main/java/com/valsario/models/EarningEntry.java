/*
 * Mutable holder for one earnings row: six public fields, filled by the constructor in the same
 * order as its arguments, with no check or conversion of the text values.
 */
package com.valsario.models;

/** One ride in the driver's earnings list. */
public class EarningEntry {
    public String date;
    public String time;
    /** "1" cash, otherwise card. */
    public String paymentType;
    public String amount;
    /**
     * When true, refundAmount holds the refunded part of the ride.
     */
    public boolean refunded;
    public String refundAmount;

    public EarningEntry(String date, String time, String paymentType, String amount, boolean refunded,
                        String refundAmount) {
        this.date = date;
        this.time = time;
        this.paymentType = paymentType;
        this.amount = amount;
        this.refunded = refunded;
        this.refundAmount = refundAmount;
    }
}
