package com.zalnezo.albayan.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.LoginActivity;
import com.zalnezo.albayan.ui.LoginOptionsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Job 3, register the device for push: the login screen starts the registration, which stores
 * the device's token and tells the app; a token refresh registers again; sign-in sends the token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static final String EMAIL = "layla@example.com";
    private static final String PASSWORD = "secret1";

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private Application app;

    @Before
    public void freshSession() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.dismissProgressDialog();
        SessionManager.getInstance().clearSessionData();
        DatabaseManager.getInstance().clearAll();
    }

    @Test
    public void loginScreenRegistersTheDeviceAndSignInSendsTheToken() throws Exception {
        boolean[] completed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));

        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent registration = nextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        idle();
        String token = PreferenceStore.getString(app, "gcm_token");
        assertNotNull(token);
        assertTrue(completed[0]);

        Robolectric.setupService(AGInstanceIDListenerService.class).onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(),
                nextStartedService().getComponent().getClassName());

        registerUser();
        LoginOptionsActivity options = Robolectric.buildActivity(LoginOptionsActivity.class,
                new Intent(app, LoginOptionsActivity.class).putExtra("LoginActivityUser", "existingUser"))
                .setup().get();
        idle();
        options.findViewById(R.id.btn_existing_user_email).performClick();
        idle();
        ((EditText) options.findViewById(R.id.edt_email)).setText(EMAIL);
        ((EditText) options.findViewById(R.id.edt_password)).setText(PASSWORD);
        options.findViewById(R.id.btn_email_sign_in).performClick();
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(options).getNextStartedActivity()) != null, 10000);
        assertEquals(DeliveryHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(token, backend.server.regId(EMAIL));
    }

    /** The next service the app started itself (the Facebook SDK also asks for a Play service). */
    private Intent nextStartedService() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next.getComponent() == null);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered user (verified mobile, own water card) made on the backend directly. */
    private void registerUser() throws Exception {
        String token = post("/v1/verifyEmail", json("Email", EMAIL, "Password", PASSWORD, "LoginType", 0))
                .get("AccessToken").getAsString();
        post("/v1/otp", json("AccessToken", token, "MobileNumber", "+971509990003", "Name", "Layla", "OTPKind", 0));
        post("/v1/Validateotp", json("AccessToken", token, "OTP", backend.server.lastOtp("+971509990003"), "OTPKind", 0));
        post("/v1/signup", json("AccessToken", token, "Name", "Layla", "Address", "Villa 3",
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
