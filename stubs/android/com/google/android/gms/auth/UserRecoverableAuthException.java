// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException.
// Play services is an on-device host service that no registry serves here; this keeps only what
// the app calls.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A token request that needs the user's consent first; {@link #getIntent()} opens that screen.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
