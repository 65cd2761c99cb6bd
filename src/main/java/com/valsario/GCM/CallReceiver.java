/*
 * Turns a push-message broadcast into an activity launch. onReceive reads the MESSAGE extra and
 * picks a branch by a case-insensitive match. That branch copies the fields its screen needs into
 * a new Intent, which is started once at the end. Many branches first clear the shown notification
 * through cancelNotification, which relies on the context and NotificationManager that onReceive
 * stores in fields. Branches also read and write static state in AppConstants, chiefly
 * notificationFlag, which can suppress one launch, and driverArrived. Some messages only change
 * state or open nothing, and any exception ends the call with nothing started.
 */
package com.valsario.GCM;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;

import com.valsario.CheckoutPaymentActivity;
import com.valsario.Classes.AppConstants;
import com.valsario.DiscountActivity;
import com.valsario.DriverLoggedin;
import com.valsario.DriverMapActivity;
import com.valsario.DriverMyRideFragmentActivity;
import com.valsario.DriverPreBookingActivity;
import com.valsario.Driverlive.R;
import com.valsario.MainActivity;
import com.valsario.NewOrderDetailActivity;
import com.valsario.NewRatingRideActivity;
import com.valsario.RideStatusActivity;

/*
 * Opens the screen that matches the received notification message
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Opened anew in each onReceive; the ride-finish branch reads and blanks GUEST_ID and RIDER_ID
     * here and reads the saved Ratingride and Ratingamount values.
     */
    SharedPreferences prefs;
    private NotificationManager notificationManager = null;
    /**
     * Kept in a field so cancelNotification, which takes no arguments, can reach the system
     * services.
     */
    Context context;
    /**
     * Set by each branch that handles a notification id, before cancelNotification reads it; the
     * text must parse as an int for the cancel by id to run.
     */
    String notificationId;

    /**
     * Removes the shown notification for the current notificationId and needs onReceive to have
     * set context and notificationManager first. The id is parsed as an int, so a null or
     * non-numeric id throws before cancel and cancelAll, and the empty catch skips both.
     */
    public void cancelNotification() {
        try {
            // Notification channels exist only from API 26, so the channel named by the id text is
            // deleted only there.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager notisficationManager = context.getSystemService(NotificationManager.class);
                notisficationManager.deleteNotificationChannel(String.valueOf(CallReceiver.this.notificationId));

            }
            notificationManager.cancel(Integer.parseInt(CallReceiver.this.notificationId));
            // cancelAll also clears every other notification this app shows, not just the one with
            // this id.
            notificationManager.cancelAll();
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stored before anything else so cancelNotification can use it from any branch.
        this.context = context;
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
            // Reads the login flag stored under a string-resource key, false when it was never
            // written.
            boolean state = prefs.getBoolean(context.getResources().getString(R.string.check_login), false);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean foreground = false;
            // isInteractive exists from API 20; older releases only offer isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                foreground = pm.isInteractive();
            } else {
                foreground = pm.isScreenOn();
            }
            // Stays null for messages that open nothing, for suppressed launches and for unknown
            // or missing MESSAGE values; only a non-null value is started at the end.
            Intent i = null;

            // Branches match this extra ignoring case, so "NEW_RIDE_NOTIFICATION" picks the same
            // branch as the lower-case form; a null MESSAGE matches none.
            String MESSAGE = intent.getStringExtra("MESSAGE");
            if (MESSAGE != null && MESSAGE.equalsIgnoreCase("new_ride_notification")) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");

                cancelNotification();

                // A notificationFlag value of 1 suppresses one launch. The else branch resets
                // it to 0, so the next message of this kind opens its screen.
                if (AppConstants.notificationFlag != 1) {
                    // Stops the listener service's shared timer before the new order screen opens;
                    // skipped when that timer is null.
                    if (MyGcmListenerService.timer != null)
                        MyGcmListenerService.timer.cancel();

                    Intent goToNotificationIntent = new Intent(context, NewOrderDetailActivity.class);
                    goToNotificationIntent.putExtra("RIDEID",intent.getStringExtra("RIDEID"));
                    goToNotificationIntent.putExtra("PICKUPDATE", intent.getStringExtra("PICKUPDATE"));
                    goToNotificationIntent.putExtra("TOTALKM", intent.getStringExtra("TOTALKM"));
                    goToNotificationIntent.putExtra("PICKUPLOCATION", intent.getStringExtra("PICKUPLOCATION"));
                    goToNotificationIntent.putExtra("TOTALTIME", intent.getStringExtra("TOTALTIME"));
                    goToNotificationIntent.putExtra("DROPUPLOCATION", intent.getStringExtra("DROPUPLOCATION"));
                    goToNotificationIntent.putExtra("CARTYPE", intent.getStringExtra("CARTYPE"));
                    goToNotificationIntent.putExtra("NOTIFICATIONTIME", intent.getStringExtra("NOTIFICATIONTIME"));
                    goToNotificationIntent.putExtra("ORDERTYPE", intent.getStringExtra("ORDERTYPE"));
                    // A missing id is sent as "0", so the target always gets a value.
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", notificationId != null ? notificationId : "0");
                    goToNotificationIntent.putExtra("PICKUPLATITUDE", intent.getStringExtra("PICKUPLATITUDE"));
                    goToNotificationIntent.putExtra("PICKUPLONGITUDE", intent.getStringExtra("PICKUPLONGITUDE"));
                    goToNotificationIntent.putExtra("carTypeId", intent.getStringExtra("carTypeId"));
                    i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;
                }

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("discount_notification")) {
                // Discount messages always open their screen; notificationFlag is neither checked
                // nor reset here.
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                cancelNotification();
                Intent goToNotificationIntent = new Intent(context, DiscountActivity.class);
                // The key is copied as spelled, DISCOUNT_AMMOUNT, so the target must read that
                // same key.
                goToNotificationIntent.putExtra("DISCOUNT_AMMOUNT", intent.getStringExtra("DISCOUNT_AMMOUNT"));
                goToNotificationIntent.putExtra("DISCOUNT_LABEL", intent.getStringExtra("DISCOUNT_LABEL"));
                goToNotificationIntent.putExtra("DISCOUNT_START_DATE", intent.getStringExtra("DISCOUNT_START_DATE"));
                goToNotificationIntent.putExtra("DISCOUNT_END_DATE", intent.getStringExtra("DISCOUNT_END_DATE"));
                i =goToNotificationIntent;

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_on_the_way_notification")) {
                // no screen is opened for this message
            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("rider_did_not_show_up_notification")) {
                // The text to show comes from the ALERT extra and is forwarded under the key
                // MESSAGE; the next two branches use the same mapping.
                Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                goToNotificationIntent.putExtra("FROM","notification");
                goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                i =goToNotificationIntent;
            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("car_category_not_available_notification")) {
                Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                goToNotificationIntent.putExtra("FROM","notification");
                goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                 i =goToNotificationIntent;
            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_cancel_ride_notification")) {
                Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                goToNotificationIntent.putExtra("FROM","notification");
                goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                i =goToNotificationIntent;

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("charge_notificationFailed")) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                // FROM carries the message kind itself rather than "notification", which sets this
                // launch apart from the plain alert branches.
                goToNotificationIntent.putExtra("FROM","charge_notificationFailed");
                goToNotificationIntent.putExtra("TOTAL_AMOUNT", intent.getStringExtra("TOTAL_AMOUNT"));
                goToNotificationIntent.putExtra("StripeMessage", intent.getStringExtra("StripeMessage"));
                i =goToNotificationIntent;

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("rider_cancel_ride_notification")) {
                // Rider cancellations open the driver screen with an empty TAG, whereas
                // driver_offline and preassign_change_driver pass their own tags.
                Intent goToNotificationIntent = new Intent(context, DriverLoggedin.class);
                goToNotificationIntent.putExtra("FROM","notification");
                goToNotificationIntent.putExtra("TAG","");
                goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                i =goToNotificationIntent;

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("secure_payment")) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                // Always opens, without checking notificationFlag; requesturl is forwarded as
                // received.
                Intent goToNotificationIntent = new Intent(context, CheckoutPaymentActivity.class);
                goToNotificationIntent.putExtra("requesturl", intent.getStringExtra("requesturl"));
                goToNotificationIntent.putExtra("from","notification");
                // String concatenation sends a null id as the text "null", whereas the new ride
                // branch falls back to "0".
                goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                i =goToNotificationIntent;
            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_accept_ride_notification")) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                // The notification is cleared even when notificationFlag suppresses the launch
                // below.
                cancelNotification();
                if (AppConstants.notificationFlag != 1) {

                    Intent goToNotificationIntent = new Intent(context, DriverMapActivity.class);
                    goToNotificationIntent.putExtra("FROM", "notification");
                    // The source key is MESSAGES, plural, while the target key is MESSAGE.
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("MESSAGES"));
                    goToNotificationIntent.putExtra("DRIVER_ID", intent.getStringExtra("DRIVER_ID"));
                    goToNotificationIntent.putExtra("RIDE_ID", intent.getStringExtra("RIDE_ID"));
                    goToNotificationIntent.putExtra("DRIVER_NAME", intent.getStringExtra("DRIVER_NAME"));
                    goToNotificationIntent.putExtra("CAR_TYPE", intent.getStringExtra("CAR_TYPE"));
                    goToNotificationIntent.putExtra("PLATE_NO", intent.getStringExtra("PLATE_NO"));
                    goToNotificationIntent.putExtra("PICK_LAT_LONG", intent.getStringExtra("PICK_LAT_LONG"));
                    goToNotificationIntent.putExtra("PAYMENT_TYPE", intent.getStringExtra("PAYMENT_TYPE"));
                    goToNotificationIntent.putExtra("FINAL_PRICE", intent.getStringExtra("FINAL_PRICE"));
                    goToNotificationIntent.putExtra("BookingType", intent.getStringExtra("BookingType"));

                    // The ticket number (GUEST_ID of the tap) is forwarded as GUEST_ID, with ""
                    // when absent, so the target never gets null.
                    String guestId = intent.getStringExtra("GUEST_ID");
                    if (guestId != null) {
                        goToNotificationIntent.putExtra("GUEST_ID", guestId);
                    } else {
                        goToNotificationIntent.putExtra("GUEST_ID", "");
                    }
                    i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;
                }


            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("ride_finish_notification")) {
                // Cleared here and set to true only by the driver_arrived branch; the change holds
                // even when the launch below is suppressed.
                AppConstants.driverArrived=false;
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                cancelNotification();


                if (AppConstants.notificationFlag != 1) {
                    // A non-empty GUEST_ID in preferences picks the guest path. Both guest keys
                    // are blanked with a synchronous commit, so they are gone before MainActivity
                    // starts, and the rating and payment screens are skipped.
                    String link = prefs.getString("GUEST_ID", "");
                    if (!link.isEmpty()) {
                        SharedPreferences.Editor edi = prefs.edit();
                        edi.putString("GUEST_ID", "");
                        edi.putString("RIDER_ID", "");
                        edi.commit();
                        Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                        goToNotificationIntent.putExtra("FROM", "notification");
                        goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                        i =goToNotificationIntent;
                    }
                    else {
                        // Case-sensitive match: "cash" opens the rating screen with ride data from
                        // the message, while "Cash" or any other value takes the MainActivity
                        // path.
                        if (AppConstants.paymentType.equals("cash")) {
                            Intent goToNotificationIntent = new Intent(context, NewRatingRideActivity.class);
                            goToNotificationIntent.putExtra("FROM","notification");
                            goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                            goToNotificationIntent.putExtra("DRIVERID", intent.getStringExtra("DRIVERID"));
                            goToNotificationIntent.putExtra("RIDE_ID", intent.getStringExtra("RIDE_ID"));
                            goToNotificationIntent.putExtra("TOTAL_PRICE", intent.getStringExtra("TOTAL_PRICE"));
                            goToNotificationIntent.putExtra("total_pay", intent.getStringExtra("total_pay"));
                            i =goToNotificationIntent;
                        } else {
                            Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                            goToNotificationIntent.putExtra("FROM", "Mainpage");
                            // Ride id and amount come from preferences, not from this message,
                            // with "0" when they were never saved; total_pay is filled from the
                            // message's TOTAL_PRICE.
                            goToNotificationIntent.putExtra("Ride_id", prefs.getString("Ratingride", "0"));
                            goToNotificationIntent.putExtra("Ratingamount", prefs.getString("Ratingamount","0"));
                            goToNotificationIntent.putExtra("total_pay", intent.getStringExtra("TOTAL_PRICE"));
                            // StripeMessage is fixed text here rather than read from the message.
                            goToNotificationIntent.putExtra("StripeMessage", "Payment success");
                            i =goToNotificationIntent;
                        }
                    }
                } else {
                    AppConstants.notificationFlag = 0;
                }


            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_arrived_at_notification")) {
                // Only records the arrival for other code to read; no screen opens.
                AppConstants.driverArrived = true;
            }else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_reject_ride_notification")) {
                // An expired rejection opens nothing and sets notificationFlag to 0. When the
                // EXPIRED extra is absent, this call throws and the outer catch ends onReceive
                // with nothing started.
                if (intent.getStringExtra("EXPIRED").equalsIgnoreCase("Yes")) {
                    AppConstants.notificationFlag = 0;
                } else {
                    // Unlike the other branches, a flag of 1 here blocks the launch without
                    // resetting it to 0.
                    if (AppConstants.notificationFlag != 1) {
                        Intent goToNotificationIntent = new Intent(context, RideStatusActivity.class);
                        goToNotificationIntent.putExtra("FROM","notification");
                        // GUEST_ID is filled from the ticket_number extra, with "" when that extra
                        // is absent.
                        String guestId = intent.getStringExtra("ticket_number");
                        if (guestId != null) {
                            goToNotificationIntent.putExtra("GUEST_ID", guestId);
                        } else {
                            goToNotificationIntent.putExtra("GUEST_ID", "");
                        }
                         i =goToNotificationIntent;

                    }
                }

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_offline")) {
                if (AppConstants.notificationFlag != 1) {
                    Intent goToNotificationIntent = new Intent(context, DriverLoggedin.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    // The status_online_offline tag tells DriverLoggedin which case to handle; the
                    // alert text goes under MESSAGE.
                    goToNotificationIntent.putExtra("TAG","status_online_offline");
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                     i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;                }
            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("preassign_notification")) {
                // The id is cancelled here, and cancelNotification then repeats cancel and
                // cancelAll and, on API 26 and up, deletes the channel named by the id. The five
                // branches that follow use the same pattern.
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {

                }
                cancelNotification();

                if (AppConstants.notificationFlag != 1) {
                    Intent goToNotificationIntent = new Intent(context, DriverPreBookingActivity.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    // This forwards the message kind itself, as matched above, because it reads
                    // the MESSAGE extra rather than ALERT.
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("MESSAGE"));
                    goToNotificationIntent.putExtra("BookingID", intent.getStringExtra("BookingID"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                    i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;
                }


            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("preassigned_ride_start_notification")) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                cancelNotification();
                if (AppConstants.notificationFlag != 1){
                    // Opens DriverMyRideFragmentActivity with the same extras the preassign branch
                    // passes.
                    Intent goToNotificationIntent = new Intent(context, DriverMyRideFragmentActivity.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("MESSAGE"));
                    goToNotificationIntent.putExtra("BookingID", intent.getStringExtra("BookingID"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                    i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;
                }

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("driver_cancellation_preorder")) {

                notificationId = intent.getStringExtra("NOTIFICATION_ID");

                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                cancelNotification();

                if (AppConstants.notificationFlag != 1) {

                    Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                    // alert_type receives the message kind in the sender's case, such as
                    // driver_cancellation_preorder, so MainActivity can tell this alert apart; the
                    // text to show comes from ALERT. The next two branches do the same.
                    goToNotificationIntent.putExtra("alert_type", intent.getStringExtra("MESSAGE"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                     i =goToNotificationIntent;
                } else {
                    AppConstants.notificationFlag = 0;
                }


            }

            else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("preorder_driver_assigned")) {


                notificationId = intent.getStringExtra("NOTIFICATION_ID");

                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                cancelNotification();

                if (AppConstants.notificationFlag != 1) {

                    Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                    goToNotificationIntent.putExtra("alert_type", intent.getStringExtra("MESSAGE"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                     i=goToNotificationIntent;
                } else {

                    AppConstants.notificationFlag = 0;
                }


            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("rider_not_show_up")) {

                notificationId = intent.getStringExtra("NOTIFICATION_ID");

                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                cancelNotification();

                if (AppConstants.notificationFlag != 1) {

                    Intent goToNotificationIntent = new Intent(context, MainActivity.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                    goToNotificationIntent.putExtra("alert_type", intent.getStringExtra("MESSAGE"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                     i =goToNotificationIntent;
                } else {

                    AppConstants.notificationFlag = 0;
                }

            } else if (MESSAGE != null && MESSAGE.equalsIgnoreCase("preassign_change_driver")) {

                notificationId = intent.getStringExtra("NOTIFICATION_ID");

                try {
                    notificationManager.cancel(Integer.parseInt(notificationId));
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                cancelNotification();

                if (AppConstants.notificationFlag != 1) {

                    Intent goToNotificationIntent = new Intent(context, DriverLoggedin.class);
                    goToNotificationIntent.putExtra("FROM","notification");
                    goToNotificationIntent.putExtra("TAG","preassign_change_driver");
                    // The id goes out twice: Notifyid keeps a null id as null, while
                    // NOTIFICATION_ID turns it into the text "null".
                    goToNotificationIntent.putExtra("Notifyid",  notificationId);
                    goToNotificationIntent.putExtra("MESSAGE", intent.getStringExtra("ALERT"));
                    goToNotificationIntent.putExtra("NOTIFICATION_ID", "" + notificationId);
                     i =goToNotificationIntent;
                } else {

                    AppConstants.notificationFlag = 0;
                }

            }


            // Reached only when a branch built an Intent, so at most one activity starts per
            // broadcast.
            if (i != null) {
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the whole set, so CLEAR_TOP from the line above is dropped and
                // the task is cleared instead; NEW_TASK is required to start an activity from a
                // receiver's context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }

        } catch (Exception e) {
            // Any failure in parsing, reading extras or starting the activity is only logged. The
            // broadcast then completes with nothing launched, keeping whatever state the branch
            // changed up to that point.
            e.printStackTrace();
        }
    }


}
