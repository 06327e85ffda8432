/*
 * Drives the profile screens through taps and typing, then checks that each change lands in three
 * places: the views, the SessionManager singleton and the profile the backend stores, read back
 * with backendProfile. The fields user, activity and backend, and helpers such as openProfile,
 * click, type, select, waitFor and assertDialog, are inherited through ProfileScreens. Every test
 * except one starts with openProfile. The exception first rewrites the user's record with
 * backend.call, because the screen reads the profile when it opens. Replies arrive asynchronously,
 * so the tests wait on a view or poll with TestSupport.idleUntil, bounded at 10000 ms. Permission
 * flows read the last requested permission from the activity shadow, grant it through the
 * application shadow, and then repeat the action that asked for it.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile jobs through ProfileActivity and its screens against the stand-in backend: view and
 * edit the name and email (job 32), the delivery address (job 33), the map location (job 34), the
 * mobile number with an SMS code (job 35), a member ID card (job 36) and a corporate code with a
 * document (job 37). Each starts from a registered user signed in with a normal profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileScreens {

    /**
     * Before editing, the toolbar's right option is GONE; after a successful save it is GONE
     * again. That shows the screen has left edit mode and not just shown a dialog. The card
     * button's text is the resource label, two spaces, then the card number of the user the
     * backend created.
     */
    @Test
    public void editNameAndEmailThenSave() throws Exception {
        openProfile();
        assertEquals("Nora", text(R.id.edt_profile_user_name));
        assertEquals(RegisteredUser.EMAIL, text(R.id.edt_profile_user_email));
        assertEquals("501234567", text(R.id.edt_profile_user_mobile));
        assertEquals(activity.getString(R.string.profile_card_no) + "  " + user.cardNo, text(R.id.btn_profile_card_no));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_toolbar_right_option).getVisibility());

        // The edit icon is what switches the toolbar option to the Save label, so it must be
        // tapped before typing; the Save click below depends on it.
        click(R.id.img_profile_user_edit_icon);
        type(R.id.edt_profile_user_name, "Noura");
        type(R.id.edt_profile_user_email, "noura@example.com");
        assertEquals(activity.getString(R.string.right_option_save), text(R.id.txt_toolbar_right_option));
        click(R.id.txt_toolbar_right_option);

        assertDialog(R.string.profile_save_successful_message);
        // The backend stores the display name under Name and the email under CommunicationEmail.
        // The session's first name is checked too, because the header and other screens read it
        // from SessionManager rather than from the backend.
        JsonObject stored = backendProfile();
        assertEquals("Noura", stored.get("Name").getAsString());
        assertEquals("noura@example.com", stored.get("CommunicationEmail").getAsString());
        assertEquals("Noura", SessionManager.getInstance().getFirstName());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_toolbar_right_option).getVisibility());
    }

    @Test
    public void editTheDeliveryAddressWithCityAndLocality() throws Exception {
        openProfile();
        click(R.id.img_profile_address_edit_icon);
        assertEquals(activity.getString(R.string.title_edit_address), text(R.id.txt_toolbar_title));
        // Checking the selected item proves the city spinner was preset from the stored profile.
        // The locality spinner is brought to the stored locality before the city changes, so the
        // later selection acts on a loaded list.
        assertEquals("Abu Dhabi", spinner(R.id.spin_city, "Abu Dhabi").getSelectedItem());
        spinner(R.id.spin_locality, "Al Khalidiyah");

        // Each change of city or locality raises the address_change_message dialog, so one is
        // expected after each select.
        select(R.id.spin_city, "Dubai");
        assertDialog(R.string.address_change_message);
        select(R.id.spin_locality, "Jumeirah");
        assertDialog(R.string.address_change_message);
        type(R.id.edt_account_address_line1, "Villa 9");
        type(R.id.edt_account_address_line2, "");
        click(R.id.btn_account_edit_address_submit);

        // Waiting for the profile's address view means the address screen has closed and the
        // profile is showing again; the cancel option is then hidden.
        waitFor(R.id.edt_profile_user_address);
        assertEquals("Villa 9, Jumeirah, Dubai", text(R.id.edt_profile_user_address));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_toolbar_cancel).getVisibility());
        click(R.id.img_profile_user_edit_icon);
        type(R.id.edt_profile_user_email, "noura@example.com");
        click(R.id.txt_toolbar_right_option);
        assertDialog(R.string.profile_save_successful_message);
        JsonObject stored = backendProfile();
        assertEquals("Villa 9", stored.get("Address").getAsString());
        assertEquals("Dubai", stored.get("City").getAsString());
        assertEquals("Jumeirah", stored.get("Locality").getAsString());

        // A second save in the same visit, a member ID, keeps the first one.
        click(R.id.btn_profile_corporate_code);
        select(R.id.spin_option, "Member ID");
        type(R.id.edittxt_corp_code, "1234567");
        click(R.id.btn_upload_card);
        assertDialog(activity.getString(R.string.corporate_code_update_success_message));
        waitFor(R.id.txt_profile_corporate_card_number);
        stored = backendProfile();
        // The email is rechecked too, so both earlier saves, the address and the profile edit,
        // must survive the corporate-card update.
        assertEquals("1234567", stored.get("MemberId").getAsString());
        assertEquals("Dubai", stored.get("City").getAsString());
        assertEquals("Jumeirah", stored.get("Locality").getAsString());
        assertEquals("noura@example.com", stored.get("CommunicationEmail").getAsString());
    }

    @Test
    public void aNewCityAloneTakesItsFirstLocality() throws Exception {
        openProfile();
        click(R.id.img_profile_address_edit_icon);
        spinner(R.id.spin_locality, "Al Khalidiyah");
        select(R.id.spin_city, "Dubai");
        assertDialog(R.string.address_change_message);
        assertEquals("Al Barsha", spinner(R.id.spin_locality, "Al Barsha").getSelectedItem());
        click(R.id.btn_account_edit_address_submit);
        waitFor(R.id.edt_profile_user_address);
        assertEquals("Villa 3, Al Barsha, Dubai", text(R.id.edt_profile_user_address));
    }

    @Test
    public void aCityNoLongerServicedTakesTheFirstCity() throws Exception {
        // The record is changed on the server before the profile opens, to a city the address
        // screen does not offer. The city spinner then falls back to its first city, and the
        // locality to that city's first entry.
        backend.call("PUT", "/v2/user", TestSupport.json("AccessToken", user.token, "City", "Ajman", "Locality", "Al Rashidiya"), null);
        openProfile();
        click(R.id.img_profile_address_edit_icon);
        assertEquals("Abu Dhabi", spinner(R.id.spin_city, "Abu Dhabi").getSelectedItem());
        spinner(R.id.spin_locality, "Al Khalidiyah");
        click(R.id.btn_account_edit_address_submit);
        waitFor(R.id.edt_profile_user_address);
        assertEquals("Villa 3, Al Khalidiyah, Abu Dhabi", text(R.id.edt_profile_user_address));
    }

    @Test
    public void emptyCityOrLocalityListsAskForAChoice() throws Exception {
        // The server's locality data is cleared after the profile opens but before the address
        // screen asks for it. Choosing the city then gives an empty locality list.
        openProfile();
        backend.server.clearLocalities(2);
        click(R.id.img_profile_address_edit_icon);
        select(R.id.spin_city, "Dubai");
        assertDialog(R.string.address_change_message);
        Spinner localities = (Spinner) activity.findViewById(R.id.spin_locality);
        // The adapter is null until the list loads, so the wait needs both a non-null adapter and
        // a count of 0. Checking only the count would accept the state before loading.
        TestSupport.idleUntil(() -> localities.getAdapter() != null && localities.getAdapter().getCount() == 0, 10000);
        click(R.id.btn_account_edit_address_submit);
        // With no locality, the error is set on the city spinner's selected TextView rather than
        // shown as a dialog. With no cities, a dialog is shown instead, as the end of this test
        // checks.
        assertEquals(activity.getString(R.string.locality_not_selected_error),
                ((TextView) ((Spinner) activity.findViewById(R.id.spin_city)).getSelectedView()).getError().toString());

        // Cities are cleared and the screen is cancelled and reopened, so the address screen
        // fetches the now-empty city list.
        backend.server.clearCities();
        click(R.id.txt_toolbar_cancel);
        waitFor(R.id.img_profile_address_edit_icon);
        click(R.id.img_profile_address_edit_icon);
        Spinner cities = (Spinner) activity.findViewById(R.id.spin_city);
        TestSupport.idleUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 0, 10000);
        click(R.id.btn_account_edit_address_submit);
        assertDialog(R.string.city_not_selected_error);
    }

    @Test
    public void pinTheDeliveryLocationOnTheMap() throws Exception {
        openProfile();
        // With no location yet, the address (Villa 3, Abu Dhabi) is geocoded.
        SessionManager session = SessionManager.getInstance();
        // Latitude reads 0 until geocoding of the stored address finishes, so the test polls for a
        // nonzero value before comparing within 1e-6.
        TestSupport.idleUntil(() -> session.getLocation().getLatitude() != 0, 10000);
        assertEquals(24.4539, session.getLocation().getLatitude(), 1e-6);
        assertEquals(54.3773, session.getLocation().getLongitude(), 1e-6);

        // The first opening of the map only requests the permission. After the grant, back returns
        // to the profile and the link is tapped again, so the map opens with the permission held.
        click(R.id.txt_profile_view_location);
        waitFor(R.id.map);
        // Without the location permission, the map asks for it first; once allowed, the map opens again.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onBackPressed();
        waitFor(R.id.txt_profile_view_location);
        click(R.id.txt_profile_view_location);
        waitFor(R.id.map);
        assertEquals(activity.getString(R.string.title_your_location), text(R.id.txt_toolbar_title));
        // A tap right of the centre (the stored location) moves the pin east.
        View map = activity.findViewById(R.id.map);
        // The map is centred on the stored location. A tap 100 px right of centre at the same
        // height keeps the latitude and raises the longitude. The bound of 54.5 keeps the shift
        // within a small distance east.
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        assertEquals(activity.getString(R.string.right_option_done), text(R.id.txt_toolbar_right_option));
        click(R.id.txt_toolbar_right_option);

        // Done returns to the profile with the new location already in SessionManager. The toolbar
        // still offers Save, because the backend gets the longitude only with the profile save,
        // compared here within 1e-9.
        waitFor(R.id.edt_profile_user_name);
        assertEquals(24.4539, session.getLocation().getLatitude(), 1e-6);
        double longitude = session.getLocation().getLongitude();
        assertTrue(longitude > 54.3773 && longitude < 54.5);
        assertEquals(activity.getString(R.string.right_option_save), text(R.id.txt_toolbar_right_option));
        click(R.id.txt_toolbar_right_option);
        assertDialog(R.string.profile_save_successful_message);
        assertEquals(longitude, backendProfile().get("Longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void changeTheMobileNumberWithAnSmsCode() throws Exception {
        // Another user who holds the number 505550000.
        new RegisteredUser(backend, "omar@example.com", "secret1", 0).sendSmsCode("+971505550000");
        openProfile();
        click(R.id.img_profile_mobile_edit_icon);
        type(R.id.edt_profile_user_mobile, "505550000");
        click(R.id.txt_toolbar_right_option);
        assertDialog(R.string.mobile_no_duplicate_error);
        // After the duplicate error, the backend still holds the original number in international
        // form, with the +971 prefix.
        assertEquals("+971501234567", backendProfile().get("MobileNo").getAsString());

        // Typed with Arabic-Indic digits, as an Arabic keyboard gives them.
        type(R.id.edt_profile_user_mobile, "٥٠٩٨٧٦٥٤٣");
        click(R.id.txt_toolbar_right_option);
        waitFor(R.id.edt_otp_confirmation_code);
        // The code is looked up under the number in international form with ASCII digits. The
        // request therefore reached the backend with the typed Arabic-Indic digits converted and
        // the country code added.
        type(R.id.edt_otp_confirmation_code, backend.server.lastOtp("+971509876543"));
        click(R.id.btn_otp_confirmation_submit);

        waitFor(R.id.edt_profile_user_mobile);
        // The view and SessionManager keep the nine-digit local number, while the backend stores
        // it with the +971 prefix.
        assertEquals("509876543", text(R.id.edt_profile_user_mobile));
        assertEquals("509876543", SessionManager.getInstance().getMobileNumber());
        assertEquals("+971509876543", backendProfile().get("MobileNo").getAsString());
    }

    @Test
    public void linkAMemberIdCard() throws Exception {
        openProfile();
        click(R.id.btn_profile_corporate_code);
        // The label joins the resource text, a space and the chosen option's name, so it follows
        // the spinner choice.
        assertEquals(activity.getString(R.string.profile_corporate), text(R.id.txt_toolbar_title));
        select(R.id.spin_option, "Member ID");
        assertEquals(activity.getString(R.string.profile_enter_member_id) + " Member ID",
                text(R.id.txt_profile_corporate_card_label));

        // Six digits are rejected as an error on the field itself. Seven digits pass that check
        // but are refused in a dialog because the backend does not know the ID as active.
        type(R.id.edittxt_corp_code, "123456");
        click(R.id.btn_upload_card);
        assertEquals(activity.getString(R.string.profile_member_id_enter_valid) + " Member ID",
                error(R.id.edittxt_corp_code));
        type(R.id.edittxt_corp_code, "7654321");
        click(R.id.btn_upload_card);
        assertDialog(activity.getString(R.string.profile_member_id_enter_active) + " Member ID");

        type(R.id.edittxt_corp_code, "1234567");
        click(R.id.btn_upload_card);
        assertDialog(activity.getString(R.string.corporate_code_update_success_message));
        waitFor(R.id.txt_profile_corporate_card_number);
        assertEquals("1234567", text(R.id.txt_profile_corporate_card_number));
        assertEquals("Member ID", text(R.id.txt_profile_corporate_card_message));
        JsonObject stored = backendProfile();
        assertEquals("1234567", stored.get("MemberId").getAsString());
        // A linked member ID is stored with CardType 3. The corporate-code test expects 2, so the
        // type follows the option chosen.
        assertEquals(3, stored.get("CardType").getAsInt());
    }

    @Test
    public void registerACorporateCodeWithADocument() throws Exception {
        openProfile();
        click(R.id.btn_profile_corporate_code);
        select(R.id.spin_option, "Corporate code");
        type(R.id.edittxt_corp_code, "CORP999");
        click(R.id.btn_upload_card);
        // An unknown corporate code is refused in a dialog before any document is asked for.
        assertDialog(R.string.profile_corp_code_enter_valid);

        type(R.id.edittxt_corp_code, "CORP100");
        // The document comes from the gallery, which first asks for the storage permission.
        ListView sources = documentSources();
        assertEquals(activity.getString(R.string.gallery), sources.getAdapter().getItem(0).toString());
        // The first tap on Gallery only requests READ_EXTERNAL_STORAGE. A second, freshly shown
        // source list is needed after the grant.
        sources.performItemClick(null, 0, 0);
        idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The user allows it; for an app that targets SDK 25, Android grants the whole storage group.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        documentSources().performItemClick(null, 0, 0);
        idle();
        // The gallery is launched as a chooser that wraps the ACTION_PICK intent in EXTRA_INTENT.
        // The result is delivered to that chooser intent with the document's Uri as its data.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri document = document();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        idle();

        waitFor(R.id.btn_submit_corp_card);
        // The confirmation screen names the file as the option name plus the extension resource,
        // and labels the upload with the same option name.
        assertEquals("CORP100", text(R.id.txt_corporate_code));
        assertEquals("Corporate code" + activity.getString(R.string.profile_promo_code_card_extension),
                text(R.id.txt_uploaded_image_name));
        assertEquals(activity.getString(R.string.profile_txt_you_have_uploaded) + " Corporate code",
                text(R.id.txt_uploaded_img_type));
        // The 40 x 20 picture is shown 150 dp wide.
        ImageView picture = (ImageView) activity.findViewById(R.id.img_uploaded_card);
        assertEquals(150, picture.getDrawable().getIntrinsicWidth());
        // The width is scaled from 40 to 150 while keeping the 2:1 shape, so the height is 150 ×
        // 20 / 40 = 75.
        assertEquals(75, picture.getDrawable().getIntrinsicHeight());
        click(R.id.btn_submit_corp_card);
        // Then the mail app, with the document attached.
        Intent chooser = TestSupport.startedForResult(activity, Intent.ACTION_CHOOSER).intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the support address resource, with the picked document as EXTRA_STREAM
        // and the code in the body as "<Corporate code>:" followed by the code.
        assertEquals(activity.getString(R.string.support_email_id_agthia), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(document, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("<Corporate code>:CORP100"));
        // The backend update and the success dialog come only after the chooser returns RESULT_OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        assertDialog(R.string.corporate_code_update_success_message);
        waitFor(R.id.txt_profile_corporate_card_number);
        assertEquals("CORP100", text(R.id.txt_profile_corporate_card_number));
        JsonObject stored = backendProfile();
        assertEquals("CORP100", stored.get("CorporateCard").getAsString());
        assertEquals(2, stored.get("CardType").getAsInt());
        // The notification can arrive after the update, so the test polls for it. idleUntil's
        // condition cannot throw checked exceptions, so any exception from newestNotification is
        // rethrown as an AssertionError and fails the test.
        TestSupport.idleUntil(() -> {
            try {
                return "CORPORATE_CODE_REGISTRATION".equals(user.newestNotification().get("loc-key").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** Taps Upload with a valid code and returns the list of document sources that it shows. */
    private ListView documentSources() {
        // The list must belong to a showing AlertDialog. Each call taps Upload again and returns
        // the newest dialog's list, so a second call never reuses a dismissed one.
        click(R.id.btn_upload_card);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }
}
