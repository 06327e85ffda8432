// Stand-in for Google Play services' com.google.android.gms.common.api.Scope. Play services is an
// on-device host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.common.api;

/**
 * An OAuth 2.0 scope that a {@link GoogleApiClient} asks for.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
