// Stand-in for Google Play services' com.google.android.gms.plus.Account (Plus.AccountApi). The
// Plus API is an on-device host service that no registry serves; this keeps only what the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google account a connected client signed in with.
 */
public interface Account {
    void clearDefaultAccount(GoogleApiClient client);

    String getAccountName(GoogleApiClient client);
}
