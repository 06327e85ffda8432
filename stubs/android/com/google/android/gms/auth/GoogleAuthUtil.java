// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil. Play services is
// an on-device host service that no registry serves here. The token comes from the device's
// account (AccountManager): its authenticator issues it, or asks for consent first.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

/**
 * Fetches OAuth 2.0 tokens for the device's Google accounts. Blocks; call it off the main thread.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Account account = new Account(accountName, GoogleApiClient.GOOGLE_ACCOUNT_TYPE);
        Bundle result;
        try {
            result = AccountManager.get(context)
                    .getAuthToken(account, scope, null, false, null, null).getResult();
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token != null) {
            return token;
        }
        Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
        if (consent != null) {
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        throw new GoogleAuthException("No token for " + accountName);
    }
}
