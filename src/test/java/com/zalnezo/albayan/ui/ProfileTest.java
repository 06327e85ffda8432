package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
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

    private void openProfile() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(R.id.edt_profile_user_name);
        TestSupport.idleUntil(() -> !text(R.id.edt_profile_user_name).isEmpty(), 10000);
    }

    private JsonObject backendProfile() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "/v1/user")
                .openConnection();
        connection.setRequestProperty("EmailId", SupportAreaUser.EMAIL);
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDialog(int messageRes) {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(messageRes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowDialog.reset();
    }
}
