package com.zalnezo.albayan.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Custom {@link InstanceIDListenerService} to trigger {@link RegistrationIntentService} which
 * handles the GCM token refresh logic instead of {@link InstanceIDListenerService}.
 */
public class AGInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated; starts {@link RegistrationIntentService}
     * to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
        // The token fetch runs in RegistrationIntentService, whose onHandleIntent runs on a worker
        // thread.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
