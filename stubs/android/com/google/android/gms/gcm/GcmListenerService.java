// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (GCM push).
// GCM is an on-device host service that no registry serves here. A push reaches the app as the
// host delivers it: a call of onMessageReceived with the sender and the message's data Bundle.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives the app's push messages.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
