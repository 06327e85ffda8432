/*
 * Fetches a GCM registration token for the app's sender id on the IntentService worker thread,
 * saves it in preferences under "gcm_token", then broadcasts "registrationComplete" locally.
 */
package com.zalnezo.albayan.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.google.android.gms.iid.InstanceID;

/**
 * Handles the GCM Registration Id generation.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, so it must run off the main thread as it does here;
            // any failure skips the save and is only logged.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            AppLogger.info(TAG, "GCM Registration Token: " + token);

            PreferenceStore.putString(this, "gcm_token", token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Notify listeners that registration has finished, whether or not it succeeded.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
