package com.valsario.Common;

import java.security.GeneralSecurityException;

/**
 * The app's shared crypto and small shared flags: the `data` field of requests and replies and the
 * ids kept in the preferences are encrypted with {@link AesCipher} under {@link #aesKey}.
 */
public class CryptoUtils {
    public static String aesKey = "valsario-rides-data-key";

    /** Encrypts a request body or a value to store; "" when it can't. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return AesCipher.encrypt(aesKey, plain);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /** Decrypts what {@link #encrypt} made; "" for an empty, foreign or damaged text. */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return AesCipher.decrypt(aesKey, text).trim();
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }
}
