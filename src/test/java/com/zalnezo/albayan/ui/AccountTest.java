/*
 * Walks the account screens that follow email sign-up: linking an existing card, creating an
 * account, choosing a city and address, and the first-time profile. Each test builds its screen in
 * the inherited activity field and moves on through openStarted or waitFor. It types and clicks,
 * checking the field errors and dialogs that bad input shows before entering good input. Results
 * are read from SessionManager and the preference store. They are also read from the backend's own
 * records, either fetched over its GET endpoints by email or taken from the last SMS code it sent
 * to a number.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.assertDialog;
import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.account.CitySelectorFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Jobs 11, 12, 13 and 14: link an existing water card, create a new account (name, mobile, SMS
 * code), choose city, locality and address, and complete the first-time profile, through the
 * account screens against the stand-in backend. Each starts where email sign-up leaves the user:
 * the access token in the session and the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppScreens {

    private static final String EMAIL = "sam@example.com";

    @Test
    public void linkAnExistingCardAndVerifyItsMobile() throws Exception {
        // The seed card AB00000101 belongs to this email, so sign-up sends the user to verification.
        signedUp("salem.card@example.com");
        open(CardSelectorActivity.class);
        click(R.id.btn_card_selector_positive);
        // The started verification screen becomes the current activity for the clicks that follow.
        activity = TestSupport.openStarted(VerificationActivity.class);

        click(R.id.btn_verification_card_submit);
        assertEquals(text(R.string.verification_card_empty_error), error(R.id.edt_verification_card_no));
        type(R.id.edt_verification_card_no, "AB99999999");
        click(R.id.btn_verification_card_submit);
        // A well-formed number with no card behind it gets a server dialog rather than a field
        // error.
        assertDialog(R.string.server_error_no_data);

        // The number is entered in lower case, yet the session ends up with AB00000101, so it is
        // upper-cased along the way.
        type(R.id.edt_verification_card_no, "ab00000101");
        click(R.id.btn_verification_card_submit);
        waitFor(R.id.edt_otp_confirmation_code);
        // The SMS goes to the mobile on file for the card, so the code is read back for that
        // number.
        type(R.id.edt_otp_confirmation_code, backend.server.lastOtp("+971501110101"));
        click(R.id.btn_otp_confirmation_submit);

        assertStarted(ProfileActivity.class);
        assertEquals("PROFILE_FIRST_TIME_GENERATED", PreferenceStore.getString(activity, "PROFILE_MODE"));
        assertEquals("AB00000101", SessionManager.getInstance().getIrtawiCardNumber());
        assertEquals("Salem", SessionManager.getInstance().getFirstName());
        // Linking a card marks the backend user as an existing registered user.
        assertEquals("EXISTING USER REGISTERED", userStatus("salem.card@example.com"));
    }

    @Test
    public void createAnAccountWithNameMobileAndSmsCode() throws Exception {
        signedUp(EMAIL);
        open(CardSelectorActivity.class);
        click(R.id.btn_card_selector_negative);
        activity = TestSupport.openStarted(CreateAccountActivity.class);

        click(R.id.btn_account_name_submit);
        assertEquals(text(R.string.name_empty_error), error(R.id.edt_account_first_name));
        // The trailing ! makes the name invalid rather than empty, which is a separate error.
        type(R.id.edt_account_first_name, "Sam!");
        click(R.id.btn_account_name_submit);
        assertEquals(text(R.string.name_invalid_error), error(R.id.edt_account_first_name));
        type(R.id.edt_account_first_name, "Sam");
        click(R.id.btn_account_name_submit);

        waitFor(R.id.edt_account_mobile_no);
        assertEquals(text(R.string.account_mobile_name_prefix) + " Sam", shownText(R.id.txt_account_user_name));
        // Eight digits starting with 0 are rejected; the accepted form is nine digits without the
        // leading 0, and the code is then sent to that number with +971 in front.
        type(R.id.edt_account_mobile_no, "05012345");
        click(R.id.btn_account_mobile_submit);
        assertEquals(text(R.string.mobile_number_invalid_error), error(R.id.edt_account_mobile_no));
        type(R.id.edt_account_mobile_no, "501234567");
        click(R.id.btn_account_mobile_submit);

        waitFor(R.id.edt_otp_confirmation_code);
        click(R.id.btn_otp_confirmation_submit);
        assertEquals(text(R.string.otp_empty_error), error(R.id.edt_otp_confirmation_code));
        String otp = backend.server.lastOtp("+971501234567");
        // Whatever code was really sent, the one typed here always differs from it: 1111 if the
        // real code is 0000, and 0000 otherwise.
        type(R.id.edt_otp_confirmation_code, otp.equals("0000") ? "1111" : "0000");
        click(R.id.btn_otp_confirmation_submit);
        assertDialog(R.string.wrong_otp_code);
        // Resend sends a fresh code, so the code is read from the backend again before the next
        // submit.
        click(R.id.btn_otp_confirmation_resend);
        assertDialog(R.string.otp_confirmation_resend_message);

        type(R.id.edt_otp_confirmation_code, backend.server.lastOtp("+971501234567"));
        click(R.id.btn_otp_confirmation_submit);
        // A right code moves straight on to the city list.
        waitFor(R.id.list_account_city);
        assertEquals("501234567", SessionManager.getInstance().getMobileNumber());
        // The mobile is verified but there is no address yet, so the backend still counts the
        // profile as incomplete.
        assertEquals("REGUSER INCOMPLETE PROFILE", userStatus(EMAIL));
        // The English name went out through its translation, so the account has a name.
        assertEquals("Sam", backend.call("GET", "/v1/user", null, Map.of("EmailId", EMAIL)).getAsJsonObject()
                .get("Name").getAsString());
    }

    @Test
    public void chooseCityLocalityAndStreetAddress() {
        // No sign-up is done here; the city step is placed directly on the account screen.
        open(CreateAccountActivity.class);
        // The step that the account's SMS code leads to.
        CitySelectorFragment citySelector = CitySelectorFragment.newInstance();
        ((BaseActivity) activity).showFragment(citySelector, citySelector.getClass().getName(), 0, 0,
                BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
        tapListItem(R.id.list_account_city, "Dubai");
        // Picking the city fills a second list with its localities, which is searched the same
        // way.
        tapListItem(R.id.list_account_locality, "Al Barsha");

        waitFor(R.id.edt_account_address_line1);
        assertEquals("Dubai, Al Barsha", shownText(R.id.txt_account_selected_city_locality));
        click(R.id.btn_account_address_submit);
        assertEquals(text(R.string.address_empty_error), error(R.id.edt_account_address_line1));
        type(R.id.edt_account_address_line1, "Villa 7!");
        click(R.id.btn_account_address_submit);
        // As with names, a ! turns a present address into an invalid one rather than an empty one.
        assertEquals(text(R.string.address_invalid_error), error(R.id.edt_account_address_line1));
        type(R.id.edt_account_address_line1, "Villa 7");
        click(R.id.btn_account_address_submit);

        assertStarted(ProfileActivity.class);
        assertEquals("Dubai, Al Barsha", SessionManager.getInstance().getSelectedCityLocality());
        // The full address runs from street to locality to city, the reverse order of the city,
        // locality label.
        assertEquals("Villa 7, Al Barsha, Dubai", SessionManager.getInstance().getFullAddress());
    }

    @Test
    public void firstTimeProfileGetsTheCardNumberThenThanks() throws Exception {
        // Where the account steps leave a new user: verified mobile, chosen area and address.
        signedUp(EMAIL).verifyMobile("+971501234567");
        SessionManager session = SessionManager.getInstance();
        session.setFirstName("Sam");
        session.setMobileNumber("501234567");
        session.setCity("Dubai");
        session.setLocality("Al Barsha");
        session.setStreet1("Villa 7");
        // PROFILE_FIRST_TIME_GENERATE, without the D, is the mode that shows the generate button;
        // generating changes it to PROFILE_FIRST_TIME_GENERATED.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "PROFILE_MODE", "PROFILE_FIRST_TIME_GENERATE");
        open(ProfileActivity.class);

        waitFor(R.id.btn_profile_generate);
        // In this mode the top part of the profile is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_profile_top).getVisibility());
        assertEquals(EMAIL, ((EditText) activity.findViewById(R.id.edt_profile_user_email)).getText().toString());
        // All three fields are bad at once, and a single click must flag every one of them.
        type(R.id.edt_profile_user_name, "");
        type(R.id.edt_profile_user_email, "sam@example");
        type(R.id.edt_profile_user_mobile, "05");
        click(R.id.btn_profile_generate);
        assertEquals(text(R.string.name_empty_error), error(R.id.edt_profile_user_name));
        assertEquals(text(R.string.email_sign_in_email_invalid_error), error(R.id.edt_profile_user_email));
        assertEquals(text(R.string.mobile_number_invalid_error), error(R.id.edt_profile_user_mobile));

        type(R.id.edt_profile_user_name, "Sam");
        type(R.id.edt_profile_user_email, EMAIL);
        type(R.id.edt_profile_user_mobile, "501234567");
        click(R.id.btn_profile_generate);
        // The card number arrives asynchronously, so the test idles until the session holds one.
        TestSupport.idleUntil(() -> !session.getIrtawiCardNumber().isEmpty(), 10000);
        // A generated card number is AB followed by eight digits, like AB00000101.
        assertTrue(session.getIrtawiCardNumber(), session.getIrtawiCardNumber().matches("AB\\d{8}"));
        assertEquals(text(R.string.profile_card_no) + " " + session.getIrtawiCardNumber(),
                shownText(R.id.btn_profile_card_no));
        assertEquals("PROFILE_FIRST_TIME_GENERATED", PreferenceStore.getString(activity, "PROFILE_MODE"));
        assertEquals("LOGGED_IN", PreferenceStore.getString(activity, "LOGGED_IN_MODE"));
        assertEquals("EXISTING USER REGISTERED", userStatus(EMAIL));

        assertEquals(text(R.string.right_option_done), shownText(R.id.txt_toolbar_right_option));
        // Done on the toolbar leads to the confirmation screen and switches the profile to its
        // normal mode.
        click(R.id.txt_toolbar_right_option);
        waitFor(R.id.btn_recharge_wallet);
        assertEquals(text(R.string.title_confirmation), shownText(R.id.txt_toolbar_title));
        assertEquals("PROFILE_NORMAL", PreferenceStore.getString(activity, "PROFILE_MODE"));
    }

    /** What email sign-up leaves: the backend user and its token in the session and preferences. */
    private RegisteredUser signedUp(String email) throws Exception {
        RegisteredUser user = new RegisteredUser(backend, email, "secret1", 0);
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "access_token", user.token);
        SessionManager.getInstance().setEmail(email);
        SessionManager.getInstance().setCommunicationEmail(email);
        SessionManager.getInstance().setAccessToken(user.token);
        return user;
    }

    private void open(Class<? extends Activity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        // Idling lets the screen's start-up work finish before the test looks at it.
        idle();
    }

    private void tapListItem(int listId, String item) {
        waitFor(listId);
        ListView list = (ListView) activity.findViewById(listId);
        // The list fills only after loading, so the search waits until the adapter has items.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Items are compared with equals against the given string, so the adapter must hold
            // the names themselves.
            if (item.equals(list.getAdapter().getItem(position))) {
                // getView with no recycled view builds a fresh row to pass as the clicked view,
                // and the position also serves as the row id.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                idle();
                return;
            }
        }
        // Failing with the missing name shows which choice the list lacked, rather than a click
        // that did nothing.
        throw new AssertionError(item + " is not in the list");
    }

    private String userStatus(String email) throws Exception {
        // Reads the backend's status for the email as a plain string, such as REGUSER INCOMPLETE
        // PROFILE.
        return backend.call("GET", "/v1/userstatus", null, Map.of("EmailId", email)).getAsJsonObject()
                .get("Status").getAsString();
    }
}
