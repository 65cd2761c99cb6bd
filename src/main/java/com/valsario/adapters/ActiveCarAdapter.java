/*
 * Shows a list of cars in a RecyclerView, where each row has a main car and up to two extra
 * vehicles, and each of the three has a radio whose checked state and background show whether it
 * is online. onCreateViewHolder inflates a row, and the holder looks up its views once.
 * onBindViewHolder then fills the text, picks a ride type label, sets the three radios and shows
 * or hides the extra-vehicle rows. Radio taps go to the CarActionListener given to setListener.
 * The click handlers call it directly, so it must be set before the user can tap a row.
 */
package com.valsario.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Driverlive.R;
import com.valsario.models.CarItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ActiveCarAdapter extends RecyclerView.Adapter<ActiveCarAdapter.CarViewHolder> {

    /**
     * The caller's list is kept by reference and read by index on every bind and click, so changes
     * to it show only after the adapter is notified.
     */
    ArrayList<CarItem> items;
    Context context;

    /**
     * Shared by all rows: each bind overwrites it with that row's label, and it is used only
     * within the same bind.
     */
    String ridetype;
    CarActionListener listener;


    /**
     * Receives radio taps. Every call passes the row position, the car id and the ride type id,
     * not the display label.
     */
    public interface CarActionListener {

        void onCarSelected(int position, String carId, String carType);
        void onBrandTwoChecked(int position, String model, String carType, String carId, boolean checked);
        void onBrandThreeChecked(int position, String model, String carType, String carId, boolean checked);

    }

    public ActiveCarAdapter(ArrayList<CarItem> items, Context context) {

        this.items = items;
        this.context = context;

    }

    /**
     * Caches the row's views so that binding does not repeat the lookups. The fields are
     * reassigned on each bind, because holders are reused for other rows.
     */
    public class CarViewHolder extends RecyclerView.ViewHolder {

        TextView carNameView, carNumberView, carTitleView, otherAvailableView,  brand2View, brand3View;
        LinearLayout brandLayout1, brandLayout2;
        CircleImageView profileImage;
        RadioButton radioMain,radioBrand2,radioBrand3;


        public CarViewHolder(View itemView) {
            super(itemView);

            carNameView = (TextView) itemView.findViewById(R.id.tv_carname_adpt);
            carNumberView = (TextView) itemView.findViewById(R.id.tv_carnum_adpt);
            carTitleView = (TextView) itemView.findViewById(R.id.tv_carname);
            otherAvailableView = (TextView) itemView.findViewById(R.id.otheravaitv);

            brand2View = (TextView) itemView.findViewById(R.id.tvbrand2);
            brand3View = (TextView) itemView.findViewById(R.id.tvbrand3);

            brandLayout1 = (LinearLayout) itemView.findViewById(R.id.brandlay1);
            brandLayout2 = (LinearLayout) itemView.findViewById(R.id.brandlay2);

            profileImage = (CircleImageView) itemView.findViewById(R.id.profileimg_adpt);

            // The row layout must declare its radio under this id.
            radioMain = (RadioButton) itemView.findViewById(R.id.radio);
            radioBrand2 = (RadioButton) itemView.findViewById(R.id.radiobrand2);
            radioBrand3 = (RadioButton) itemView.findViewById(R.id.radiobrand3);

        }
    }

    @Override
    public void onBindViewHolder(final CarViewHolder holder, final int position) {


        CarItem carItem = items.get(position);
        holder.carNameView.setText(items.get(position).getCarName());
        holder.carNumberView.setText(items.get(position).getCarNumber());

        // When getRideType() is null the title is empty and the id is not checked. Otherwise the
        // id picks the label, for example "1" gives "Budget", "3" gives "Van", and "7" keeps the
        // ride type text as it came.
        ridetype = items.get(position).getRideType();

        //names of the additional vehicles
        holder.brand2View.setText(items.get(position).getExtraVehicles().getBrand2Name());
        holder.brand3View.setText(items.get(position).getExtraVehicles().getBrand3Name());

        if (ridetype != null) {
            if (items.get(position).getRideTypeId().toLowerCase().equals("3"))
                ridetype = "Van";

            else if (items.get(position).getRideTypeId().toLowerCase().equals("1"))
                ridetype = "Budget";

            else if (items.get(position).getRideTypeId().toLowerCase().equals("2"))
                ridetype = "Luxury";
            else
                ridetype = items.get(position).getRideType();
        }
        // Rendered as HTML, so entities in the name display as characters, e.g. "&amp;" shows as
        // "&".
        holder.carTitleView.setText(Html.fromHtml(ridetype != null ? ridetype : ""));

        //check if vehicle is online or offline
        if (items.get(position).getOnlineStatus().equals("1")) {
            // Only the exact string "1" counts as online. Both branches set the checked state and
            // the drawable, so a reused holder never keeps the previous row's look.
            holder.radioMain.setChecked(true);
            holder.radioMain.setBackground(context.getResources().getDrawable(R.drawable.ic_online));
        } else {
            holder.radioMain.setChecked(false);
            holder.radioMain.setBackground(context.getResources().getDrawable(R.drawable.ic_offline));
        }

        //check if vehicle is online or offline
        if (items.get(position).getExtraVehicles().isBrand2Online()) {
            // The extra vehicles use boolean flags, unlike the main car's string status, and each
            // branch again sets both the checked state and the background.
            holder.radioBrand2.setChecked(true);
            holder.radioBrand2.setBackground(context.getResources().getDrawable(R.drawable.ic_online));
        } else {
            holder.radioBrand2.setChecked(false);
            holder.radioBrand2.setBackground(context.getResources().getDrawable(R.drawable.ic_offline));
        }
        if (items.get(position).getExtraVehicles().isBrand3Online()) {
            holder.radioBrand3.setChecked(true);
            holder.radioBrand3.setBackground(context.getResources().getDrawable(R.drawable.ic_online));
        } else {
            holder.radioBrand3.setChecked(false);
            holder.radioBrand3.setBackground(context.getResources().getDrawable(R.drawable.ic_offline));
        }

        //check for brand2 additional vehicles
        if (items.get(position).getExtraVehicles().getBrand2Available().equals("true")) {
            // brandLayout1 belongs to brand 2 and brandLayout2 to brand 3. Each is shown only when
            // its available value is the string "true", so "TRUE" or "1" hides it.
            holder.brandLayout1.setVisibility(View.VISIBLE);
        } else {
            holder.brandLayout1.setVisibility(View.GONE);
        }

        //check for brand3 additional vehicles
        if (items.get(position).getExtraVehicles().getBrand3Available().equals("true")) {
            holder.brandLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.brandLayout2.setVisibility(View.GONE);
        }

        //check if any of the 2 additional vehicles is available
        if (items.get(position).getExtraVehicles().getBrand2Available().equals("true") || items.get(position).getExtraVehicles().getBrand3Available().equals("true"))
            holder.otherAvailableView.setVisibility(View.VISIBLE);
        else
            holder.otherAvailableView.setVisibility(View.GONE);


        // The handler uses the position from this bind and reads the car id and ride type id from
        // the list at that index when it is tapped.
        holder.radioMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onCarSelected(position, items.get(position).getCarId(), items.get(position).getRideTypeId());


            }
        });
        holder.radioBrand2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The model's online flag chooses the outcome. If brand 2 is online, a tap
                // unchecks it and reports false; if not, it checks it and reports true. The model
                // is not changed here, so the next bind shows the flag from isBrand2Online()
                // again.
                if (items.get(position).getExtraVehicles().isBrand2Online()) {


                    holder.radioBrand2.setChecked(false);
                    // The arguments are in the listener's order: model, ride type id, car id, then
                    // the new state.
                    listener.onBrandTwoChecked(position, items.get(position).getExtraVehicles().getBrand2Model(),items.get(position).getRideTypeId(),items.get(position).getCarId(), false);
                }else {


                    holder.radioBrand2.setChecked(true);
                    listener.onBrandTwoChecked(position, items.get(position).getExtraVehicles().getBrand2Model(),items.get(position).getRideTypeId(),items.get(position).getCarId(), true);

                }



            }
        });
        holder.radioBrand3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like brand 2, but with the brand 3 flag and model, and reports through
                // onBrandThreeChecked.
                if (items.get(position).getExtraVehicles().isBrand3Online()) {


                    holder.radioBrand3.setChecked(false);
                    listener.onBrandThreeChecked(position, items.get(position).getExtraVehicles().getBrand3Model(),items.get(position).getRideTypeId(),items.get(position).getCarId(), false);
                }else {


                    holder.radioBrand3.setChecked(true);
                    listener.onBrandThreeChecked(position, items.get(position).getExtraVehicles().getBrand3Model(),items.get(position).getRideTypeId(),items.get(position).getCarId(), true);

                }



            }
        });

    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_car_adepter, parent, false);

        return new CarViewHolder(view);
    }

    /**
     * Replaces any earlier listener. The click handlers read this field when a tap happens, not
     * when the row is bound.
     */
    public void setListener(CarActionListener listener) {
        this.listener = listener;

    }

    @Override
    public int getItemCount() {

        return items.size();

    }


}
