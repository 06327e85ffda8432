/*
 * Runs the sign-up, sign-in, welcome-back, legal-page and forgot-password flows on the login
 * options screen. openLoginOptions opens it in "newUser" or "existingUser" mode, and the form
 * helpers come from AppScreens. Users are made directly on the backend with RegisteredUser, and
 * welcome back is set up by writing the preferences that a menu logout leaves. Each test ends by
 * checking the activity started next, the values in SessionManager or DatabaseManager, a field
 * error or a dialog.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.assertDialog;
import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 4, 5, 6, 9 and 10: sign up and sign in with email, welcome back, the terms and privacy
 * pages and forgot password, through LoginOptionsActivity and its fragments against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppScreens {

    /**
     * The same credentials are used by registerUser and typed into the forms, so they must match.
     */
    private static final String EMAIL = "sam@example.com";
    private static final String PASSWORD = "secret1";

    @Test
    public void signUpWithEmailOpensCardSelector() {
        openLoginOptions("newUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, "new.user@example.com");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_up);

        assertStarted(CardSelectorActivity.class);
        assertEquals("new.user@example.com", SessionManager.getInstance().getEmail());
        // The token in SessionManager must equal the access_token preference, which is where a
        // later launch finds the sign-in.
        assertEquals(SessionManager.getInstance().getAccessToken(),
                PreferenceStore.getString(activity, "access_token"));
    }

    @Test
    public void emailFormChecksItsInputBeforeSending() {
        openLoginOptions("newUser");
        click(R.id.btn_existing_user_email);
        // Submitting the empty form sets an error on both fields at once rather than stopping at
        // the first.
        click(R.id.btn_email_sign_up);
        assertEquals(text(R.string.email_sign_in_email_error), error(R.id.edt_email));
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_password));

        // An address with no dot after the @ counts as invalid. After idling there is still no
        // dialog and no started activity, so the form has gone no further.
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
        openLoginOptions("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, EMAIL);
        type(R.id.edt_password, "wrong-password");
        click(R.id.btn_email_sign_in);
        // A wrong password gets the invalid_credentials dialog and the form stays open; the retry
        // below only changes the password.
        assertDialog(R.string.invalid_credentials);

        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
        // The first name comes from the backend profile that registerUser gave the name to, not
        // from anything typed.
        assertEquals("Sam", SessionManager.getInstance().getFirstName());
    }

    @Test
    public void aProfileWithNoCommunicationEmailIsKeptWithTheLoginEmail() throws Exception {
        registerUser();
        // The backend profile has no communication email, so the login email must fill it both in
        // SessionManager and in the stored database user.
        backend.server.clearCommunicationEmail(EMAIL);
        openLoginOptions("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, EMAIL);
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
        assertEquals(EMAIL, SessionManager.getInstance().getCommunicationEmail());
        assertEquals("Sam", DatabaseManager.getInstance().getUser().getFirstName());
        assertEquals(EMAIL, DatabaseManager.getInstance().getUser().getCommunicationEmail());
    }

    @Test
    public void signInRoutesUnknownAndUnfinishedUsersByTheirStatus() throws Exception {
        // This user is created but never given register, so the profile has no mobile number.
        new RegisteredUser(backend, "half.done@example.com", PASSWORD, 0);
        openLoginOptions("existingUser");
        click(R.id.btn_existing_user_email);
        type(R.id.edt_email, "nobody@example.com");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        // An email the backend does not know gets the sign-up prompt dialog. The password field
        // keeps its value for the next try.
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
        openLoginOptions("existingUser");
        assertEquals("Welcome back, Sam!", shownText(R.id.txt_sign_in_welcome_back_message));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_existing_user_sign_in_message).getVisibility());

        click(R.id.btn_existing_user_email);
        assertEquals("Hi Sam", shownText(R.id.txt_email_sign_in_existing_user));
        // Only the password error appears. The email is taken from the stored preference and is
        // never typed.
        click(R.id.btn_email_sign_in);
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_password));
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_email_sign_in);
        assertStarted(DeliveryHomeActivity.class);
    }

    @Test
    public void termsAndPrivacyOpenInTheWebScreen() {
        openLoginOptions("newUser");
        click(R.id.txt_terms_and_conditions);
        assertEquals(text(R.string.terms_and_conditions_screen_title), shownText(R.id.txt_toolbar_title));
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The web view's last loaded URL must end with the PDF name. Back returns to the options
        // screen before the second link is tapped.
        assertTrue(url, url.endsWith("terms_and_conditions.pdf"));

        activity.onBackPressed();
        idle();
        click(R.id.txt_privacy_policy);
        assertEquals(text(R.string.privacy_policy_screen_title), shownText(R.id.txt_toolbar_title));
        url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("privacy_policy.pdf"));
    }

    @Test
    public void forgotPasswordSetsANewPasswordAndSignsIn() throws Exception {
        registerUser();
        openLoginOptions("existingUser");
        click(R.id.btn_existing_user_email);
        click(R.id.txt_email_sign_in_forgot_password_message);
        // Forgot password needs the email field filled; empty, it sets the email error and stays
        // on the form.
        assertEquals(text(R.string.email_sign_in_email_error), error(R.id.edt_email));
        type(R.id.edt_email, EMAIL);
        click(R.id.txt_email_sign_in_forgot_password_message);
        waitFor(R.id.edt_forgot_password_verification_otp);

        click(R.id.btn_forgot_password_verification_otp_submit);
        assertEquals(text(R.string.otp_empty_error), error(R.id.edt_forgot_password_verification_otp));
        String otp = backend.server.lastOtp(EMAIL);
        // The wrong code is "0000", or "1111" when the real code happens to be "0000", so it
        // always differs from the real one.
        type(R.id.edt_forgot_password_verification_otp, otp.equals("0000") ? "1111" : "0000");
        click(R.id.btn_forgot_password_verification_otp_submit);
        assertDialog(R.string.wrong_otp_code);

        type(R.id.edt_forgot_password_verification_otp, otp);
        click(R.id.btn_forgot_password_verification_otp_submit);
        waitFor(R.id.edt_change_password);
        // The new password form uses the same empty-password error as sign-in. After the new
        // password is set the user goes home without signing in again.
        click(R.id.btn_email_login);
        assertEquals(text(R.string.email_sign_in_password_error), error(R.id.edt_change_password));
        type(R.id.edt_change_password, "newSecret2");
        click(R.id.btn_email_login);
        assertStarted(DeliveryHomeActivity.class);
    }

    /** A registered user (verified mobile, own water card) made on the backend directly. */
    private void registerUser() throws Exception {
        // register gives the user a name and a verified mobile number, which sign-in needs before
        // it routes to home rather than to the card selector.
        new RegisteredUser(backend, EMAIL, PASSWORD, 0).register("Sam", "+971509990001");
    }
}
