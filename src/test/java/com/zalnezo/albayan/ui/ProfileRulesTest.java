/*
 * Checks the validation rules on ProfileActivity through the ProfileScreens helpers.
 * profileFieldRules works through the profile fields, the address form and the card code form in
 * one sequence. The order matters: edit mode is opened first, and a valid mobile is restored
 * before the address form is used. The second test gives the user a city that the geocoder cannot
 * place, then checks that SessionManager ends up holding the default coordinates.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.json;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the profile jobs rest on: what the profile, address and card code fields accept, and
 * the default location for an address the geocoder cannot place.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest extends ProfileScreens {

    @Test
    public void profileFieldRules() throws Exception {
        openProfile();
        View save = activity.findViewById(R.id.txt_toolbar_right_option);
        // Name and email: Save shows only once both are valid.
        click(R.id.img_profile_user_edit_icon);
        type(R.id.edt_profile_user_name, "");
        assertEquals(activity.getString(R.string.name_empty_error), error(R.id.edt_profile_user_name));
        type(R.id.edt_profile_user_name, "Noura!");
        assertEquals(activity.getString(R.string.name_invalid_error), error(R.id.edt_profile_user_name));
        type(R.id.edt_profile_user_email, "");
        assertEquals(activity.getString(R.string.email_sign_in_email_error), error(R.id.edt_profile_user_email));
        type(R.id.edt_profile_user_email, "noura@example");
        assertEquals(activity.getString(R.string.email_sign_in_email_invalid_error), error(R.id.edt_profile_user_email));
        type(R.id.edt_profile_user_name, "Noura");
        // Here the name is valid again but the email is not, so Save stays hidden.
        assertEquals(View.GONE, save.getVisibility());
        type(R.id.edt_profile_user_email, "noura@example.com");
        assertEquals(View.VISIBLE, save.getVisibility());
        // Mobile: 9 digits, not starting with 0; an invalid one stops the save.
        type(R.id.edt_profile_user_mobile, "");
        assertEquals(activity.getString(R.string.mobile_number_empty_error), error(R.id.edt_profile_user_mobile));
        type(R.id.edt_profile_user_mobile, "050123456");
        assertEquals(activity.getString(R.string.mobile_number_invalid_error), error(R.id.edt_profile_user_mobile));
        // Save is tapped while the mobile is invalid; the backend still holding the name from
        // sign-in shows that nothing was sent.
        click(R.id.txt_toolbar_right_option);
        assertEquals("Nora", backendProfile().get("Name").getAsString());

        // Address: line 1 is required, line 2 optional; both take letters, digits and , . # & - etc.
        type(R.id.edt_profile_user_mobile, "501234567");
        click(R.id.img_profile_address_edit_icon);
        spinner(R.id.spin_locality, "Al Khalidiyah");
        type(R.id.edt_account_address_line1, "");
        click(R.id.btn_account_edit_address_submit);
        assertEquals(activity.getString(R.string.address_empty_error), error(R.id.edt_account_address_line1));
        type(R.id.edt_account_address_line1, "Villa 7!");
        click(R.id.btn_account_edit_address_submit);
        assertEquals(activity.getString(R.string.address_invalid_error), error(R.id.edt_account_address_line1));
        type(R.id.edt_account_address_line1, "Villa 7, Street 4");
        type(R.id.edt_account_address_line2, "Gate 2!");
        click(R.id.btn_account_edit_address_submit);
        assertEquals(activity.getString(R.string.address_invalid_error), error(R.id.edt_account_address_line2));
        // Cancel leaves the address form without saving, back to the profile screen.
        click(R.id.txt_toolbar_cancel);

        // Card codes: a code is required; a Member ID (card type 3) is numeric and at most 7 digits.
        waitFor(R.id.btn_profile_corporate_code);
        click(R.id.btn_profile_corporate_code);
        select(R.id.spin_option, "Corporate code");
        type(R.id.edittxt_corp_code, "");
        click(R.id.btn_upload_card);
        assertEquals(activity.getString(R.string.profile_corporate_code_empty_error), error(R.id.edittxt_corp_code));
        select(R.id.spin_option, "Member ID");
        // Nine digits are typed but only seven remain, so for a Member ID the length limit cuts
        // the input rather than showing an error.
        type(R.id.edittxt_corp_code, "123456789");
        assertEquals("1234567", text(R.id.edittxt_corp_code));
        select(R.id.spin_option, "Municipality card");
        // A municipality card code keeps letters, digits and a dash unchanged.
        type(R.id.edittxt_corp_code, "MUN500-2024");
        assertEquals("MUN500-2024", text(R.id.edittxt_corp_code));
    }

    @Test
    public void anAddressTheGeocoderCannotPlaceGetsTheDefaultLocation() throws Exception {
        // The city is changed directly on the backend, without a query map, before the profile is
        // opened.
        backend.call("PUT", "/v2/user", json("AccessToken", user.token, "City", "Muscat"), null);
        openProfile();
        SessionManager session = SessionManager.getInstance();
        // A latitude of 0 means no location has been set yet, so the test waits for it to change.
        TestSupport.idleUntil(() -> session.getLocation().getLatitude() != 0, 10000);
        // With a tolerance of 1e-9, the default coordinates must match exactly.
        assertEquals(24.4667, session.getLocation().getLatitude(), 1e-9);
        assertEquals(54.3667, session.getLocation().getLongitude(), 1e-9);
    }
}
