// Stand-in for Google Play services' com.google.android.gms.common.api.Api. Play services is an
// on-device host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.common.api;

/**
 * Names one Play services API that a {@link GoogleApiClient} connects to.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
