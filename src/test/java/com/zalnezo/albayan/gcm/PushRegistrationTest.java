/*
 * Follows push registration from the login screen through to sign-in. The service request made by
 * the login screen is captured, and its intent service is run on the test thread. A stored
 * gcm_token and a local registrationComplete broadcast then show that registration finished. A
 * token refresh must request the same service again, and a later email sign-in must send that
 * stored token to the backend, which is checked by email.
 */
package com.zalnezo.albayan.gcm;

import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.LoginActivity;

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
public class PushRegistrationTest extends AppScreens {

    private static final String EMAIL = "layla@example.com";
    private static final String PASSWORD = "secret1";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginScreenRegistersTheDeviceAndSignInSendsTheToken() throws Exception {
        // A one-element array, because the anonymous receiver can only capture an effectively
        // final variable but must still flip the flag.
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
        // handleIntent runs the service's work synchronously on the test thread instead of on a
        // background worker.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only after
        // the looper is idled.
        idle();
        String token = PreferenceStore.getString(app, "gcm_token");
        assertNotNull(token);
        assertTrue(completed[0]);

        Robolectric.setupService(AGInstanceIDListenerService.class).onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(),
                nextStartedService().getComponent().getClassName());

        // The user must exist on the backend before the sign-in, so that the sign-in reaches the
        // home screen.
        new RegisteredUser(backend, EMAIL, PASSWORD, 0).register("Sam", "+971509990003");
        openLoginOptions("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, EMAIL);
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
        // The backend must hold exactly the token that the registration stored.
        assertEquals(token, backend.server.regId(EMAIL));
    }

    /** The next service the app started itself (the Facebook SDK also asks for a Play service). */
    private Intent nextStartedService() {
        Intent next;
        // Skips started-service intents that have no component, which are implicit requests rather
        // than the app's own service.
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next.getComponent() == null);
        return next;
    }
}
