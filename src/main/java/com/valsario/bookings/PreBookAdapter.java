/*
 * Shows a rider's pre-booked rides. Each row has the date, both addresses, the CHF amount, the
 * ride type and an optional cancellation fee. The ride's status decides whether the row shows an
 * arrow or a delete icon. Tapping a row opens CurrentRideActivity for status "1" and otherwise
 * asks rideListener to refresh. Deleting goes through DeleteClickListener and
 * ConfirmCancelListener. Those read this adapter's package-private items, activity and
 * cancelCallback, and end by calling removeItem.
 */
package com.valsario.bookings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Common.ActionCallback;
import com.valsario.CurrentRideActivity;
import com.valsario.Driverlive.R;
import com.valsario.NetworkUtils;
import com.valsario.models.RideItem;

import java.util.ArrayList;

public class PreBookAdapter extends RecyclerView.Adapter<PreBookAdapter.PreBookViewHolder> {

    ArrayList<RideItem> items;
    Context context;
    Activity activity;
    /**
     * Called by ConfirmCancelListener with the ride id of the row being deleted.
     */
    com.valsario.Common.CancelListener cancelCallback;
    ActionCallback rideListener;


    public PreBookAdapter(ArrayList<RideItem> items, Context context, Activity activity, com.valsario.Common.CancelListener cancelCallback, ActionCallback rideListener) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.cancelCallback = cancelCallback;
        this.rideListener = rideListener;
    }

    /**
     * After removing, every row is rebound. The click listeners hold the position from their bind,
     * and after a removal the positions of all later rows move down by one.
     */
    void removeItem(int position) {

        items.remove(position);


        notifyDataSetChanged();

    }


    public class PreBookViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, fromView, toView, amountView, rideTypeView, cancelAmountView, paymentStatusView;
        ImageView deleteImage, arrowImage;
        LinearLayout mainLayout;


        public PreBookViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            fromView = (TextView) itemView.findViewById(R.id.tv_from);
            toView = (TextView) itemView.findViewById(R.id.tv_to);
            amountView = (TextView) itemView.findViewById(R.id.tv_amt);
            rideTypeView = (TextView) itemView.findViewById(R.id.tv_ridetype);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.lyMain);
            cancelAmountView = (TextView) itemView.findViewById(R.id.cancelamount);
            paymentStatusView = (TextView) itemView.findViewById(R.id.paymetstatus);
            deleteImage = (ImageView) itemView.findViewById(R.id.imgDelete);
            arrowImage = (ImageView) itemView.findViewById(R.id.ic_arrow);

        }
    }

    @Override
    public void onBindViewHolder(final PreBookViewHolder holder, final int position) {

        RideItem data = items.get(position);

        // A time with "AM" or "PM" is shown as it came. Any other value gets the localized o_clock
        // text appended, for example "14:30" followed by a space and that text.
        if (items.get(position).getDateTime().contains("AM") || items.get(position).getDateTime().contains("PM")) {
            holder.dateView.setText(items.get(position).getDateTime());
        } else {
            holder.dateView.setText(items.get(position).getDateTime() + " " + context.getResources().getString(R.string.o_clock));
        }

        holder.fromView.setText(items.get(position).getFromAddress());

        holder.toView.setText(items.get(position).getToAddress());
        // The amount is shown as it came, followed by a fixed " CHF".
        holder.amountView.setText(items.get(position).getAmount() + " CHF");
        holder.rideTypeView.setText(items.get(position).getRideType());

        // No charge comes as "0" or "0.00".
        if (!items.get(position).getCancelAmount().matches("[0.]*")) {
            // The pattern matches only strings made of zeros and dots, including the empty string.
            // So "0.50" or "5" show the fee line, while "" or "0.00" hide it.
            holder.cancelAmountView.setVisibility(View.VISIBLE);
            holder.cancelAmountView.setText(activity.getResources().getString(R.string.Cancelledamt) + items.get(position).getCancelAmount() + " CHF");
        } else {
            holder.cancelAmountView.setVisibility(View.GONE);
        }

        if (items.get(position).getStatus().equals("1") || items.get(position).getStatus().equals("2") ||
                items.get(position).getStatus().equals("3")) {
            // Statuses "1" to "3" show the arrow and "4" to "6" show the delete icon. The two sets
            // do not overlap, so a row shows at most one of them, and other statuses show neither.
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setVisibility(View.GONE);
        }

        if (items.get(position).getStatus().equals("4") || items.get(position).getStatus().equals("5") ||
                items.get(position).getStatus().equals("6")) {
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only status "1" opens the ride screen, and only while connected. Every other
                // status goes to onRefresh, including "2" and "3", which still show the
                // arrow.
                if (items.get(position).getStatus().equals("1")) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        // The ride screen gets the rider id and the ride id, and "PRE_BOOK_SCREEN"
                        // as its origin. The new-task flag lets a Context that is not an Activity
                        // start it.
                        Intent i = new Intent(context, CurrentRideActivity.class);
                        i.putExtra("FROM", "PRE_BOOK_SCREEN");
                        i.putExtra("RIDER_ID", items.get(position).getRiderId());
                        i.putExtra("RIDE_ID", items.get(position).getRideId());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        // Offline, the ride screen is not opened and a short localized alert is
                        // shown.
                        Toast.makeText(context, context.getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    rideListener.onRefresh();

                }

            }
        });


        //delete ride
        holder.deleteImage.setOnClickListener(new DeleteClickListener(this, position));

    }

    @Override
    public PreBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.book_ride_adapter, parent, false);

        return new PreBookViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
