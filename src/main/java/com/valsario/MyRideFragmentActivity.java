/*
 * Shows the rider's rides in two tabs, current and past, each a fragment built by the inner pager
 * adapter. onCreate sets up a centered bold title as a custom action bar view, with a close icon
 * as the up button. It also reads the rider id from the intent, stores device-info parameters
 * built from that id in AppConstants, and links the tab bar and the pager in both directions. The
 * adapter reads riderId only when the pager asks for a page, so that field must be set before
 * pages are built.
 */
package com.valsario;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Driverlive.R;

public class MyRideFragmentActivity extends AppCompatActivity {
    RideTabsAdapter pagerAdapter;
    ActionBar actionBar;
    TextView titleView;
    String riderId;

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myride_fragment);

        actionBar = getSupportActionBar();
        // NAVIGATION_MODE_STANDARD is 0, so this sets the bar's elevation to zero. Setting only
        // DISPLAY_SHOW_CUSTOM drops the default title, and the up button is turned back on further
        // down.
        actionBar.setElevation(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.main_actionbar, null);
        titleView = (TextView) lay.findViewById(R.id.textView);

        titleView.setText(getResources().getString(R.string.head_myride));
        titleView.setTypeface(null, Typeface.BOLD);
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        actionBar.setCustomView(lay,
                params);
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // riderId stays null when the extra is missing, and that null then goes into the
        // device-info parameters and into both fragments' arguments.
        if (getIntent().getStringExtra("RIDER_ID") != null) {
            riderId = getIntent().getStringExtra("RIDER_ID");
        }
        // AppConstants.applicationHeader is shared state, and whatever it held before is replaced
        // here.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);
        String bookingType = "";
        if (getIntent().getStringExtra("Bookingtype") != null) {
            bookingType = getIntent().getStringExtra("Bookingtype");
        }

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.past));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The page count comes from the tab count, which is 2 after the two addTab calls and
        // matches the two positions that getItem handles.
        pagerAdapter = new RideTabsAdapter
                (this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);


        // Swiping the pager moves the tab selection, and the listener below makes a tapped tab
        // move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    /**
     * Builds a new fragment for each page the pager requests, passing the rider id and a
     * booking-type string under the keys Riderid and Bookingytype: position 0 gets 2, and position
     * 1 gets 1.
     */
    public class RideTabsAdapter extends FragmentPagerAdapter {
        int pageCount;

        public RideTabsAdapter(Context context, FragmentManager fm, int pagecount) {

            super(fm);
            this.pageCount = pagecount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:

                    CurrentRideFragment currentfrag = new CurrentRideFragment();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Riderid", riderId);
                    bundle1.putString("Bookingytype", "2");

                    currentfrag.setArguments(bundle1);

                    return currentfrag;
                case 1:
                    PastRideFragment2 pastFrag = new PastRideFragment2();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("Riderid", riderId);
                    bundle2.putString("Bookingytype", "1");
                    pastFrag.setArguments(bundle2);

                    return pastFrag;


            }

            // Any position other than 0 or 1 yields null; getCount keeps the pager within those
            // two.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button, shown as the close icon, closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
