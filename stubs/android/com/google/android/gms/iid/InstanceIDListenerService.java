// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService.
// Instance IDs are an on-device host service that no registry serves here; the host calls
// onTokenRefresh when the tokens must be fetched again.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told by the host when this instance's tokens must be fetched again.
 */
public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
