/*
 * Shows earnings grouped by day. Each DayGroup row shows its date, its CHF total and one child
 * line per EarningEntry with a payment icon, the amount and the time. Each holder inflates as many
 * child lines as the largest group has when the holder is created. Each bind then fills the first
 * lines and hides the rest. The holder reads the adapter's dates and context, so both must be set
 * before any holder is created, as the constructor does. No group may later have more entries than
 * that maximum, because the bind fetches child lines by index.
 */
package com.valsario.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;
import com.valsario.models.DayGroup;
import com.valsario.models.EarningEntry;

import java.text.SimpleDateFormat;
import java.util.List;

public class EarningsDateAdapter extends RecyclerView.Adapter<EarningsDateAdapter.EarningsDateViewHolder> {

    List<DayGroup> dates;
    Context context;



    public class EarningsDateViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, titleDateText;
        private LinearLayout childItemsLayout;


        public EarningsDateViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.date_text);
            titleDateText = (TextView) itemView.findViewById(R.id.title_date_text);
            childItemsLayout = (LinearLayout) itemView.findViewById(R.id.ll_child_items);
            // The list starts hidden, so when every group is empty no child lines are added and it
            // stays hidden.
            childItemsLayout.setVisibility(View.GONE);
            // Finds the largest entry count over all groups. For example, groups with 2, 5 and 3
            // entries give 5 child lines in every holder.
            int max = 0;
            for (int i = 0; i < dates.size(); i++){
                int earningCount = dates.get(i).getEntries().size();
                if(earningCount > max)
                    max = earningCount;
            }
            for (int i = 0; i < max; i++) {


                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the layout params on the child layout's root
                // are not used. The parent's defaults apply when the view is added.
                View v = vi.inflate(R.layout.new_item_earn, null);

                childItemsLayout.addView(v);
                childItemsLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public EarningsDateAdapter(Context context, List<DayGroup> dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public void onBindViewHolder(final EarningsDateViewHolder holder, int position) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

        DayGroup dayGroup = dates.get(position);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        holder.dateText.setText(dayGroup.getDate());
        // The title is the localized head_chf text, a space and the group total, as it came.
        holder.titleDateText.setText(context.getResources().getString(R.string.head_chf) + " " +dayGroup.getTotal());
        int laysize = holder.childItemsLayout.getChildCount();
        int arrSize = dayGroup.getEntries().size();
        // Hides the lines this group does not use. For example, with 5 lines and 3 entries,
        // indexes 3 and 4 are hidden.
        if (arrSize < laysize) {
            for (int i = arrSize; i < laysize; i++) {
                holder.childItemsLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < arrSize; i++) {
            View view = holder.childItemsLayout.getChildAt(i);
            // The line is made visible again, because a reused holder may have hidden it for a
            // smaller group.
            view.setVisibility(View.VISIBLE);

            TextView titletxt = (TextView) view.findViewById(R.id.amount_text);

            TextView timetxt = (TextView) view.findViewById(R.id.amount_text);
            TextView dateText = (TextView) view.findViewById(R.id.time_text);
            ImageView cardImage = (ImageView) view.findViewById(R.id.image_card);
            // Payment type "1" shows the cash icon. Any other value shows the pay icon.
            if (((EarningEntry) dayGroup.getEntries().get(i)).paymentType.equals("1")) {
                cardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_earns_cash));

            } else {
                cardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pay));
            }

            // The amount is written to the amount_text view through timetxt, and the entry's time
            // goes to the time_text view held in dateText.
            timetxt.setText(context.getResources().getString(R.string.head_chf) + " " +((EarningEntry) dayGroup.getEntries().get(i)).amount);
            String dt = ((EarningEntry) dayGroup.getEntries().get(i)).time;

            // Splits the entry time on whitespace, e.g. "10:15 AM" gives "10:15" and "AM". A
            // 24-hour time such as "14:05" has no second part and is shown as it is.
            String[] parts = dt.split("\\s+");

            String date_d = parts[0].trim();
            String am_pm = parts.length > 1 ? parts[1].trim() : "";
            dateText.setText(date_d);
            // The language is compared without regard to case, so "EN" also takes this branch.
            if (AppConstants.language.equalsIgnoreCase("en")) {

                // Only AM or PM adds the localized suffix to the time set above.
                if (am_pm.equals("AM")) {
                    dateText.setText(date_d + " " + context.getResources().getString(R.string.AM_PM));
                } else if (am_pm.equals("PM")) {

                    dateText.setText(date_d + " " + context.getResources().getString(R.string.PM_PM));
                }
            } else {
                if (am_pm.equals("AM")) {
                    dateText.setText(date_d + " " + context.getResources().getString(R.string.AM_PM));
                } else if (am_pm.equals("PM")) {
                    dateText.setText(date_d + " " + context.getResources().getString(R.string.PM_PM));
                }
            }

        }
    }

    @Override
    public EarningsDateAdapter.EarningsDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_item_earn_date, parent, false);
        return new EarningsDateAdapter.EarningsDateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }
}
