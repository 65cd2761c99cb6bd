/*
 * First screen of the login flow, offering three actions that each check for a connection.
 * Register opens LoginMobileActivity marked as coming from register. Sign-up and lost-password
 * open a web page in the browser, built from a base URL, the current language code and a suffix
 * held in AppConstants. onCreate sets the status bar color, the language and the login type before
 * init wires the views and applyFontScale adjusts text sizes, so the language is already set when
 * any click builds a URL.
 */
package com.valsario;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Driverlive.R;

public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener{
    Button registerButton, signUpButton;
    TextView forgotPasswordView;

    /**
     * Set to this activity in init and passed as the context for network checks and dialogs.
     */
    Activity activity;

    public LoginRegisterActivity() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finished_activity")) {
                    finish();
                }
            }
        };
    }

    private void init() {
        activity = this;
        registerButton = (Button) findViewById(R.id.btn_register);
        signUpButton = (Button) findViewById(R.id.btn_sigup);
        forgotPasswordView = (TextView) findViewById(R.id.txt_lostpaswd);

        registerButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

    }

    /**
     * Runs after init, since it needs the views. When the system font scale is above 1.0, for
     * example 1.3, the three labels get fixed sizes of 10 and 14 sp, which the scale still
     * enlarges. At 1.0 or below, the layout sizes stay as they are.
     */
    private void applyFontScale(){
        boolean largeFonts = getResources().getConfiguration().fontScale > 1.0;
        if(largeFonts){
            forgotPasswordView.setTextSize(10f);
            registerButton.setTextSize(14f);
            signUpButton.setTextSize(14f);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_register:
                // When offline, an alert built from the alert_internet string is shown instead of
                // moving on.
                if(NetworkUtils.isNetworkConnected(activity)){
                    Intent intent = new Intent(this, LoginMobileActivity.class);
                    intent.putExtra("FROM", "register");
                    startActivity(intent);
                } else {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_internet));
                }
                break;

            case R.id.btn_sigup:
                if(NetworkUtils.isNetworkConnected(activity)){
                    // The language code sits between the base and the suffix. For "en" the URL is
                    // registerUrlEn + "en" + registerUrlSuffix, and every other language uses
                    // registerUrlOther. Offline, nothing happens and no message is shown.
                    if (AppConstants.language.equals("en")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(AppConstants.registerUrlEn + AppConstants.language
                                        + AppConstants.registerUrlSuffix));
                        startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(AppConstants.registerUrlOther + AppConstants.language
                                        + AppConstants.registerUrlSuffix));
                        startActivity(i);

                    }
                }
                break;

            case R.id.txt_lostpaswd:
                if (NetworkUtils.isNetworkConnected(activity)) {
                    // Built the same way as the sign-up links, with its own base and suffix and no
                    // special case for English.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.forgotPasswordUrl + AppConstants.language + AppConstants.forgotPasswordSuffix));
                    startActivity(i);
                } else {
                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.alert_internet));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginreg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent));
        }

        FirebaseAnalytics.getInstance(this);
        // Must run before any click handler reads AppConstants.language to build a URL.
        AppHelper.setLanguageFromLocale();
        // The login type comes from a string resource and is stored in the shared AppConstants.
        AppConstants.loginType = (getResources().getString(R.string.gcm_check_logintype));

        getSharedPreferences(AppConstants.prefsName,
                Context.MODE_PRIVATE);

        init();
        applyFontScale();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the whole process with System.exit(0) rather than finishing only this
        // activity, and the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read and dropped, and every item goes straight to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

}
