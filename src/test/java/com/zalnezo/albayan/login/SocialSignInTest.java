package com.zalnezo.albayan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.backend.BackendServer;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.CardSelectorActivity;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.LoginOptionsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 7 and 8: sign up or sign in with Facebook or Google. Facebook runs to the SDK's login
 * screen, and the app's side goes on from the result FacebookLogin hands back; Google runs
 * through GooglePlusLogin and the device's account.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login ";

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private LoginOptionsActivity options;

    @Before
    public void freshSession() {
        // The singletons outlive each test's application.
        AppUtils.dismissProgressDialog();
        SessionManager.getInstance().clearSessionData();
        DatabaseManager.getInstance().clearAll();
    }

    @Test
    public void facebookButtonRunsTheFacebookLoginScreen() {
        open("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        assertEquals(FacebookLogin.class.getName(), login.getComponent().getClassName());

        FacebookLogin facebook = Robolectric.buildActivity(FacebookLogin.class, login).setup().get();
        Intent sdk = shadowOf(facebook).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
    }

    @Test
    public void facebookResultSignsUpANewUser() {
        open("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        shadowOf(options).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("fb_user_email", "fatima@example.com").putExtra("fb_user_id", "1001")
                .putExtra("fb_user_token", "fb-token").putExtra("fb_first_name", "Fatima")
                .putExtra("fb_last_name", "Saeed"));

        assertStarted(options, CardSelectorActivity.class);
        SessionManager session = SessionManager.getInstance();
        assertEquals("fatima@example.com", session.getEmail());
        assertEquals("Fatima", session.getFirstName());
        assertEquals(1, DatabaseManager.getInstance().getUserIntProperty("loginType"));
        assertEquals(session.getAccessToken(), PreferenceStore.getString(options, "access_token"));
    }

    @Test
    public void facebookWithoutEmailOrWithAnErrorShowsItsDialog() {
        open("newUser");
        Intent login = clickForResult(R.id.btn_existing_user_facebook);
        shadowOf(options).receiveResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra("FB_CALL_BACK", "FB_CB_NO_EMAIL"));
        assertDialog(R.string.fb_login_no_email_provided);

        login = clickForResult(R.id.btn_existing_user_facebook);
        shadowOf(options).receiveResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra("FB_CALL_BACK", "FB_CB_ERROR"));
        assertDialog(R.string.fb_login_error);
    }

    @Test
    public void googleSignsInARegisteredUserWithTheDevicesAccount() throws Exception {
        registerUser(backend.server, "omar@example.com", "", 2, "+971509990002");
        Account account = new Account("omar@example.com", "com.google");
        Bundle names = new Bundle();
        names.putString("given_name", "Omar");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(account, null, names);
        accounts.setAuthToken(account, SCOPE, "google-token");

        open("existingUser");
        Intent login = clickForResult(R.id.btn_existing_user_google);
        GooglePlusLogin google = Robolectric.buildActivity(GooglePlusLogin.class, login).setup().get();
        TestSupport.idleUntil(google::isFinishing, 10000);
        ShadowActivity result = shadowOf(google);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("google-token", result.getResultIntent().getStringExtra("gp_user_token"));
        assertEquals("Omar", result.getResultIntent().getStringExtra("gp_first_name"));

        shadowOf(options).receiveResult(login, result.getResultCode(), result.getResultIntent());
        assertStarted(options, DeliveryHomeActivity.class);
        assertEquals("omar@example.com", SessionManager.getInstance().getEmail());
        assertEquals(2, DatabaseManager.getInstance().getUserIntProperty("loginType"));
    }

    @Test
    public void googleWithNoAccountOnTheDeviceEndsCancelled() {
        GooglePlusLogin google = Robolectric.buildActivity(GooglePlusLogin.class).setup().get();
        idle();
        // The connection fails and asks the user to choose or add an account; the user backs out.
        ShadowActivity.IntentSenderRequest chooser = shadowOf(google).getLastIntentSenderRequest();
        shadowOf(google).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);

        assertTrue(google.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
    }

    private void open(String userMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOptionsActivity.class)
                .putExtra("LoginActivityUser", userMode);
        options = Robolectric.buildActivity(LoginOptionsActivity.class, intent).setup().get();
        idle();
    }

    private Intent clickForResult(int id) {
        options.findViewById(id).performClick();
        idle();
        shadowOf(options).getNextStartedActivity();
        return shadowOf(options).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
    }

    private void assertDialog(int messageRes) {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(options.getString(messageRes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowDialog.reset();
    }

    /**
     * A registered user (verified mobile, own water card) made on the backend directly; loginType
     * 0 is email and password, 1 Facebook, 2 Google.
     */
    public static void registerUser(BackendServer server, String email, String password, int loginType,
                                    String mobile) throws Exception {
        String token = post(server, "/v1/verifyEmail", json("Email", email, "Password", password, "LoginType", loginType))
                .get("AccessToken").getAsString();
        post(server, "/v1/otp", json("AccessToken", token, "MobileNumber", mobile, "Name", "Sam", "OTPKind", 0));
        post(server, "/v1/Validateotp", json("AccessToken", token, "OTP", server.lastOtp(mobile), "OTPKind", 0));
        post(server, "/v1/signup", json("AccessToken", token, "Name", "Sam", "Address", "Villa 9",
                "City", "Dubai", "Locality", "Al Barsha"));
    }

    private static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                o.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        return o;
    }

    private static JsonObject post(BackendServer server, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
