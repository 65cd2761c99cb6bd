/*
 * Shows pre-bookings for a driver as RecyclerView rows. Each row has a notes icon, a weekday, date
 * and time line, the start and end addresses, the distance and an optional pre-book button. The
 * notes come from the item's raw JSON and are passed to ActionCallback.showNotes. The pre-book
 * button reports the row position through onBookingSelected. The arrow opens
 * DriverPreBookingActivity with the item's JSON as a string. Parsing the date is split into nested
 * try blocks, so each step that fails leaves the values built so far.
 */
package com.valsario.adapters;

import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Common.ActionCallback;
import com.valsario.DriverPreBookingActivity;
import com.valsario.Driverlive.R;
import com.valsario.models.PreBookItem;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverPreBookAdapter extends RecyclerView.Adapter<DriverPreBookAdapter.DriverBookingViewHolder> {

    ArrayList<PreBookItem> items;
    Context context;
    /**
     * Receives both the notes tap and the pre-book tap.
     */
    ActionCallback listener;

    public DriverPreBookAdapter(ArrayList<PreBookItem> items, Context context, ActionCallback listener) {

        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public class DriverBookingViewHolder extends RecyclerView.ViewHolder {

        TextView dayView, preorderView, timeView, addressView, kmView, addressToView;
        ImageView arrowView, notificationView;
        RelativeLayout rootLayout;
        Button prebookButton;
        LinearLayout mainLayout;

        public DriverBookingViewHolder(View itemView) {
            super(itemView);

            dayView = (TextView) itemView.findViewById(R.id.dayText);
            preorderView = (TextView) itemView.findViewById(R.id.preorderText);
            timeView = (TextView) itemView.findViewById(R.id.timeText);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            kmView = (TextView) itemView.findViewById(R.id.tv_km);
            addressToView = (TextView) itemView.findViewById(R.id.tv_addressto);
            arrowView = (ImageView) itemView.findViewById(R.id.arrowImage);
            notificationView = (ImageView) itemView.findViewById(R.id.notificationicon);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            prebookButton = (Button) itemView.findViewById(R.id.prebookButton);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.lyMain);

            // Runs once per holder and underlines the text that the layout gives this view. The
            // bind never changes that text, so the underline stays.
            SpannableString content = new SpannableString(preorderView.getText().toString());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            preorderView.setText(content);

        }
    }

    @Override
    public void onBindViewHolder(DriverBookingViewHolder holder, int position) {

        PreBookItem data = items.get(position);


        // Reads DriverNotes from the item's raw JSON. A missing key throws, and the icon is then
        // hidden with no listener.
        final JSONObject jsonObject = items.get(position).getJson();

        try {

            final String notes = jsonObject.getString("DriverNotes");

            // An empty notes string hides the icon, but the click listener below is still set.
            if (!notes.equals(""))
                holder.notificationView.setVisibility(View.VISIBLE);
            else
                holder.notificationView.setVisibility(View.GONE);


            // The listener is set again on every bind with this row's notes, so a reused holder
            // shows the current row's notes and not an earlier one's.
            holder.notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.showNotes(notes);


                }
            });
        } catch (JSONException e) {
            holder.notificationView.setVisibility(View.GONE);
            holder.notificationView.setOnClickListener(null);
            e.printStackTrace();
        }


        String dateTime = items.get(position).getDateTime();
        // Only the exact string "true" shows the button.
        if (items.get(position).getPrebookEnabled().equals("true"))
            holder.prebookButton.setVisibility(View.VISIBLE);
        else
            holder.prebookButton.setVisibility(View.GONE);


        // Fallbacks used when parsing stops early. nDate1 becomes the raw date part and nTime the
        // raw time part before any formatting.
        String nDate = "";
        String nDate1 = "";

        String nTime = "";
        try {

            // Splits on one space into a date part and a time part. If there is no space, parts[1]
            // throws: nDate1 keeps the raw date and nTime stays "". If dateTime is null, all three
            // stay "".
            String parts[] = dateTime.split(" ");
            String fDate = parts[0];
            nDate1 = fDate;
            String lTime = parts[1];
            nTime = lTime;


            try {
                // Keeps only hours and minutes and adds "h", so "09:45:00" becomes "09:45h". A
                // time with no colon throws here and goes to the catch below.
                String timePart[] = lTime.split(":");
                String sTime = timePart[0];
                String mtime = timePart[1];
                nTime = sTime + ":" + mtime + "h";

                // android.icu.text.SimpleDateFormat exists only from API 24 (N). On older devices
                // the weekday stays "" and the date is shown raw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


                    Date dateOfDay = new SimpleDateFormat("yyyy-MM-dd").parse(parts[0]);
                    // "EEEE" gives the full weekday name in the device's default locale.
                    SimpleDateFormat day = new SimpleDateFormat("EEEE");
                    nDate = day.format(dateOfDay);


                    try {
                        //convert the date to the display format

                        SimpleDateFormat sdfAppDate = new SimpleDateFormat("yyyy-MM-dddd");
                        Date dateApp = sdfAppDate.parse(fDate);


                        // The output pattern gives the day, a short month name followed by a
                        // literal dot, and the year. If anything in this block fails, nDate1 keeps
                        // the raw date part.
                        SimpleDateFormat sdfAppDate1 = new SimpleDateFormat("dd MMM. yyyy");
                        nDate1 = sdfAppDate1.format(dateApp);


                    } catch (Exception e) {


                    }
                }
            } catch (Exception e) {
                // If the time or weekday step fails, only the weekday is cleared. The date and the
                // time keep the values they had reached.
                nDate = "";
            }


        } catch (Exception e) {
        }

        // The two ", " separators are always written, so a fully failed parse shows ", , ".
        // timeView is cleared because the time is already part of this line.
        holder.dayView.setText(nDate + ", " + nDate1 + ", " + nTime);
        holder.timeView.setText("");
        holder.addressView.setText(items.get(position).getRideLocation());
        // Appends the localized km unit to the distance as it came, with a space between.
        holder.kmView.setText(items.get(position).getDistance() + " " + context.getResources().getString(R.string.km));
        holder.addressToView.setText(items.get(position).getEndAddress());


        holder.arrowView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Passes the item's JSON converted to a string under the "jsonObjct" key.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                Intent intent = new Intent(context, DriverPreBookingActivity.class);
                intent.putExtra("FROM", "activity");
                intent.putExtra("jsonObjct", String.valueOf(items.get(position).getJson()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


            }
        });

        holder.prebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sends the bind-time position as a decimal string, for example position 2 gives
                // "2".
                listener.onBookingSelected(position + "");

            }
        });


    }

    @Override
    public DriverBookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prebooklistadapter_driver, parent, false);

        return new DriverBookingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
