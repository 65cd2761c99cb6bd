/*
 * Shows a driver's rides in two tabs, current and past, backed by a ViewPager whose pages are
 * fragments built by the inner adapter. onCreate reads the encrypted driver id from shared
 * preferences, builds a custom centred action bar title, and records where the screen was opened
 * from through the FROM extra. It then wires the tab strip and the pager so each follows the
 * other. The back button and the action bar home button share one rule: opened from a current ride
 * or a notification, they relaunch DriverLoggedin before finishing, and otherwise they only
 * finish.
 */
package com.valsario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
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
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

/**
 * Activity related to the tabs for displaying the current and past rides for driver
 */
public class DriverMyRideFragmentActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    ActionBar actionBar;
    TextView titleView;
    SharedPreferences prefs;
    /**
     * source defaults to empty so the equals checks in onBackPressed and onOptionsItemSelected
     * never meet null when no FROM extra was sent.
     */
    String driverId, source = "";
    MyRidePagerAdapter pagerAdapter;


    @Override
    public void onBackPressed() {
        // Only these two source values route back to DriverLoggedin; any other value, or the empty
        // default, simply closes this screen and returns to whatever was below it.
        if (source.equals("CURRENTRIDE") || source.equals("notification")) {
            Intent i = new Intent(DriverMyRideFragmentActivity.this, DriverLoggedin.class);
            i.putExtra("DRIVER_ID", driverId);
            i.putExtra("FROM", "CURRENTRIDE");
            // CLEAR_TOP brings an existing DriverLoggedin in the task forward and removes the
            // activities above it, instead of stacking a second copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myride_fragment);
        prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        // The id is stored encrypted and is decrypted once here; the adapter later passes this
        // value to both ride fragments.
        driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        // Set the action bar
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        // Setting DISPLAY_SHOW_CUSTOM alone replaces the default title with the custom view set
        // below; the up flag is added back afterwards by setDisplayHomeAsUpEnabled.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Adjust the layout for custom view on top
        @SuppressLint("InflateParams") LinearLayout actionbarView = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        titleView = actionbarView.findViewById(R.id.textView);
        String headerTitle = getResources().getString(R.string.head_myride);
        titleView.setText(headerTitle);
        titleView.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(actionbarView, layoutParams);
        // The up indicator is drawn as a close icon, and its taps arrive in onOptionsItemSelected
        // as android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Initialise the tabs
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        Intent i = getIntent();
        // source changes only when a FROM extra is present, so it otherwise keeps its empty
        // default.
        if (i != null && i.getStringExtra("FROM") != null)
            source = getIntent().getStringExtra("FROM");
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.past));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Create the adapter and set it to the viewpager
        pagerAdapter = new MyRidePagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // This listener moves the tab indicator when the user swipes the pager, and the tab
        // listener below moves the pager when a tab is tapped.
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

    // Handles the action bar home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Return to the logged-in screen when opened from a current ride or a notification, otherwise just close
                if (source.equals("CURRENTRIDE") || source.equals("notification")) {
                    Intent i = new Intent(DriverMyRideFragmentActivity.this, DriverLoggedin.class);
                    i.putExtra("DRIVER_ID", driverId);
                    i.putExtra("FROM", "CURRENTRIDE");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else finish();
                break;
            default:
                break;
        }
        // After home is handled the item still goes to the superclass, whose return value becomes
        // this method's result.
        return super.onOptionsItemSelected(item);
    }

    /*
     * Pager adapter supplying the current and past ride fragments
     */
    public class MyRidePagerAdapter extends FragmentPagerAdapter {
        /**
         * This is fixed at construction and must match the cases handled in getItem(int).
         */
        int pageCount;

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            Bundle args;

            // Each call creates a new fragment; FragmentPagerAdapter keeps the fragments it has
            // created in the fragment manager and calls getItem only for a position it has not
            // built yet.
            switch (pos) {
                case 0:
                    fragment = new CurrentRideFragment();
                    args = new Bundle();
                    args.putString("Riderid", driverId);
                    // Both tabs get identical arguments, the driver id under Riderid and booking
                    // type 2, so only the fragment class tells current from past rides.
                    args.putString("Bookingytype", "2");
                    fragment.setArguments(args);
                    return fragment;
                case 1:
                    fragment = new PastRideFragment();
                    args = new Bundle();
                    args.putString("Riderid", driverId);
                    args.putString("Bookingytype", "2");
                    fragment.setArguments(args);
                    return fragment;
                default:
                    // Any position other than 0 or 1 yields null, so the page count must stay at 2
                    // for the pager never to ask for one.
                    return null;
            }
        }

        public MyRidePagerAdapter(Context context, FragmentManager fm, int numTabs) {
            super(fm);
            // numTabs becomes the value getCount returns, which tells the pager how many pages
            // exist.
            this.pageCount = numTabs;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
