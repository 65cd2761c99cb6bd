package com.valsario.Classes;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.stripe.android.PaymentConfiguration;
import com.valsario.Driverlive.R;

/**
 * The application: a static handle for code without a Context, and the one Volley queue the
 * screens send their requests through.
 */
public class ValsaRioApplication extends Application {
    public static final String TAG = ValsaRioApplication.class.getSimpleName();

    private static ValsaRioApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The card screens (EditPayment) read the publishable key from PaymentConfiguration.
        PaymentConfiguration.init(this, getString(R.string.stripe_publishable_key));
    }

    public static synchronized ValsaRioApplication getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Queues a request under a tag; an empty tag queues it under {@link #TAG}. */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }
}
