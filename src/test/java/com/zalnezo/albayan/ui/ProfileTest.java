package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;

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
 * The profile jobs through ProfileActivity and its screens against the stand-in backend: view and
 * edit the name and email (job 32), the delivery address (job 33), the map location (job 34), the
 * mobile number with an SMS code (job 35), a member ID card (job 36) and a corporate code with a
 * document (job 37). Each starts from a registered user signed in with a normal profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private SupportAreaUser user;
    private ProfileActivity activity;

    @Before
    public void signIn() throws Exception {
        user = new SupportAreaUser(backend.server);
        SessionManager.getInstance().setAccessToken(user.token);
        SessionManager.inputsSaved = false;
        SessionManager.addressEdited = false;
        SessionManager.signUpPending = false;
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "PROFILE_MODE", "PROFILE_NORMAL");
    }

    @Test
    public void editNameAndEmailThenSave() throws Exception {
        openProfile();
        assertEquals("Nora", text(R.id.edt_profile_user_name));
        assertEquals(SupportAreaUser.EMAIL, text(R.id.edt_profile_user_email));
        assertEquals("501234567", text(R.id.edt_profile_user_mobile));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_toolbar_right_option).getVisibility());

        click(R.id.img_profile_user_edit_icon);
        type(R.id.edt_profile_user_name, "Noura");
        type(R.id.edt_profile_user_email, "noura@example.com");
        assertEquals(activity.getString(R.string.right_option_save), text(R.id.txt_toolbar_right_option));
        click(R.id.txt_toolbar_right_option);

        assertDialog(R.string.profile_save_successful_message);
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
        Spinner city = spinner(R.id.spin_city);
        assertEquals(activity.getString(R.string.title_edit_address), text(R.id.txt_toolbar_title));
        assertEquals("Abu Dhabi", city.getSelectedItem());

        select(city, "Dubai");
        assertDialog(R.string.address_change_message);
        Spinner locality = spinner(R.id.spin_locality);
        TestSupport.idleUntil(() -> "Al Barsha".equals(locality.getAdapter().getItem(0)), 10000);
        select(locality, "Jumeirah");
        assertDialog(R.string.address_change_message);
        type(R.id.edt_account_address_line1, "Villa 9");
        type(R.id.edt_account_address_line2, "");
        click(R.id.btn_account_edit_address_submit);

        waitFor(R.id.edt_profile_user_address);
        assertEquals("Villa 9, Jumeirah, Dubai", text(R.id.edt_profile_user_address));
        click(R.id.txt_toolbar_right_option);
        assertDialog(R.string.profile_save_successful_message);
        JsonObject stored = backendProfile();
        assertEquals("Villa 9", stored.get("Address").getAsString());
        assertEquals("Dubai", stored.get("City").getAsString());
        assertEquals("Jumeirah", stored.get("Locality").getAsString());
    }

    @Test
    public void pinTheDeliveryLocationOnTheMap() throws Exception {
        openProfile();
        // With no location yet, the address (Villa 3, Abu Dhabi) is geocoded.
        SessionManager session = SessionManager.getInstance();
        TestSupport.idleUntil(() -> session.getLocation().getLatitude() != 0, 10000);
        assertEquals(24.4539, session.getLocation().getLatitude(), 1e-6);
        assertEquals(54.3773, session.getLocation().getLongitude(), 1e-6);

        click(R.id.txt_profile_view_location);
        waitFor(R.id.map);
        assertEquals(activity.getString(R.string.title_your_location), text(R.id.txt_toolbar_title));
        // A tap right of the centre (the stored location) moves the pin east.
        View map = activity.findViewById(R.id.map);
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        assertEquals(activity.getString(R.string.right_option_done), text(R.id.txt_toolbar_right_option));
        click(R.id.txt_toolbar_right_option);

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
        String other = post("/v1/verifyEmail", SupportAreaUser.json("Email", "omar@example.com",
                "Password", "secret1", "LoginType", 0)).get("AccessToken").getAsString();
        post("/v1/otp", SupportAreaUser.json("AccessToken", other, "MobileNumber", "+971505550000", "OTPKind", 0));
        openProfile();
        click(R.id.img_profile_mobile_edit_icon);
        type(R.id.edt_profile_user_mobile, "505550000");
        click(R.id.txt_toolbar_right_option);
        assertDialog(R.string.mobile_no_duplicate_error);
        assertEquals("+971501234567", backendProfile().get("MobileNo").getAsString());

        type(R.id.edt_profile_user_mobile, "509876543");
        click(R.id.txt_toolbar_right_option);
        waitFor(R.id.edt_otp_confirmation_code);
        type(R.id.edt_otp_confirmation_code, backend.server.lastOtp("+971509876543"));
        click(R.id.btn_otp_confirmation_submit);

        waitFor(R.id.edt_profile_user_mobile);
        assertEquals("509876543", text(R.id.edt_profile_user_mobile));
        assertEquals("509876543", SessionManager.getInstance().getMobileNumber());
        assertEquals("+971509876543", backendProfile().get("MobileNo").getAsString());
    }

    @Test
    public void linkAMemberIdCard() throws Exception {
        openProfile();
        click(R.id.btn_profile_corporate_code);
        assertEquals(activity.getString(R.string.profile_corporate), text(R.id.txt_toolbar_title));
        select(spinner(R.id.spin_option), "Member ID");
        assertEquals(activity.getString(R.string.profile_enter_member_id) + " Member ID",
                text(R.id.txt_profile_corporate_card_label));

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
        assertEquals(3, stored.get("CardType").getAsInt());
    }

    private void openProfile() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(R.id.edt_profile_user_name);
        TestSupport.idleUntil(() -> !text(R.id.edt_profile_user_name).isEmpty(), 10000);
    }

    private JsonObject backendProfile() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "/v1/user")
                .openConnection();
        connection.setRequestProperty("EmailId", SupportAreaUser.EMAIL);
        return read(connection);
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static JsonObject read(HttpURLConnection connection) throws Exception {
        assertEquals(200, connection.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private Spinner spinner(int id) {
        waitFor(id);
        Spinner spinner = (Spinner) activity.findViewById(id);
        TestSupport.idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 10000);
        return spinner;
    }

    private void select(Spinner spinner, String item) {
        for (int position = 0; position < spinner.getAdapter().getCount(); position++) {
            if (item.equals(spinner.getAdapter().getItem(position))) {
                spinner.setSelection(position);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void waitFor(int id) {
        TestSupport.idleUntil(() -> activity.findViewById(id) != null, 10000);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDialog(int messageRes) {
        assertDialog(activity.getString(messageRes));
    }

    private void assertDialog(String message) {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowDialog.reset();
    }
}
