/*
 * Runs a repeating background timer that, every 20 seconds, checks in shared preferences that a
 * driver is logged in, online and not on a ride. When those checks pass, it works out in hours and
 * minutes how long has passed since the stored online start time, using the current clock. Each
 * start command replaces the timer and destroying the service cancels it, so an instance has at
 * most one live schedule. API 26 and later use java.time parsing; older devices use
 * SimpleDateFormat millisecond arithmetic.
 */
package com.valsario.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CalculateKmService extends Service {

    Timer timer;

    public CalculateKmService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // A cancelled Timer can't take new tasks, so a fresh one is made; cancelling first
            // stops repeated start commands from stacking several 20-second schedules.
            if (timer != null) {
                timer.cancel();
                timer = new Timer();
            } else {
                timer = new Timer();
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Any exception is swallowed here because an uncaught exception in a TimerTask
                    // ends the Timer thread and every later run.
                    try {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
                        String onlineTime = prefs.getString("driveronlinetime", "");
                        String car_id = prefs.getString("CarTypeId", "");
                        String will_drop_station = CryptoUtils.decrypt(prefs.getString("availability", ""));
                        String currentRide = prefs.getString("currentRide", "");
                        String driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
                        // Goes on only when the online time isn't "0", the decrypted driver id is
                        // non-empty and currentRide isn't "1". A missing online time reads as "",
                        // which passes the first test but then fails to parse and is caught.
                        if(!onlineTime.equals("0") && onlineTime != null && (driverId!= null && driverId.length() != 0) && !currentRide.equals("1")) {
                            DateTimeFormatter dtf = null;
                            if (Build.VERSION.SDK_INT >= 26) {
                                dtf = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault());
                            }
                            Calendar calendar = Calendar.getInstance(); // creates calendar
                            Date time = calendar.getTime(); // returns a java.util.Date instance with the current time
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
                            String onlineEndTime = simpleDateFormat.format(time);
                            if (Build.VERSION.SDK_INT >= 26) {
                                // API level 26 and above
                                LocalTime startTime = LocalTime.parse(onlineTime, dtf);
                                LocalTime endTime = LocalTime.parse(onlineEndTime, dtf);
                                // Start "09:15 AM" and end "11:40 AM" give 2 h 25 min, so toHours
                                // is 2 and the remainder is 25, formatted "02:25". Across
                                // midnight, such as "11:30 PM" to "12:10 AM", the duration is
                                // negative: -23 and -20.
                                Duration d = Duration.between(startTime, endTime);
                                long toHours = d.toHours();
                                long toMinutes = d.minusHours(toHours).toMinutes();
                                String.format("%02d:%02d", toHours, toMinutes);
                            } else {
                                try {
                                    // API level 25 and below
                                    Date date1 = simpleDateFormat.parse(onlineTime);
                                    Date date2 = simpleDateFormat.parse(onlineEndTime);
                                    // Both parsed times fall on the same base date, so this is a
                                    // time-of-day gap; 2 h 25 min gives 8,700,000 ms, or 8700
                                    // seconds, 145 minutes and 2 hours, each a separate total.
                                    long difference = date2.getTime() - date1.getTime();
                                    long seconds = difference / 1000;
                                    long minutes = difference / (60 * 1000);
                                    long hours = difference / (60 * 60 * 1000);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } catch (Exception e) {

                    }
                }
            };
            timer.schedule(timerTask, 0, 20000); // runs immediately, then every 20 seconds
        } catch (Exception e) {

        }
        // START_STICKY has the system recreate the service after killing it, possibly with a null
        // intent, which this method never reads.
        return START_STICKY;
    }
}
