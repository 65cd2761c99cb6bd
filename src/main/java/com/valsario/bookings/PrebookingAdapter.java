/*
 * Lists pre-booked rides from a shared list of RideItem. Each bind chooses between a summary
 * layout and a driver-details layout, based on the item's JSON details. It then fills the common
 * fields, shows or hides the arrow and delete icons by status, and wires click handlers. Those
 * handlers call driverCallback, open CurrentRideActivity, or start the cancel dialog through
 * CancelClickListener. That listener and CancelConfirmListener read this adapter's package-private
 * fields and call removeBooking. currentBooking, driverPhone, rideStatus and prebookingStatus are
 * scratch fields overwritten by every bind and click, so they hold only the most recent row's
 * values.
 */
package com.valsario.bookings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Common.ActionCallback;
import com.valsario.Common.CancelListener;
import com.valsario.CurrentRideActivity;
import com.valsario.Driverlive.R;
import com.valsario.NetworkUtils;
import com.valsario.models.RideItem;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrebookingAdapter extends RecyclerView.Adapter<PrebookingAdapter.BookingViewHolder> {

    /**
     * Used for resources, Glide loads, the network check and starting CurrentRideActivity.
     */
    Context context;
    /**
     * Held by reference, not copied; removeBooking mutates this list directly.
     */
    ArrayList<RideItem> bookings;
    CancelListener cancelListener;
    ActionCallback driverCallback;
    /**
     * Needed by the cancel dialog and the cancel-amount text; CancelClickListener shows nothing
     * when it is null.
     */
    Activity activity;
    String driverPhone = "";
    JSONObject currentBooking;
    String rideStatus = "";
    String prebookingStatus = "";

    public PrebookingAdapter(ArrayList<RideItem> bookings, Context context,
                             Activity activity,
                             CancelListener cancelListener, ActionCallback driverCallback) {
        this.bookings = bookings;

        this.context = context;

        this.activity = activity;

        this.cancelListener = cancelListener;

        this.driverCallback = driverCallback;
    }

    /**
     * An out-of-range pos throws from ArrayList.remove. The full refresh rebinds every remaining
     * row, which matters because each row's click listeners capture their position at bind time;
     * without it, rows after the removed one would act on the wrong booking.
     */
    void removeBooking(int pos) {

        bookings.remove(pos);

        notifyDataSetChanged();
    }


    /**
     * Caches each row's views once, so binding does not repeat the lookups.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, fromText, toText, amountText, rideTypeText, driverNameText, ratingText,
                carBrandText,
                cardNumberText, totalAmountText, plateNumberText, cancelAmountText, paymentStatusText;

        Button viewButton, callButton;

        LinearLayout mainLayout, detailsLayout, ratingLayout, callLayout;

        ImageView deleteImage, arrowImage, carImage;

        CircleImageView driverImage, defaultDriverImage;

        public BookingViewHolder(View myview) {

            super(myview);
            dateText = (TextView) myview.findViewById(R.id.tv_date);

            fromText = (TextView) myview.findViewById(R.id.tv_from);

            toText = (TextView) myview.findViewById(R.id.tv_to);

            amountText = (TextView) myview.findViewById(R.id.tv_amt);

            rideTypeText = (TextView) myview.findViewById(R.id.tv_ridetype);

            viewButton = (Button) myview.findViewById(R.id.btn_view);

            rideTypeText = (TextView) myview.findViewById(R.id.tv_ridetype);

            driverNameText = (TextView) myview.findViewById(R.id.val_text_name);

            ratingText = (TextView) myview.findViewById(R.id.tv_rating_driver);

            carBrandText = (TextView) myview.findViewById(R.id.text_car_brand);

            cardNumberText = (TextView) myview.findViewById(R.id.cardNumbertext);

            totalAmountText = (TextView) myview.findViewById(R.id.amounttext);

            plateNumberText = (TextView) myview.findViewById(R.id.text_plateno);

            mainLayout = (LinearLayout) myview.findViewById(R.id.lyMain);

            detailsLayout = (LinearLayout) myview.findViewById(R.id.relative);

            ratingLayout = (LinearLayout) myview.findViewById(R.id.layoutRating);

            callLayout = (LinearLayout) myview.findViewById(R.id.icon_call);

            cancelAmountText = (TextView) myview.findViewById(R.id.cancelamount);

            paymentStatusText = myview.findViewById(R.id.paymetstatus);

            deleteImage = (ImageView) myview.findViewById(R.id.imgDelete);

            arrowImage = (ImageView) myview.findViewById(R.id.ic_arrow);

            carImage = (ImageView) myview.findViewById(R.id.car_pic);

            driverImage = (CircleImageView) myview.findViewById(R.id.driver_pic);

            defaultDriverImage = (CircleImageView) myview.findViewById(R.id.driver_pic_default);

            callButton = (Button) myview.findViewById(R.id.btn_call);


        }
    }


    @Override
    public void onBindViewHolder(final BookingViewHolder holder, final int position) {


        final RideItem rideItem = bookings.get(position);

        // Any JSONException or other failure while reading details, such as a missing key, lands
        // in the catch, which falls back to the summary layout.
        try {

            currentBooking = rideItem.getDetails();

            if (currentBooking != null) {

                String driverId = currentBooking.getString("DriverId").trim();

                // Reset on every bind because the field keeps the previous row's value.
                prebookingStatus = "";

                if (currentBooking.has("PrebookingStatus")) {

                    prebookingStatus = currentBooking.getString("PrebookingStatus").trim();
                }


                String bookingType = currentBooking.getString("BookingType");


                // The details layout is chosen when PrebookingStatus is "2", or when BookingType
                // is "1" and DriverId is non-empty and not "0". For example, BookingType "1" with
                // DriverId "57" gives details, while DriverId "0" and no PrebookingStatus gives
                // the summary.
                if ((prebookingStatus != null && prebookingStatus.length() != 0 &&
                        prebookingStatus.equals("2")) ||
                        (bookingType.equals("1") && driverId != null &&
                                driverId.length() != 0 && !driverId.equals("0"))) {

                    holder.mainLayout.setVisibility(View.GONE);

                    holder.detailsLayout.setVisibility(View.VISIBLE);

                    final String DriverName = currentBooking.getString("DriverName").trim();

                    driverPhone = currentBooking.getString("DriverPhoneNo").trim();

                    String CarType = currentBooking.getString("CarType").trim();

                    String CarTypeId = currentBooking.getString("CarTypeId").trim();

                    String Payment = currentBooking.getString("Payment").trim();

                    String DriverProfilePic = currentBooking.getString("DriverProfilePic").trim();

                    String paymentType = currentBooking.getString("PaymentType");

                    String isGuest = currentBooking.getString("isGuest");

                    String FinalPrice = currentBooking.getString("FinalPrice");

                    String OverAllDriverRating = currentBooking.getString("OverAllDriverRating").trim();

                    rideStatus = currentBooking.getString("RideStatus");

                    // A one-character rating gets a decimal added, so "4" shows as "4.0", while
                    // "4.5" is shown unchanged.
                    if (OverAllDriverRating.length() == 1) {

                        holder.ratingText.setText(OverAllDriverRating + ".0");
                    } else {
                        holder.ratingText.setText(OverAllDriverRating);

                    }

                    holder.driverNameText.setText(DriverName);

                    // Plate and brand are cleared first because a recycled holder may still show
                    // the previous row's text when these optional keys are absent.
                    holder.plateNumberText.setText("");

                    holder.totalAmountText.setText(context.getResources().getString(R.string.head_chf) + " " + FinalPrice);

                    holder.carBrandText.setText("");

                    if (currentBooking.has("Brand")) {

                        String brand = currentBooking.getString("Brand");

                        holder.carBrandText.setText(brand);
                    }

                    if (currentBooking.has("PlateNumber")) {

                        String plateNumberText = currentBooking.getString("PlateNumber");

                        holder.plateNumberText.setText(plateNumberText);
                    }

                    // PaymentType "2" is shown as a card, using only the last four characters. For
                    // example, "4111111111111234" becomes "**** 1234", and a number of four
                    // characters or fewer is shown whole. Other types show the cash label.
                    if (paymentType.equals("2")) {

                        JSONObject paymetDetailsObj = currentBooking.getJSONObject("PaymentDetails");

                        String cardNumber = paymetDetailsObj.getString("cardno");

                        if (cardNumber.length() > 4) {

                            cardNumber = cardNumber.substring(cardNumber.length() - 4);
                        }

                        holder.cardNumberText.setText(context.getResources().getString(R.string.head_for_card)
                                + " **** " + cardNumber);
                    } else {

                        holder.cardNumberText.setText(context.getResources().getString(R.string.cash));
                    }


                    // defaultDriverImage is hidden only from the onResourceReady callback. The
                    // onLoadFailed callback leaves it visible.
                    holder.defaultDriverImage.setVisibility(View.VISIBLE);

                    // Both listener methods return false, so Glide still puts the result into
                    // driverImage itself.
                    Glide.with(context)

                            .load(DriverProfilePic)

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable>
                                        target, DataSource dataSource, boolean isFirstResource) {

                                    holder.defaultDriverImage.setVisibility(View.GONE);

                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                 Target<Drawable> target, boolean isFirstResource) {

                                    return false;
                                }
                            })

                            .into(holder.driverImage);


                    // Only these two CarType labels pick dedicated icons; any other value,
                    // including an empty one, gets the van icon.
                    if (CarType.equals("Your Budget")) {

                        holder.carImage.setImageResource(R.drawable.ic_budget_car_s);

                    } else if (CarType.equals("Your Luxury")) {

                        holder.carImage.setImageResource(R.drawable.ic_luxury_car_s);
                    } else {

                        holder.carImage.setImageResource(R.drawable.ic_van_car_s);
                    }


                } else {
                    // No assigned driver and no status "2", so only the summary is shown.
                    holder.mainLayout.setVisibility(View.VISIBLE);

                    holder.detailsLayout.setVisibility(View.GONE);
                }
            } else {

                holder.mainLayout.setVisibility(View.VISIBLE);

                holder.detailsLayout.setVisibility(View.GONE);

            }


        } catch (Exception ex) {

            holder.mainLayout.setVisibility(View.VISIBLE);

            holder.detailsLayout.setVisibility(View.GONE);
        }

        // A date that already carries AM or PM is shown as is. Otherwise the o'clock string is
        // appended, so "14:30" becomes "14:30" followed by a space and that string.
        if (bookings.get(position).getDateTime().contains("AM") ||
                bookings.get(position).getDateTime().contains("PM")) {
            holder.dateText.setText((bookings.get(position).getDateTime()));
        } else {

            holder.dateText.setText((bookings.get(position).getDateTime()) + " " +
                    context.getResources().getString(R.string.o_clock));

        }

        holder.fromText.setText(bookings.get(position).getFromAddress());

        holder.toText.setText(bookings.get(position).getToAddress());

        holder.amountText.setText(bookings.get(position).getAmount() + " CHF");

        holder.rideTypeText.setText(bookings.get(position).getRideType());

        // No charge comes as "0" or "0.00".
        if (!bookings.get(position).getCancelAmount().matches("[0.]*")) {
            holder.cancelAmountText.setVisibility(View.VISIBLE);

            holder.cancelAmountText.setText(activity.getResources().getString(R.string.Cancelledamt) + bookings.get(position).getCancelAmount() + " CHF");

        } else {

            holder.cancelAmountText.setVisibility(View.GONE);
        }

        // Statuses "1" to "3" show the arrow and statuses "4" to "6" show the delete icon. Any
        // other status shows neither.
        if (bookings.get(position).getStatus().equals("1") ||
                bookings.get(position).getStatus().equals("2") ||
                bookings.get(position).getStatus().equals("3")) {

            holder.arrowImage.setVisibility(View.VISIBLE);

        } else {

            holder.arrowImage.setVisibility(View.GONE);
        }

        if (bookings.get(position).getStatus().equals("4") ||
                bookings.get(position).getStatus().equals("5") ||
                bookings.get(position).getStatus().equals("6")) {

            holder.deleteImage.setVisibility(View.VISIBLE);

        } else {

            holder.deleteImage.setVisibility(View.GONE);
        }

        // The call button forwards its tap, so both views share the handler below.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.callLayout.performClick();
            }
        });

        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Details are re-read at click time rather than taken from the shared fields,
                // which hold whichever row was bound last.
                final RideItem rideItem = bookings.get(position);

                try {

                    currentBooking = rideItem.getDetails();

                    driverPhone = currentBooking.getString("DriverPhoneNo").trim();

                    rideStatus = currentBooking.getString("RideStatus");


                    // If RideStatus is "1" or empty, or any read fails, "2" is passed to
                    // showNotes instead of a phone number.
                    if (rideStatus.equals("1") || rideStatus.equals("") || rideStatus.length() == 0) {

                        driverCallback.showNotes("2");

                    } else {

                        driverCallback.showNotes(driverPhone);
                    }


                } catch (Exception ex) {

                    driverCallback.showNotes("2");

                }

            }
        });

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status "1" opens CurrentRideActivity for this rider and ride, but only when the
                // device is online. Any other status goes to onRefresh.
                if (bookings.get(position).getStatus().equals("1")) {

                    if (NetworkUtils.isNetworkConnected(context)) {

                        Intent intentObj = new Intent(context, CurrentRideActivity.class);

                        intentObj.putExtra("FROM", "PRE_BOOK_SCREEN");

                        intentObj.putExtra("RIDER_ID", bookings.get(position).getRiderId());

                        intentObj.putExtra("RIDE_ID", bookings.get(position).getRideId());

                        intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intentObj);

                    } else {

                        Toast.makeText(context, context.getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    driverCallback.onRefresh();
                }

            }
        });



        // Tapping the summary row behaves exactly like the view button above.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bookings.get(position).getStatus().equals("1")) {

                    if (NetworkUtils.isNetworkConnected(context)) {

                        Intent intentObj = new Intent(context, CurrentRideActivity.class);

                        intentObj.putExtra("FROM", "PRE_BOOK_SCREEN");

                        intentObj.putExtra("RIDER_ID", bookings.get(position).getRiderId());

                        intentObj.putExtra("RIDE_ID", bookings.get(position).getRideId());

                        intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intentObj);

                    } else {

                        Toast.makeText(context, context.getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    driverCallback.onRefresh();
                }

            }
        });


        // The listener keeps this bind's position, which stays correct because removeBooking
        // rebinds all rows.
        holder.deleteImage.setOnClickListener(new CancelClickListener(this, position));

    }


    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The parent's layout params are applied without attaching the view, since RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_ride_adapter, parent, false);

        return new PrebookingAdapter.BookingViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return bookings.size();
    }
}
