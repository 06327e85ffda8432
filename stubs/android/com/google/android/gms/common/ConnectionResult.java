// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult. Play services
// is an on-device host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * The outcome of a Play services connection: a status code and, when the user can fix the
 * problem, the screen that does it.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
