package com.valsario.Common;

/** Receives a server reply body and the request code the caller sent it under. */
public interface ResponseListener {
    void onResponse(String response, int requestCode);
}
