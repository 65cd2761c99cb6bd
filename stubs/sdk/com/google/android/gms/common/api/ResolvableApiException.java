// Stand-in for Google Play services' com.google.android.gms.common.api.ResolvableApiException (not served).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/** An ApiException the user can resolve by running the status's resolution. */
public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mStatus.getResolution() != null) {
            activity.startIntentSenderForResult(mStatus.getResolution().getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
