/*
 * Checks Facebook and Google sign-in from the login options screen, moving between that screen and
 * the login activity it starts for a result. For Facebook, only the launch of the SDK screen is
 * run; after that the test feeds hand-built result intents back to the options screen. For Google,
 * GooglePlusLogin is built either from the captured intent or on its own. The device's
 * AccountManager is primed with accounts, tokens and permission, and the test idles until the
 * activity finishes before reading its result code and extras. The session, the database and the
 * preferences show what a successful result left behind.
 */
package com.zalnezo.albayan.login;

import static com.zalnezo.albayan.TestSupport.assertDialog;
import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.CardSelectorActivity;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs 7 and 8: sign up or sign in with Facebook or Google. Facebook runs to the SDK's login
 * screen, and the app's side goes on from the result FacebookLogin hands back; Google runs
 * through GooglePlusLogin and the device's account.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends AppScreens {

    /**
     * Auth tokens are stored under this exact type, trailing space included, so a token set here
     * is found only if GooglePlusLogin requests the same type.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login ";

    @Test
    public void facebookButtonRunsTheFacebookLoginScreen() {
        openLoginOptions("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        assertEquals(FacebookLogin.class.getName(), login.getComponent().getClassName());

        FacebookLogin facebook = Robolectric.buildActivity(FacebookLogin.class, login).setup().get();
        // Setting up FacebookLogin is enough for it to start the SDK's activity.
        Intent sdk = shadowOf(facebook).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
    }

    @Test
    public void facebookResultSignsUpANewUser() {
        openLoginOptions("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        // These extras take the place of what FacebookLogin would return; no backend user has this
        // email, and the result leads to card selection.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("fb_user_email", "fatima@example.com").putExtra("fb_user_id", "1001")
                .putExtra("fb_user_token", "fb-token").putExtra("fb_first_name", "Fatima")
                .putExtra("fb_last_name", "Saeed"));

        assertStarted(CardSelectorActivity.class);
        SessionManager session = SessionManager.getInstance();
        assertEquals("fatima@example.com", session.getEmail());
        assertEquals("Fatima", session.getFirstName());
        // Facebook results record login type 1, while the Google sign-in below records 2.
        assertEquals(1, DatabaseManager.getInstance().getUserIntProperty("loginType"));
        // The session's token must equal the one saved in preferences.
        assertEquals(session.getAccessToken(), PreferenceStore.getString(activity, "access_token"));
    }

    @Test
    public void facebookWithoutEmailOrWithAnErrorShowsItsDialog() {
        openLoginOptions("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        // A cancelled result carries an FB_CALL_BACK code, and that code decides which error
        // dialog is shown.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra("FB_CALL_BACK", "FB_CB_NO_EMAIL"));
        assertDialog(R.string.fb_login_no_email_provided);

        // The options screen stays usable after the first dialog, so a second launch can check the
        // other code.
        login = clickForResult(R.id.btn_existing_user_facebook);
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra("FB_CALL_BACK", "FB_CB_ERROR"));
        assertDialog(R.string.fb_login_error);
    }

    @Test
    public void googleSignsInARegisteredUserWithTheDevicesAccount() throws Exception {
        // The Google account's email is registered on the backend first, and the result then leads
        // to the home screen rather than card selection.
        new RegisteredUser(backend, "omar@example.com", "", 2).register("Sam", "+971509990002");
        Account account = new Account("omar@example.com", "com.google");
        Bundle names = new Bundle();
        // given_name is stored as the account's user data and comes back as gp_first_name.
        names.putString("given_name", "Omar");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(account, null, names);
        accounts.setAuthToken(account, SCOPE, "google-token");
        // Without this grant, GooglePlusLogin asks for the permission instead of reading the
        // account, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        openLoginOptions("existingUser");
        Intent login = clickForResult(R.id.btn_existing_user_google);
        GooglePlusLogin google = Robolectric.buildActivity(GooglePlusLogin.class, login).setup().get();
        // The login ends by finishing, so the test idles until then or until the 10000 limit is
        // reached.
        TestSupport.idleUntil(google::isFinishing, 10000);
        ShadowActivity result = shadowOf(google);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("google-token", result.getResultIntent().getStringExtra("gp_user_token"));
        assertEquals("Omar", result.getResultIntent().getStringExtra("gp_first_name"));

        // The Google result is handed back to the options screen exactly as GooglePlusLogin
        // produced it.
        shadowOf(activity).receiveResult(login, result.getResultCode(), result.getResultIntent());
        assertStarted(DeliveryHomeActivity.class);
        assertEquals("omar@example.com", SessionManager.getInstance().getEmail());
        assertEquals(2, DatabaseManager.getInstance().getUserIntProperty("loginType"));
    }

    @Test
    public void googleAsksForTheAccountsPermissionAndForConsentBeforeTheToken() {
        Account account = new Account("omar@example.com", "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // No user data and no token: the first run has no permission, and the second run has no
        // token yet.
        accounts.addAccountExplicitly(account, null, null);
        // Without the accounts permission the account name is not read, and the user is asked.
        GooglePlusLogin google = Robolectric.buildActivity(GooglePlusLogin.class).setup().get();
        TestSupport.idleUntil(google::isFinishing, 10000);
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                shadowOf(google).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(google).getResultIntent().getStringExtra("gp_user_email"));

        // With it, the token first needs the user's consent; the login waits for that screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // With a registered authenticator and no stored token, asking for the token needs a
        // consent screen, which is launched for a result with request code 201.
        shadowOf(accounts).addAuthenticator("com.google");
        GooglePlusLogin consenting = Robolectric.buildActivity(GooglePlusLogin.class).setup().get();
        ShadowActivity shadow = shadowOf(consenting);
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null
                && shadow.peekNextStartedActivityForResult().requestCode == 201, 10000);
        // The login stays open while consent is pending, instead of finishing without a token.
        assertFalse(consenting.isFinishing());
        // The token is set before the consent result arrives, so the repeated request finds it.
        accounts.setAuthToken(account, SCOPE, "google-token");
        shadow.callOnActivityResult(201, Activity.RESULT_OK, null);
        TestSupport.idleUntil(consenting::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("google-token", shadow.getResultIntent().getStringExtra("gp_user_token"));
    }

    @Test
    public void googleWithNoAccountOnTheDeviceEndsCancelled() {
        GooglePlusLogin google = Robolectric.buildActivity(GooglePlusLogin.class).setup().get();
        idle();
        // The connection fails and asks the user to choose or add an account; the user backs out.
        ShadowActivity.IntentSenderRequest chooser = shadowOf(google).getLastIntentSenderRequest();
        // Answering that request code with a cancel is what ends the login.
        shadowOf(google).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);

        assertTrue(google.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
    }

    private Intent clickForResult(int id) {
        click(id);
        // A launch for a result is recorded both as a plain started activity and as a for-result
        // request; the plain record is dropped so that later assertStarted checks do not see this
        // launch.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
