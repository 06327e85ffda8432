/*
 * Signs a user in through Google+ with Play services and returns their id, names, email and an
 * OAuth2 token as the activity result. onStart connects a GoogleApiClient that uses the default
 * account. When the connection fails with a resolution, the resolution screen is started with
 * request code 0, and a successful return connects again. Once connected, fetchPersonInfo copies
 * the profile into fields and starts TokenFetchTask, which gets the token off the main thread and
 * then calls finishWithResult. A user-recoverable token error opens a recovery screen with code
 * 201, and onActivityResult then either fetches again or ends the login as cancelled.
 */
package com.zalnezo.albayan.login;

import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.common.PermissionUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

public class GooglePlusLogin extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate and connected in onStart, so it is non-null in every callback that
     * follows.
     */
    public GoogleApiClient apiClient;
    private static boolean resolvedOnce = false;
    /**
     * Keeps a second connection failure from starting another resolution screen while one is
     * already open. It is cleared only when that screen returns RESULT_OK.
     */
    private boolean isResolvingIntent = false;
    /** Set while the recovery screen that TokenFetchTask started is open. */
    private boolean isRecovering = false;
    private String userId;
    /**
     * Written by TokenFetchTask on its background thread and read by finishWithResult after
     * onPostExecute. It stays null when no token was obtained.
     */
    String accessToken;
    private String firstName;
    private String lastName;
    private String email;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .useDefaultAccount()
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient.isConnected()) {
            // Clearing the default account and disconnecting happen only for a connected client,
            // so a later login can pick an account again.
            Plus.AccountApi.clearDefaultAccount(apiClient);
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        if (apiClient.isConnected()) {
            // All profile and account reads need a connected client, so the person is fetched only
            // from here.
            fetchPersonInfo();
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // When result.hasResolution() is false, the login ends as cancelled.
        if (!result.hasResolution()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // While a resolution screen is open, later failures are ignored. If starting it throws,
        // the stack trace is printed and the screen stays open with no result set.
        if (!isResolvingIntent) {
            isResolvingIntent = true;
            try {
                startIntentSenderForResult(result.getResolution().getIntentSender(),
                        0, null, 0, 0, 0);
                return;
            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Request code 0 is the connection resolution started in onConnectionFailed. RESULT_OK
            // reconnects, which leads to onConnected again, and any other result ends the login as
            // cancelled.
            case 0:
                if (resultCode == RESULT_OK) {
                    isResolvingIntent = false;
                    apiClient.connect();
                    break;
                }

                if (requestCode == 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }

                break;

            // Request code 201 is the recovery screen started from TokenFetchTask. Any result
            // other than RESULT_OK or RESULT_CANCELED leaves the activity open.
            case 201:

                if (resultCode == RESULT_CANCELED) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else if (resultCode == RESULT_OK) {
                    // The user allowed access, so the token is fetched again.
                    isRecovering = false;
                    new TokenFetchTask().execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        apiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void fetchPersonInfo() {
        // If no current person is available, nothing further happens and the activity stays open
        // without a result.
        if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
            Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
            userId = person.getId();
            firstName = person.getName().getGivenName();
            lastName = person.getName().getFamilyName();

            AppLogger.verbose("Debug-", "" + person);

            // The accounts permission is checked from API 23 on. Without it, email stays null and
            // a permission request is made, but the token task still starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.hasAccountsPermission(this)) {
                    email = Plus.AccountApi.getAccountName(apiClient);

                } else {
                    PermissionUtils.requestAccountsPermission(this);
                }
            } else {
                email = Plus.AccountApi.getAccountName(apiClient);
            }

            new TokenFetchTask().execute();
        }
    }

    /**
     * Every key is put even when its value is null, such as the token after a failed fetch or the
     * email when the accounts permission is missing.
     */
    private void finishWithResult() {
        Bundle bundle = new Bundle();

        bundle.putString("gp_user_id", userId);
        bundle.putString("gp_user_token", accessToken);
        bundle.putString("gp_first_name", firstName);
        bundle.putString("gp_last_name", lastName);
        bundle.putString("gp_user_email", email);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class TokenFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... voids) {

            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.hasAccountsPermission(GooglePlusLogin.this)) {

                        // GoogleAuthUtil.getToken blocks on the network, which is why it runs in
                        // doInBackground. The scope string asks for the plus.login OAuth2 scope.
                        accessToken = GoogleAuthUtil.getToken(GooglePlusLogin.this,
                                "" + Plus.AccountApi.getAccountName(apiClient),
                                "oauth2:https://www.googleapis.com/auth/plus.login ");

                    } else {
                        // Without the permission no token is fetched and accessToken is left
                        // unchanged, yet onPostExecute still finishes with the result.
                        PermissionUtils.requestAccountsPermission(GooglePlusLogin.this);
                    }
                } else {
                    accessToken = GoogleAuthUtil.getToken(GooglePlusLogin.this,
                            "" + Plus.AccountApi.getAccountName(apiClient),
                            "oauth2:https://www.googleapis.com/auth/plus.login ");
                }

            } catch (UserRecoverableAuthException userAuthEx) {
                // Code 201 sends this recovery screen's outcome to case 201, which fetches the
                // token again on RESULT_OK; until then the login stays open.
                isRecovering = true;
                startActivityForResult(userAuthEx.getIntent(), 201);
            } catch (GoogleAuthException | IOException authEx) {
                // Other auth and network failures are only logged. The login then finishes with
                // whatever accessToken holds, which is null on a first attempt.
                authEx.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void t) {
            super.onPostExecute(t);
            // Runs even when no token was obtained; accessToken is then null in the result. While
            // the recovery screen is open, its outcome decides instead.
            if (!isRecovering) {
                finishWithResult();
            }
        }
    }

}
