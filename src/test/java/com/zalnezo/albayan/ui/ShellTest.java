package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app shell against the stand-in backend: opening the app and resuming the session (job 1),
 * the version check (job 2), the forced logout on an expired token (job 40) and the logout from
 * the side menu (job 41).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggedInUserOpensHome() throws Exception {
        logIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(DeliveryHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void offlineTheStoredProfileOpensHome() throws Exception {
        logIn();
        SessionManager.getInstance().clearSessionData();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(DeliveryHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(SupportAreaUser.EMAIL, SessionManager.getInstance().getEmail());
    }

    @Test
    public void aNewInstallOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anOptionalUpdateCanBeLeftForLater() throws Exception {
        logIn();
        backend.server.setVersionStatus(2, "Version 2 is out");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = updateDialog();
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(DeliveryHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateOnlyOpensTheStore() throws Exception {
        logIn();
        backend.server.setVersionStatus(3, "Please update");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalnezo.albayan", store.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anExpiredTokenLogsOut() throws Exception {
        logIn();
        backend.server.expireTokens();
        Robolectric.buildActivity(DeliveryHomeActivity.class).setup();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.token_expired_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextScreen();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(PreferenceStore.getString(app, "LOGGED_IN_MODE"));
        assertEquals("", DatabaseManager.getInstance().getUserProperty("accessToken"));
    }

    @Test
    public void logoutFromTheMenuRemembersTheUserForWelcomeBack() throws Exception {
        logIn();
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        SupportAreaUser.openMenuItem(home, R.string.menu_logout);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("NOT_LOGGED_IN_EXISTING", PreferenceStore.getString(app, "LOGGED_IN_MODE"));
        assertEquals("Nora", PreferenceStore.getString(app, "NOT_LOGGED_IN_EXISTING_NAME"));
        assertEquals(SupportAreaUser.EMAIL, PreferenceStore.getString(app, "NOT_LOGGED_IN_EXISTING_EMAIL"));
        assertNull(PreferenceStore.getString(app, "access_token"));
        assertEquals("", DatabaseManager.getInstance().getUserProperty("accessToken"));
    }

    /** A registered user whose sign-in is stored the way the app leaves it. */
    private SupportAreaUser logIn() throws Exception {
        SupportAreaUser user = new SupportAreaUser(backend.server);
        DatabaseManager database = DatabaseManager.getInstance();
        database.setUserProperty("email", SupportAreaUser.EMAIL);
        database.setUserProperty("firstName", "Nora");
        database.setUserProperty("accessToken", user.token);
        PreferenceStore.putString(app, "LOGGED_IN_MODE", "LOGGED_IN");
        return user;
    }

    private AlertDialog updateDialog() {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    /** Waits for the next screen the app opens. */
    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return next[0];
    }
}
