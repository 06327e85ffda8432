// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. Play
// services is an on-device host service that no registry serves here. Connecting answers from the
// device's Google accounts (AccountManager): it connects when there is one and fails with
// SIGN_IN_REQUIRED, whose resolution is the system's account chooser, when there is none.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to Play services on behalf of the device's Google account. The outcome reaches the
 * listeners on the main thread, as the host's service would deliver it.
 */
public class GoogleApiClient {
    /** The account type of the device's Google accounts. */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.connectionCallbacks = builder.connectionCallbacks;
        this.failedListeners = builder.failedListeners;
    }

    /**
     * Each call posts a new check, so repeated calls run the callbacks again;
     * onConnectionSuspended is never called here, while Play services calls it when its service
     * connection drops.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any Google account on the device makes the connection succeed; the APIs and
                // scopes given to the builder play no part, since the builder drops them.
                if (AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE).length > 0) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        // The connection hint is always null in this stub.
                        callbacks.onConnected(null);
                    }
                } else {
                    Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE));
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The context the client was built with; the stand-in's Plus API reads the device's accounts
     * through it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Called when the client has connected or its connection was suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Called when the client could not connect.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is dropped, so build() never requires one; Play services' builder throws when no
         * API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /** The device's (first) Google account is the one used. */
        public Builder useDefaultAccount() {
            return this;
        }

        /**
         * The scope is dropped, so connecting never asks the user to consent to it.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
