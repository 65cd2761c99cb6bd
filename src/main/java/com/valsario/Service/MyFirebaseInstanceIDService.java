/*
 * An empty subclass of FirebaseInstanceIdService; it adds no behavior of its own.
 */
package com.valsario.Service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

}
