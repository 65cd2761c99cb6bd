/*
 * Checks that CryptoUtils returns decrypted text unchanged, that encryption is randomized, that
 * bad input gives an empty string, and that a changed aesKey cannot read older cipher text. The
 * key test swaps the shared static key and puts it back in finally, because the other tests use
 * the same key.
 */
package com.valsario.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void decryptGivesBackWhatEncryptMade() {
        // Quotes and a non-ASCII character are included, so the round trip covers more than plain
        // ASCII.
        String json = "{\"UserId\":\"42\",\"Language\":\"de\",\"Name\":\"Zoë\"}";
        String cipher = CryptoUtils.encrypt(json);
        assertNotEquals(json, cipher);
        assertEquals(json, CryptoUtils.decrypt(cipher));
    }

    @Test
    public void theSameTextEncryptsDifferentlyEachTime() {
        // Two encryptions of the same text differ, so equal plain values cannot be found by
        // comparing their cipher texts.
        assertNotEquals(CryptoUtils.encrypt("7"), CryptoUtils.encrypt("7"));
    }

    @Test
    public void textsThatAreNoCipherTextDecryptToEmpty() {
        assertEquals("", CryptoUtils.decrypt(null));
        assertEquals("", CryptoUtils.decrypt(""));
        // Short digit strings and text that is not Base64 both give an empty string instead of
        // throwing.
        assertEquals("", CryptoUtils.decrypt("1001"));
        assertEquals("", CryptoUtils.decrypt("not base64 at all!"));
        assertEquals("", CryptoUtils.encrypt(null));
    }

    @Test
    public void anotherKeyCannotReadIt() {
        String cipher = CryptoUtils.encrypt("secret");
        String key = CryptoUtils.aesKey;
        try {
            CryptoUtils.aesKey = "another-key";
            assertNotEquals("secret", CryptoUtils.decrypt(cipher));
        } finally {
            CryptoUtils.aesKey = key;
        }
    }
}
