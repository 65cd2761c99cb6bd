/*
 * Drives the app's main screen and its navigation drawer. initViews2 binds the drawer views, shows
 * the app version, and builds one of two drawer states from riderId and blockReason: a guest or
 * blocked state with only support and a login/register button, or a signed-in state with settings
 * and logout. The two alert helpers show non-cancelable dialogs built from custom layouts,
 * reloadHome restarts this activity at the top of the task, and showProgress shows an already
 * assigned progress dialog. riderId, displayName and blockReason are shared state that initViews2
 * reads, so they must hold their final values before it runs.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.f_2;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;

/**
 * The activity is its own navigation-drawer listener (registered in initViews2) and also takes
 * click, list-item, response and location callbacks.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, f_2.c,
        com.google.android.gms.maps.e, View.OnClickListener, com.google.android.gms.maps.c.c_2,
        com.google.android.gms.maps.c.a, ResponseListener, com.google.android.gms.maps.c.d,
        AdapterView.OnItemClickListener, LocationCallback {
    /**
     * These static fields belong to the class rather than to one screen, so they outlive any
     * single instance; initViews2 replaces drawerToggle with a new toggle on every call.
     */
    public static Toolbar toolbar;
    public static NavigationView navigationView;
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * Static and shared by every instance; reloadHome clears it to an empty string before it
     * restarts the screen.
     */
    static String mode = "";
    DrawerLayout drawerLayout;
    String versionName;
    PackageInfo packageInfo;
    LinearLayout settingLayout;
    LinearLayout logoutLayout;
    LinearLayout supportLayout;
    /**
     * This is the drawer bound from R.id.drawer_layout and handed to the ActionBarDrawerToggle.
     */
    DrawerLayout drawerLayout2;
    /**
     * etaText and helpLink are both bound to R.id.support_text, so they name the same TextView and
     * each new click listener replaces the last.
     */
    TextView etaText;
    TextView currentTripText;
    TextView nameText;
    TextView userIdText;
    MenuItem homeMenuItem;
    MenuItem currentRideMenuItem;
    MenuItem paymentMenuItem;
    /**
     * Bound to the login/register button; it is shown only in the guest or blocked drawer state.
     */
    Button cancelRideButton;
    TextView helpLink;
    View rootView;
    TextView settingsItem;
    Activity activity;
    TextView descText;
    TextView statusText;
    ProgressDialog progressDialog2;
    TextView accountInfoText;
    /**
     * An empty or null riderId means no signed-in user: it selects the guest drawer and the guest
     * name label.
     */
    String riderId = "";
    /**
     * A non-empty value, together with a non-empty riderId, makes the header show
     * CryptoUtils.userName.
     */
    String displayName = "";
    ProgressDialog progressDialog;
    /**
     * Any non-empty reason puts the drawer in the guest state and makes the login button refuse
     * when the current-trip view is visible.
     */
    String blockReason = "";
    ProgressBar profilePicProgress;

    /**
     * The dialog cannot be cancelled or dismissed from outside, and the OK button closes it only
     * when a network is present; offline, it shows a toast and the dialog stays open.
     */
    private void showGuestDialog2() {
        View promptView = LayoutInflater.from(MainActivity.this).inflate(R.layout.guest_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is shown before the message view and buttons are looked up, because an
        // AlertDialog builds its content views only when it is first shown.
        dialog.show();
        TextView okBtn = (TextView) promptView.findViewById(R.id.ok_btn);
        TextView tvTitel = (TextView) promptView.findViewById(R.id.tvTitel);
        TextView verifyEmailDesc = (TextView) promptView.findViewById(R.id.verifyEmailDesc);
        verifyEmailDesc.setText(getApplicationContext().getResources().getString(R.string.register_sucess));
        tvTitel.setText(getApplicationContext().getResources().getString(R.string.reg_success));
        tvTitel.setVisibility(View.VISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, EditPayment.class);

                    // "FROM" and "from" are separate extras, because Intent extra keys are
                    // case-sensitive.
                    intent.putExtra("RIDER_ID", riderId);
                    intent.putExtra("FROM", "ADDPAYMENT");
                    intent.putExtra("from", "REGISTRATION");
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This reaches the standard message view inside the dialog frame, not a view from the
        // inflated layout.
        TextView textView2 = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView2.setTypeface(face);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        // The positive button is widened to a weight of 10 within the button bar.
        positiveButtonLL.weight = 10;

        buttonPositive.setLayoutParams(positiveButtonLL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the restriction notice with the given reason as the sub-message; the OK button only
     * dismisses it.
     */
    final void showRestrictionAlert(String resion) {

        View promptView = LayoutInflater.from(MainActivity.this).inflate(R.layout.restriction_alert, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView messagetxt = (TextView) promptView.findViewById(R.id.messagetxt);
        TextView sub_messagetxt = (TextView) promptView.findViewById(R.id.sub_messagetxt);
        TextView okBtn = (TextView) promptView.findViewById(R.id.ok_btn);

        // A null or empty reason falls back to the default text: for example, passing "" shows
        // R.string.restriction_desc.
        if (resion != null && !resion.equals("")) {
            sub_messagetxt.setText(resion);
        } else {
            sub_messagetxt.setText(getResources().getString(R.string.restriction_desc));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView2 = (TextView) dialog.findViewById(android.R.id.message);
        textView2.setGravity(Gravity.CENTER);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView2.setTypeface(face);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        // Centring the button and giving it a weight of 15 makes it fill the bar instead of
        // sitting at one edge.
        positiveButtonLL.gravity = Gravity.CENTER;
        positiveButtonLL.weight = 15;

        buttonPositive.setLayoutParams(positiveButtonLL);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Clears the static mode first, so it is reset even when there is no network and no restart
     * happens.
     */
    private void reloadHome() {
        mode = "";
        String appName = getString(R.string.app_name);

        if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

            String strHome = getString(R.string.nav_home);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("FROM", "home");
            intent.putExtra("ID", riderId);
            // The name comes from the static CryptoUtils.userName, not from the displayName field.
            intent.putExtra("NAME", CryptoUtils.userName);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are
            // removed. Under the standard launch mode, that instance is also recreated and
            // receives these extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects riderId, displayName and blockReason to be set before the call; the drawer state and
     * header text are taken from them once and are not refreshed later.
     */
    private void initViews2() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        cancelRideButton = (Button) findViewById(R.id.loginregister_btn);
        supportLayout = (LinearLayout) findViewById(R.id.support_layout);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        etaText = (TextView) findViewById(R.id.support_text);
        statusText = (TextView) findViewById(R.id.version_text);
        drawerLayout2 = (DrawerLayout) findViewById(R.id.drawer_layout);
        helpLink = (TextView) findViewById(R.id.support_text);
        settingsItem = (TextView) findViewById(R.id.nav_settings);
        descText = (TextView) findViewById(R.id.nav_logout);

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, NewSettingActivity.class);
                    intent.putExtra("FROM", "Main");
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });

        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(intent);
            }
        });

        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    showLogoutDialog();
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

            }
        });

        statusText = (TextView) findViewById(R.id.version_text);
        try {
            // Any lookup failure is only logged, which leaves the version label unchanged. For
            // versionName "2.3" the label reads "Version 2.3 ".
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            int verCode = packageInfo.versionCode;
            statusText.setText("Version " + versionName + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        navigationView.setNavigationItemSelectedListener(this);
        // The toggle ties drawerLayout2 to the static toolbar and uses the two strings as
        // accessibility descriptions for the open and close actions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout2, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.a(drawerToggle);
        drawerToggle.i();
        // The cast needs menubaricon1 to be a bitmap drawable, or it throws ClassCastException.
        // The bitmap is scaled to 29 by 29 pixels before it replaces the toolbar's icon.
        Bitmap imagebitMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.menubaricon1)).getBitmap();
        BitmapDrawable ob = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagebitMap, 29, 29, true));
        getSupportActionBar().D(true);
        getSupportActionBar().v(true);
        getSupportActionBar().C(ob);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        // Every call adds another header view; the progress bar and the name views are then looked
        // up inside the header returned here.
        rootView = navigationView.inflateHeaderView(R.layout.nav_header);
        navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        profilePicProgress = (ProgressBar) rootView.findViewById(R.id.profile_pic_progress_main);

        // These three items are cached as fields; the guest branch below hides its items by
        // looking them up in the menu again.
        Menu menu = navigationView.getMenu();
        homeMenuItem = menu.findItem(R.id.nav_home);
        currentRideMenuItem = menu.findItem(R.id.nav_current_ride);
        paymentMenuItem = menu.findItem(R.id.nav_payment);

        // Guests and blocked accounts only get support and the login/register button
        if (riderId == null || riderId.length() == 0 || (blockReason != null && !blockReason.isEmpty())) {
            supportLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                int verCode = packageInfo.versionCode;
                // In this branch the label is written again with a colon, so "2.3" shows as
                // "Version: 2.3 ".
                statusText.setText("Version: " + versionName + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            etaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                    startActivity(intent);
                }
            });
            accountInfoText.setVisibility(View.GONE);
            cancelRideButton.setText(getResources().getString(R.string.head_login) + " | " + getResources().getString(R.string.header_register));
            cancelRideButton.setVisibility(View.VISIBLE);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_current_ride).setVisible(false);
            menu.findItem(R.id.nav_pre_booking).setVisible(false);
            menu.findItem(R.id.nav_booking).setVisible(false);
            menu.findItem(R.id.nav_payment).setVisible(false);
            menu.findItem(R.id.nav_lost_found).setVisible(false);
            menu.findItem(R.id.nav_contect_us).setVisible(false);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_logout).setVisible(false);
            menu.findItem(R.id.nav_help).setVisible(false);
        } else {
            // In the signed-in state, settings and logout are shown, the login button is hidden,
            // and updateMenuTitles is called.
            supportLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            accountInfoText.setVisibility(View.VISIBLE);
            cancelRideButton.setVisibility(View.GONE);
            updateMenuTitles();
        }

        nameText = (TextView) rootView.findViewById(R.id.user_name);
        userIdText = (TextView) rootView.findViewById(R.id.user_name_id);

        // There are four cases. A non-empty displayName with a non-empty riderId shows
        // CryptoUtils.userName. A non-empty displayName with an empty riderId changes nothing. An
        // empty displayName with no riderId shows the guest label. An empty displayName with a
        // riderId leaves the header as inflated.
        if (!displayName.equals("")) {
            if (null != riderId && !riderId.equals("")) {
                nameText.setText(CryptoUtils.userName);
                userIdText.setVisibility(View.GONE);
            }
        } else if (null == riderId || riderId.equals("") || riderId.length() == 0) {
            nameText.setText(getResources().getString(R.string.guest_id));
            userIdText.setVisibility(View.GONE);
            // The block reason is stored in a view that has just been hidden, so it is not
            // visible.
            userIdText.setText(blockReason);
        }

        cancelRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is refused only when the current-trip view is visible and blockReason is
                // non-empty; in every other case the button opens LoginMobileActivity with FROM
                // set to "login".
                if (currentTripText.getVisibility() == View.VISIBLE) {
                    if (!blockReason.isEmpty()) {
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.cant_login), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginMobileActivity.class);
                        intent.putExtra("FROM", "login");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginMobileActivity.class);
                    intent.putExtra("FROM", "login");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Nothing happens when progressDialog is null or already showing. Any exception from show,
     * such as a failure because the window has gone, is ignored, so no dialog appears and no error
     * is reported.
     */
    final void showProgress() {
        try {
            if ((null != progressDialog) && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }
}
