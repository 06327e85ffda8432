package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 4, 5, 6, 9 and 10: sign up and sign in with email, welcome back, the terms and privacy
 * pages and forgot password, through LoginOptionsActivity and its fragments against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String EMAIL = "sam@example.com";
    private static final String PASSWORD = "secret1";

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private LoginOptionsActivity activity;

    @Before
    public void freshSession() {
        // The singletons outlive each test's application.
        AppUtils.dismissProgressDialog();
        SessionManager.getInstance().clearSessionData();
        DatabaseManager.getInstance().clearAll();
    }

    @Test
    public void signUpWithEmailOpensCardSelector() {
        open("newUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, "new.user@example.com");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_up);

        assertStarted(CardSelectorActivity.class);
        assertEquals("new.user@example.com", SessionManager.getInstance().getEmail());
        assertEquals(SessionManager.getInstance().getAccessToken(),
                PreferenceStore.getString(activity, "access_token"));
    }

    @Test
    public void emailFormChecksItsInputBeforeSending() {
        open("newUser");
        click(R.id.btn_existing_user_email);
        click(R.id.btn_email_sign_up);
        assertEquals(text(R.string.email_sign_in_email_error), error(R.id.edt_email));
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_password));

        type(R.id.edt_email, "sam@example");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_up);
        assertEquals(text(R.string.email_sign_in_email_invalid_error), error(R.id.edt_email));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInWithEmailGoesHome() throws Exception {
        registerUser();
        open("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, EMAIL);
        type(R.id.edt_password, "wrong-password");
        click(R.id.btn_email_sign_in);
        assertDialog(R.string.invalid_credentials);

        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
        assertEquals("Sam", SessionManager.getInstance().getFirstName());
    }

    @Test
    public void signInRoutesUnknownAndUnfinishedUsersByTheirStatus() throws Exception {
        post("/v1/verifyEmail", json("Email", "half.done@example.com", "Password", PASSWORD, "LoginType", 0));
        open("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, "nobody@example.com");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertDialog(R.string.email_not_exist_sign_up_error);

        // Signed up earlier but stopped before giving a mobile number: back to the card selector.
        type(R.id.edt_email, "half.done@example.com");
        click(R.id.btn_email_sign_in);
        assertStarted(CardSelectorActivity.class);
    }

    @Test
    public void welcomeBackAsksOnlyForThePassword() throws Exception {
        registerUser();
        // What the menu's logout leaves behind.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "LOGGED_IN_MODE", "NOT_LOGGED_IN_EXISTING");
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "NOT_LOGGED_IN_EXISTING_NAME", "Sam");
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "NOT_LOGGED_IN_EXISTING_EMAIL", EMAIL);
        open("existingUser");
        assertEquals("Welcome back, Sam!", shownText(R.id.txt_sign_in_welcome_back_message));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_existing_user_sign_in_message).getVisibility());

        click(R.id.btn_existing_user_email);
        assertEquals("Hi Sam", shownText(R.id.txt_email_sign_in_existing_user));
        click(R.id.btn_email_sign_in);
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_password));
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
    }

    @Test
    public void termsAndPrivacyOpenInTheWebScreen() {
        open("newUser");
        click(R.id.txt_terms_and_conditions);
        assertEquals(text(R.string.terms_and_conditions_screen_title), shownText(R.id.txt_toolbar_title));
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("terms_and_conditions.pdf"));

        activity.onBackPressed();
        idle();
        click(R.id.txt_privacy_policy);
        assertEquals(text(R.string.privacy_policy_screen_title), shownText(R.id.txt_toolbar_title));
    }

    @Test
    public void forgotPasswordSetsANewPasswordAndSignsIn() throws Exception {
        registerUser();
        open("existingUser");
        click(R.id.btn_existing_user_email);
        click(R.id.txt_email_sign_in_forgot_password_message);
        assertEquals(text(R.string.email_sign_in_email_error), error(R.id.edt_email));
        type(R.id.edt_email, EMAIL);
        click(R.id.txt_email_sign_in_forgot_password_message);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.edt_forgot_password_verification_otp) != null, 10000);

        click(R.id.btn_forgot_password_verification_otp_submit);
        assertEquals(text(R.string.otp_empty_error), error(R.id.edt_forgot_password_verification_otp));
        String otp = backend.server.lastOtp(EMAIL);
        type(R.id.edt_forgot_password_verification_otp, otp.equals("0000") ? "1111" : "0000");
        click(R.id.btn_forgot_password_verification_otp_submit);
        assertDialog(R.string.wrong_otp_code);

        type(R.id.edt_forgot_password_verification_otp, otp);
        click(R.id.btn_forgot_password_verification_otp_submit);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.edt_change_password) != null, 10000);
        click(R.id.btn_email_login);
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_change_password));
        type(R.id.edt_change_password, "newSecret2");
        click(R.id.btn_email_login);
        assertStarted(DeliveryHomeActivity.class);
    }

    private void open(String userMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOptionsActivity.class)
                .putExtra("LoginActivityUser", userMode);
        activity = Robolectric.buildActivity(LoginOptionsActivity.class, intent).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private String shownText(int id) {
        TextView view = (TextView) activity.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private String text(int stringRes) {
        return activity.getString(stringRes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(Class<?> screen) {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
    }

    private void assertDialog(int messageRes) {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(messageRes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowDialog.reset();
    }

    /** A registered user (verified mobile, own water card) made on the backend directly. */
    private void registerUser() throws Exception {
        String token = post("/v1/verifyEmail", json("Email", EMAIL, "Password", PASSWORD, "LoginType", 0))
                .get("AccessToken").getAsString();
        post("/v1/otp", json("AccessToken", token, "MobileNumber", "+971509990001", "Name", "Sam", "OTPKind", 0));
        post("/v1/Validateotp", json("AccessToken", token, "OTP", backend.server.lastOtp("+971509990001"), "OTPKind", 0));
        post("/v1/signup", json("AccessToken", token, "Name", "Sam", "Name2", "Hill", "Address", "Villa 7",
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

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.getBaseUrl() + path).openConnection();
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
