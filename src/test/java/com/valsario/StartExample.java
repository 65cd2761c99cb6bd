package com.valsario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.Driverlive.R;
import com.valsario.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.Backend;

/**
 * The start: the launcher on a phone that Robolectric stands in for, against the replacement server.
 * A new driver (the server's seeded one) signs in; each screen's texts and the next screen are printed.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The host's part: the server, the app pointed at it, location on and allowed, network up.
        Backend backend = TestHost.backend();
        TestHost.deviceReady();
        System.out.println("server: " + backend.url());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Activity chooser = open(splash);

        show(chooser);
        tap(chooser, R.id.btn_register);
        Activity phone = open(chooser);

        show(phone);
        ((EditText) phone.findViewById(R.id.edtPhone)).setText("791234567");
        tap(phone, R.id.btnSubmit);
        Activity login = open(phone);

        TestHost.idleUntil("the SMS code", () -> login.findViewById(R.id.lyOtpImage).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        show(login);
        String code = backend.otpFor("+41", "791234567");
        System.out.println("   SMS from the server: " + code);
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tap(login, R.id.btnSubmitOtp);
        TestHost.idleUntil("the e-mail step", () -> login.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        show(login);
        ((EditText) login.findViewById(R.id.text_email)).setText("driver@valsario.test");
        ((EditText) login.findViewById(R.id.text_pswd)).setText("Drive-2024");
        tap(login, R.id.btn_login);
        TestHost.idleUntil("the driver's home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = open(login);
        show(home);
    }

    /** Builds the activity the last one started, as the phone would, and prints which it is. */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        List<String> extras = new ArrayList<>();
        for (String key : intent.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(intent.getExtras().keySet())) {
            extras.add(key + "=" + intent.getExtras().get(key));
        }
        System.out.println("   -> opens " + intent.getComponent().getShortClassName() + " " + extras);
        try {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(next, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tap(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        System.out.println("   taps \"" + view.getText() + "\"");
        view.performClick();
    }

    /** The screen's name and the texts a user sees on it (an empty field shows its hint, in brackets). */
    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + ": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString().trim()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                texts.add(shown);
            }
        }
    }
}
