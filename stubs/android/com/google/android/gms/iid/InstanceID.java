// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID. Instance IDs are an
// on-device host service that no registry serves here. The token is made locally: a random value
// kept on the device per sender and scope, the same on every call until the app's data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * This app instance's identity, and the tokens that let a sender reach it.
 */
public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            // A random value made on the device that no push server issued; the real InstanceID
            // asks the GCM servers for the token, and the extras are ignored here.
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).apply();
        }
        return token;
    }
}
