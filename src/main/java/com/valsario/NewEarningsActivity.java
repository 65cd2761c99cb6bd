/*
 * Shows a rider's earnings as two swipeable pages, deductions first and total sales second, under
 * a centered custom action-bar title. onCreate reads the rider id from the intent, stores a header
 * built from it in a shared static field, adds two tabs, and sizes the pager adapter from the tab
 * count. Listeners run both ways so the tab strip and the pager stay in step. The adapter builds
 * each page fragment on demand and passes the rider id and an earnings type code in its arguments.
 */
package com.valsario;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsario.Driverlive.R;

public class NewEarningsActivity extends AppCompatActivity {

    ActionBar actionBar;
    TextView titleView;
    /**
     * Stays null when the intent carries no RIDER_ID; the adapter reads it from the outer instance
     * whenever it builds a page, so both pages get the same value.
     */
    String riderId;
    TabLayout tabLayout;
    ViewPager viewPager;
    EarningsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_earnings);

        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        // Only the custom view is shown, so the inflated layout below supplies the title in place
        // of the default title text.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Inflating with a null parent drops the root's layout params, which is why explicit
        // params are built and passed with the view below.
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        titleView = view.findViewById(R.id.textView);
        titleView.setText(getResources().getString(R.string.earnings));
        titleView.setTextSize(13);
        titleView.setTypeface(null, Typeface.BOLD);
        // WRAP_CONTENT with CENTER gravity keeps the title centered in the bar rather than
        // stretched across it.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        actionBar.setCustomView(view, layout);
        // The close icon replaces the usual up arrow; tapping it reaches onOptionsItemSelected
        // like any menu item.
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // riderId is only overwritten when the extra exists.
        if (getIntent().getStringExtra("RIDER_ID") != null) {
            riderId = getIntent().getStringExtra("RIDER_ID");
        }

        // Application header sent with later requests
        String encryptedDriverId = com.valsario.Classes.AppHelper.buildDeviceInfoParams(riderId);
        // The field is static and PaymentActivity writes it too, so the header in use is whichever
        // screen's onCreate ran last.
        com.valsario.Classes.AppConstants.applicationHeader = encryptedDriverId;
        if (getIntent().getStringExtra("Earningtype") != null) {
            getIntent().getStringExtra("Earningtype");
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.deduction));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.toatal_sales));
        // With GRAVITY_FILL the two tabs share the full width equally.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The page count comes from the tab strip, so tabs must be added before this line, and
        // each tab needs a matching case in getItem.
        pagerAdapter = new EarningsPagerAdapter(NewEarningsActivity.this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager moves the tab indicator and selection.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab moves the pager, completing the two-way link set up above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
            }

            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes for this one item id only, and still passes the item to the superclass, whose
        // result is returned.
        if (item.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so getItem can read riderId from the activity.
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position, so the arguments are fixed when a page is first built.
     */
    public class EarningsPagerAdapter extends FragmentPagerAdapter {

        int count;

        public EarningsPagerAdapter(Context mContext, FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives a Deduction_Fragment with Earningtype "2"; position 1 gives a
            // TotalSales_Fragment with Earningtype "1". Both get the same Riderid.
            switch (position) {
                case 0: {
                    Deduction_Fragment fragment = new Deduction_Fragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Riderid", riderId);
                    bundle1.putString("Earningtype", "2");
                    fragment.setArguments(bundle1);
                    return fragment;
                }
                case 1: {
                    TotalSales_Fragment fragment = new TotalSales_Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Riderid", riderId);
                    bundle.putString("Earningtype", "1");
                    fragment.setArguments(bundle);
                    return fragment;
                }
                // Reached only for positions past 1; a count of 2 keeps the pager to positions 0
                // and 1.
                default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
