// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException. Play
// services is an on-device host service that no registry serves here; this keeps only what the
// app calls.
package com.google.android.gms.auth;

/**
 * A token request that the account's authenticator refused.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
