/*
 * Receives the result of a token request: either error text or the token.
 */
package com.valsario;

public interface TokenCallback {
    void onError(String error);

    void onToken(String token);
}
