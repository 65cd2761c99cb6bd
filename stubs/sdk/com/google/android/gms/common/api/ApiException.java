// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException (not served).
package com.google.android.gms.common.api;

/** A failed Google API call, carrying its Status. */
public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
