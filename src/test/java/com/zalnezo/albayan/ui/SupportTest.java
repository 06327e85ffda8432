/*
 * Builds SupportActivity for a user created on the backend in @Before, then drives the FAQ list,
 * the support request form and the call menu item. The FAQ and query lists load asynchronously, so
 * the helpers poll the RecyclerView child count before reading rows. A request without photos goes
 * straight to the backend. With photos it first opens a mail chooser and reaches the backend only
 * after that chooser returns. Both paths end in the thank-you dialog, whose neutral button must
 * clear the fragment back stack. Receipt is confirmed by the user's newest notification, whose
 * first loc-arg is the chosen query.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.openMenuItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 25, 26 and 27: browse the FAQ, send a support request with or without photos, and call the
 * support line from the menu, through SupportActivity against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * A JUnit rule, so each test starts from a fresh backend with no earlier requests or
     * notifications.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private RegisteredUser user;
    private SupportActivity activity;

    @Before
    public void signIn() throws Exception {
        user = new RegisteredUser(backend);
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    @Test
    public void faqListOpensTheAnswer() {
        // The first laid-out row is the first FAQ. Tapping its question replaces the list with the
        // detail fragment, which shows the same title and its answer.
        RecyclerView faqs = activity.findViewById(R.id.faq_recycler_view);
        TestSupport.idleUntil(() -> faqs.getChildCount() > 0, 10000);
        TextView question = faqs.getChildAt(0).findViewById(R.id.txt_faq_query);
        assertEquals("How do I pause my delivery?", question.getText().toString());

        question.performClick();
        idle();
        assertEquals("How do I pause my delivery?", text(R.id.txt_selected_faq_tittle));
        assertEquals("Open Delivery, choose Pause and pick the dates.", text(R.id.txt_faq_desc));
    }

    @Test
    public void requestWithoutPhotosGoesStraightToTheBackend() throws Exception {
        // With no attachment counted, Send calls the backend directly; no chooser is expected.
        chooseQuery("Delivery");
        ((EditText) activity.findViewById(R.id.edit_complaint_note)).setText("The bottle leaks");
        activity.findViewById(R.id.btn_send_mail).performClick();

        confirmSuccessAndReturnToFaqs();
        assertSupportRequest("Delivery");
    }

    @Test
    public void requestWithPhotosGoesThroughTheMailAppThenTheBackend() throws Exception {
        chooseQuery("Billing");
        ShadowActivity shadow = shadowOf(activity);
        // The camera and the gallery first ask for their permissions.
        photoSource(1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        photoSource(0);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photoSource(0);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        // The count label is the resource formatted with 1, one for each picked image.
        assertEquals(activity.getString(R.string.support_txt_image_attached, 1), text(R.id.txt_attachment_count));

        activity.findViewById(R.id.btn_send_mail).performClick();
        Intent chooser = TestSupport.startedForResult(activity, Intent.ACTION_CHOOSER).intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.support_email_id_agthia), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail body carries the user's mobile number in international form after "<Mobile>:".
        // The photo Uri is attached unchanged as EXTRA_STREAM.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("<Mobile>:+971501234567"));

        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        confirmSuccessAndReturnToFaqs();
        assertSupportRequest("Billing");
    }

    @Test
    public void menuCallsTheSupportLine() {
        // The permission is granted first, so confirming the number leads straight to ACTION_CALL
        // with a tel: Uri of the support number shown in the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openMenuItem(activity, R.string.menu_call_us);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("600000000", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:600000000"), call.getData());
    }

    /** Taps Upload image and picks the source: 0 gallery, 1 camera. */
    private void photoSource(int which) {
        activity.findViewById(R.id.upload_image_tv).performClick();
        idle();
        // The row is clicked by position through the ListView shadow, which sends the click to the
        // dialog's item listener.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
        idle();
    }

    /** Opens the query list from the FAQ screen and picks one query. */
    private void chooseQuery(String query) {
        activity.findViewById(R.id.txt_select_query).performClick();
        idle();
        RecyclerView queries = activity.findViewById(R.id.recyclerview_support_queries);
        TestSupport.idleUntil(() -> queries.getChildCount() > 0, 10000);
        // Only rows already laid out are searched. If none matches, nothing is clicked and the
        // check below fails on the selected query.
        for (int i = 0; i < queries.getChildCount(); i++) {
            TextView row = queries.getChildAt(i).findViewById(R.id.txt_support_query);
            if (row.getText().toString().equals(query)) {
                row.performClick();
                break;
            }
        }
        idle();
        assertEquals(query, text(R.id.txt_selected_query));
    }

    private void confirmSuccessAndReturnToFaqs() {
        // The one-element array lets the condition keep the dialog it matched. The wait accepts
        // only a showing AlertDialog whose message is the thank-you text, skipping earlier dialogs
        // such as the photo source list.
        Dialog[] shown = new Dialog[1];
        TestSupport.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog
                && shown[0].isShowing() && shown[0].findViewById(android.R.id.message) != null
                && activity.getString(R.string.support_txt_thankyou_forrequest).equals(
                        ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString()), 10000);
        ((AlertDialog) shown[0]).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // After the neutral button the back stack is empty and the FAQ list is on screen again, so
        // a second request starts from the FAQs.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.findViewById(R.id.faq_recycler_view) != null);
    }

    /** The backend confirms a received support request with a notification naming the query. */
    private void assertSupportRequest(String query) throws Exception {
        // Only the newest notification is read, so an older SUPPORT_REQUEST cannot satisfy the
        // check.
        JsonObject newest = user.newestNotification();
        assertEquals("SUPPORT_REQUEST", newest.get("loc-key").getAsString());
        assertEquals(query, newest.getAsJsonArray("loc-args").get(0).getAsString());
    }

    private String text(int id) {
        // Reads the view as a TextView; an id for any other view type fails with
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
