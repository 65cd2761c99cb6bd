package com.valsario.Service;

import com.google.firebase.iid.n_2;

/**
 * Declares no members; all behaviour comes from its superclass.
 */
public class MyFirebaseInstanceIDService extends n_2 {

}
