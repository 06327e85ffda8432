// Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google sign-in). The Plus
// API is an on-device host service that no registry serves here. It answers from the device's
// Google account (AccountManager): the account name is its e-mail, the person's id is derived from
// it, and the given and family names are the account's user data "given_name" and "family_name".
// With no connected client (no account on the device) it answers null.
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Entry point of the Plus API: the API to add to a client, its sign-in scope, and the account and
 * people calls.
 */
public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            // The device's first Google account stays the default: there is nothing to forget.
        }

        @Override
        public String getAccountName(GoogleApiClient client) {
            android.accounts.Account account = deviceAccount(client);
            return account == null ? null : account.name;
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            final android.accounts.Account account = deviceAccount(client);
            if (account == null) {
                return null;
            }
            final AccountManager accountManager = AccountManager.get(client.getContext());
            return new Person() {
                @Override
                public String getId() {
                    // A name-based UUID of the account's e-mail, the same on every call for that
                    // account, but not the Google profile id that the real Person gives.
                    return UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString();
                }

                @Override
                public Name getName() {
                    return new Name() {
                        @Override
                        public String getGivenName() {
                            return accountManager.getUserData(account, "given_name");
                        }

                        @Override
                        public String getFamilyName() {
                            return accountManager.getUserData(account, "family_name");
                        }
                    };
                }
            };
        }
    };

    private Plus() {
    }

    private static android.accounts.Account deviceAccount(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        android.accounts.Account[] accounts = AccountManager.get(client.getContext())
                .getAccountsByType(GoogleApiClient.GOOGLE_ACCOUNT_TYPE);
        // Always the first Google account, even when the user picked another one in the chooser
        // that connect() offers.
        return accounts.length > 0 ? accounts[0] : null;
    }
}
