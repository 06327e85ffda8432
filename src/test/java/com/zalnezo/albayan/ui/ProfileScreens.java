/*
 * Shared setup and helpers for the profile tests. It relies on the backend and activity fields
 * that AppScreens provides, along with its waitFor. Before each test a user is signed in.
 * openProfile reaches ProfileActivity through that user's side menu and stores it in activity, and
 * every later helper reads or acts on that activity. The helpers pick spinner items the way a user
 * would, tap views, write a picture file, and wait for and close dialogs by their message.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * What the profile tests share: the stand-in backend, a registered user (Nora, Villa 3, Abu Dhabi,
 * mobile 501234567) signed in to the app, ProfileActivity and ways to work its screens.
 */
abstract class ProfileScreens extends AppScreens {

    /**
     * Set again before each test by signIn; openProfile needs it for the home screen it opened.
     */
    RegisteredUser user;

    @Before
    public void signIn() throws Exception {
        user = new RegisteredUser(backend);
    }

    /** Opens the profile from the side menu of the home screen that sign-in opened. */
    void openProfile() {
        TestSupport.openMenuItem(user.home, R.string.menu_profile);
        // Replacing activity makes every later helper act on the profile screen instead of the
        // home screen.
        activity = TestSupport.openStarted(ProfileActivity.class);
        waitFor(R.id.edt_profile_user_name);
        // The name field fills only after the profile arrives from the backend, so tests never
        // start on an empty form.
        TestSupport.idleUntil(() -> !text(R.id.edt_profile_user_name).isEmpty(), 10000);
    }

    /** The user's profile as the backend holds it. */
    JsonObject backendProfile() throws Exception {
        // Reads the profile with an EmailId query, independent of what the screen shows.
        return backend.call("GET", "/v1/user", null, Map.of("EmailId", RegisteredUser.EMAIL)).getAsJsonObject();
    }

    /** The spinner once its list holds the item and has been laid out. */
    Spinner spinner(int id, String item) {
        waitFor(id);
        Spinner spinner = (Spinner) activity.findViewById(id);
        // The spinner's list may be filled later, so the test waits until the item is present,
        // then settles so the spinner is laid out.
        TestSupport.idleUntil(() -> position(spinner, item) >= 0, 10000);
        settle();
        return spinner;
    }

    /** Picks the item as the user would. */
    void select(int id, String item) {
        Spinner spinner = spinner(id, item);
        // Robolectric's setSelection(int) also calls the listener itself, a second time.
        spinner.setSelection(position(spinner, item), false);
        settle();
    }

    private static int position(Spinner spinner, String item) {
        // The adapter is checked on every pass; the method returns -1 when there is no adapter or
        // no item equal to the given string.
        for (int position = 0; spinner.getAdapter() != null && position < spinner.getAdapter().getCount(); position++) {
            if (item.equals(spinner.getAdapter().getItem(position))) {
                return position;
            }
        }
        return -1;
    }

    /** Runs the main looper with its clock, so that pending layout passes happen. */
    static void settle() {
        // idleFor moves the main looper's clock forward 100 ms, running delayed tasks as well as
        // posted ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A small picture in the app's files, as a gallery pick would give it. */
    Uri document() throws Exception {
        File file = new File(activity.getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 by 20 bitmap is written as PNG; PNG ignores the quality of 100 because it is
            // lossless.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file lives in the activity's cache directory and is passed as a file URI.
        return Uri.fromFile(file);
    }

    static void tap(View view, float x, float y) {
        // A down and an up at the same point make one tap, and the idle lets the click handlers
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void assertDialog(int messageRes) {
        assertDialog(activity.getString(messageRes));
    }

    /**
     * Waits for a dialog with this message among those shown, then closes it; on these screens a
     * progress dialog may come after it.
     */
    void assertDialog(String message) {
        Dialog[] shown = new Dialog[1];
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals.
        TestSupport.idleUntil(() -> (shown[0] = dialog(message)) != null, 10000);
        shown[0].dismiss();
        // Clearing the shown list keeps a later assertDialog from matching this dismissed dialog
        // again.
        ShadowDialog.reset();
    }

    private static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so only dialogs still showing are
            // compared.
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (text != null && text.getText().toString().equals(message)) {
                return dialog;
            }
        }
        return null;
    }
}
