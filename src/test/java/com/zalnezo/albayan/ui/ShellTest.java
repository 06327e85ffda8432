/*
 * Launches SplashActivity or DeliveryHomeActivity with Robolectric and checks the next screen
 * started, any dialog shown, and the sign-in state left in PreferenceStore and DatabaseManager.
 * logIn seeds that state the way a finished sign-in stores it, and a fresh backend comes from the
 * rule in each test. Server switches such as the version status or token expiry are set before the
 * activity is built, because its setup already makes the requests. Both logout paths are judged by
 * LOGGED_IN_MODE and by the database access token, which is emptied to "" rather than removed.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.nextScreen;
import static com.zalnezo.albayan.TestSupport.offline;
import static com.zalnezo.albayan.TestSupport.openMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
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

    /**
     * A JUnit rule, so each test gets its own backend, and server switches set in one test never
     * reach another.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggedInUserOpensHome() throws Exception {
        logIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarted(DeliveryHomeActivity.class);
    }

    @Test
    public void offlineTheStoredProfileOpensHome() throws Exception {
        logIn();
        // Clearing the in-memory session and going offline forces the splash to rebuild the user
        // from the database rows that logIn wrote. Finding the email in SessionManager afterwards
        // shows it did.
        SessionManager.getInstance().clearSessionData();
        offline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarted(DeliveryHomeActivity.class);
        assertEquals(RegisteredUser.EMAIL, SessionManager.getInstance().getEmail());
    }

    @Test
    public void aNewInstallOpensLogin() {
        // With no stored mode or token, the splash goes straight to login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarted(LoginActivity.class);
    }

    @Test
    public void anOptionalUpdateCanBeLeftForLater() throws Exception {
        logIn();
        // Status 2 is an update the user may skip. The dialog shows the server's message, and its
        // negative button continues to home.
        backend.server.setVersionStatus(2, "Version 2 is out");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = updateDialog();
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertStarted(DeliveryHomeActivity.class);
    }

    @Test
    public void aForcedUpdateOnlyOpensTheStore() throws Exception {
        logIn();
        // Status 3 hides the negative button. The positive button opens the store listing for the
        // app's package, and nothing else is started, so home is never reached.
        backend.server.setVersionStatus(3, "Please update");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalnezo.albayan", store.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back from the store, the dialog still blocks the app.
        idle();
        // The dialog is not cancelable, as updateDialog checks, so it is still showing after the
        // store intent and the idle.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anExpiredTokenLogsOut() throws Exception {
        logIn();
        // Every stored token is expired before home is built, so the first authenticated request
        // on home gets the token error.
        backend.server.expireTokens();
        Robolectric.buildActivity(DeliveryHomeActivity.class).setup();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.token_expired_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = assertStarted(LoginActivity.class);
        // Login starts with FLAG_ACTIVITY_CLEAR_TASK, so back cannot return to home. The logged-in
        // mode is removed entirely, unlike the menu logout, which rewrites it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(PreferenceStore.getString(app, "LOGGED_IN_MODE"));
        assertEquals("", DatabaseManager.getInstance().getUserProperty("accessToken"));
    }

    @Test
    public void logoutFromTheMenuRemembersTheUserForWelcomeBack() throws Exception {
        logIn();
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        openMenuItem(home, R.string.menu_logout);
        assertStarted(LoginActivity.class);
        assertTrue(home.isFinishing());
        // The menu logout keeps the name and email under the NOT_LOGGED_IN_EXISTING keys that the
        // welcome-back screen reads. It removes the access_token preference, empties the database
        // token and finishes home.
        assertEquals("NOT_LOGGED_IN_EXISTING", PreferenceStore.getString(app, "LOGGED_IN_MODE"));
        assertEquals("Nora", PreferenceStore.getString(app, "NOT_LOGGED_IN_EXISTING_NAME"));
        assertEquals(RegisteredUser.EMAIL, PreferenceStore.getString(app, "NOT_LOGGED_IN_EXISTING_EMAIL"));
        assertNull(PreferenceStore.getString(app, "access_token"));
        assertEquals("", DatabaseManager.getInstance().getUserProperty("accessToken"));
    }

    /** A registered user whose sign-in is stored the way the app leaves it. */
    private RegisteredUser logIn() throws Exception {
        // The constructor creates the user on the backend and supplies the token stored below. It
        // is returned so tests can reach that user, although the callers here ignore it.
        RegisteredUser user = new RegisteredUser(backend);
        DatabaseManager database = DatabaseManager.getInstance();
        database.setUserProperty("email", RegisteredUser.EMAIL);
        database.setUserProperty("firstName", "Nora");
        database.setUserProperty("accessToken", user.token);
        PreferenceStore.putString(app, "LOGGED_IN_MODE", "LOGGED_IN");
        return user;
    }

    private AlertDialog updateDialog() {
        // Polls because the version check answers asynchronously. The cancelable check means back
        // cannot dismiss an update prompt.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }
}
