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

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.login.SocialSignInTest;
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

        SocialSignInTest.registerUser(backend.server, EMAIL, PASSWORD, 0, "+971509990003");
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
}
