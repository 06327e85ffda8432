/*
 * Shared test helpers. The Backend rule resets the app's process-wide singletons, starts a
 * BackendServer on a free loopback port, and points the albayan.baseUrl property at it. post and
 * call reach that server directly over HttpURLConnection for a test's own setup and checks. The
 * wait helpers alternate between running the main looper and sleeping, so that Volley replies
 * produced on other threads get delivered. Other helpers read the screens, dialogs, list rows and
 * menu rows the app shows.
 */
package com.zalnezo.albayan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.backend.BackendServer;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in backend on a free loopback port, with the app's base-URL
 * setting pointed at it and calls to it for a test's own setup and checks; a wait that runs the
 * main looper while Volley answers; and the waits and readings for what the app opens and shows.
 */
public final class TestSupport {

    /**
     * Holds only static helpers and the nested rule, so it is never instantiated.
     */
    private TestSupport() {
    }

    /** Starts the stand-in backend before each test and stops it after. */
    public static class Backend extends ExternalResource {
        /**
         * Null until before() runs, then the running server for the current test.
         */
        public BackendServer server;

        @Override
        protected void before() {
            // The app's singletons outlive each test's application: every test starts signed out.
            SessionManager.getInstance().clearSessionData();
            // Each clear empties one store that outlives the test's application: the local
            // database tables, the pending payments, the current delivery order, the API session
            // and any open progress dialog.
            DatabaseManager.getInstance().clearAll();
            DatabaseManager.getInstance().getPendingPaymentRequestDao().deleteAll();
            DeliveryOrder.getInstance().clearInstance();
            ApiManager.getInstance(RuntimeEnvironment.getApplication()).clearSession();
            AppUtils.dismissProgressDialog();
            // This runs after the clearing, so the new test's app starts signed out and its
            // requests go to this new server.
            server = BackendServer.start(0);
            System.setProperty("albayan.baseUrl", server.getBaseUrl());
        }

        @Override
        protected void after() {
            // The property is cleared along with the stopped server, so the next test's before()
            // sets it again.
            server.stop();
            System.clearProperty("albayan.baseUrl");
        }

        /** Posts the body to the backend directly; fails unless it answers 200. */
        public JsonObject post(String path, JsonObject body) throws Exception {
            // getAsJsonObject throws when the reply is an array. Endpoints that return arrays,
            // such as GetNotifications, go through call instead.
            return call("POST", path, body, null).getAsJsonObject();
        }

        /**
         * Calls the backend directly, with the JSON body and the headers where they are not null;
         * fails unless it answers 200.
         */
        public JsonElement call(String method, String path, JsonObject body, Map<String, String> headers)
                throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                // Each map entry becomes a request header, for example the AccessToken that GET
                // endpoints take.
                headers.forEach(connection::setRequestProperty);
            }
            if (body != null) {
                // setDoOutput has to be set, and the content type must be in place, before
                // getOutputStream opens the body. The stream is closed before the response code is
                // read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // The path is the assertion message. A non-200 answer fails here, before the body
            // would be read.
            assertEquals(path, 200, connection.getResponseCode());
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonElement.class);
            }
        }
    }

    /** A JSON object of these keys and values (strings or numbers). */
    public static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        // Keys and values alternate, as in json("A", 1, "B", "x"), which gives {"A":1,"B":"x"}. An
        // odd number of arguments throws ArrayIndexOutOfBoundsException. A value that is neither a
        // Number nor a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                o.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        return o;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper runs before each check, so the condition sees the work that has already
            // been posted. The condition is checked at least once even when timeoutMs is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets background threads post their replies between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has waiting. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app opens. */
    public static Intent nextScreen() {
        // A one-element array is used because a lambda cannot assign a local variable. Each intent
        // is consumed, so successive calls return successive screens.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000);
        return next[0];
    }

    /** Waits for the next screen the app opens and checks that it is this one. */
    public static Intent assertStarted(Class<?> screen) {
        Intent next = nextScreen();
        // Compares class names, so the same check also yields the intent for building the screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen that the app started, with the intent it was started with. */
    public static <T extends Activity> T openStarted(Class<T> screen) {
        // The screen is built with the intent the app started it with, so the extras reach it.
        // idle then runs the work it posted on startup.
        T activity = Robolectric.buildActivity(screen, assertStarted(screen)).setup().get();
        idle();
        return activity;
    }

    /** Waits until the screen's newest request for a result has an intent of this action, and takes it. */
    public static ShadowActivity.IntentForResult startedForResult(Activity screen, String action) {
        ShadowActivity shadow = shadowOf(screen);
        // The peek leaves the request in the queue until the action matches. Only then does
        // getNextStartedActivityForResult take it.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null
                && action.equals(shadow.peekNextStartedActivityForResult().intent.getAction()), 10000);
        return shadow.getNextStartedActivityForResult();
    }

    /** Waits for a message dialog, checks that it is the newest one and says this, then closes it. */
    public static void assertDialog(int messageRes) {
        // Waits for a dialog that has a view with id android.R.id.message, the id of a plain
        // alert's message view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(messageRes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Without the reset, the next assertDialog would find this dismissed dialog at once
        // instead of waiting for a new one.
        ShadowDialog.reset();
    }

    /** The app's string. */
    public static String text(int stringRes) {
        return RuntimeEnvironment.getApplication().getString(stringRes);
    }

    /** The app's string, formatted with the arguments. */
    public static String text(int stringRes, Object... args) {
        return RuntimeEnvironment.getApplication().getString(stringRes, args);
    }

    /** The text of a view in the list's row at this position. */
    public static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen.
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Opens the side menu of a screen and taps the row with this name. */
    public static void openMenuItem(BaseActivity screen, int nameRes) {
        screen.findViewById(R.id.btn_toolbar_menu).performClick();
        idle();
        RecyclerView menu = screen.findViewById(R.id.recycler_menu);
        // Each row is scrolled to, and the looper is run, before it is read, so RecyclerView has
        // bound a holder for that position.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(i);
            TextView name = row.itemView.findViewById(R.id.txt_menu_item);
            // Rows are matched by their displayed text against the localized string, not by
            // position.
            if (name.getText().toString().equals(screen.getString(nameRes))) {
                row.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + screen.getString(nameRes));
    }

    /** Takes the device off the network. */
    public static void offline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Sets a null active network info, which is how ConnectivityManager reports that no
        // network is connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Today, moved on by this many days. */
    public static Calendar daysFromToday(int days) {
        // Uses the default time zone and keeps the current time of day. Only the date moves.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** The day in the backend's date format, MM/dd/yyyy. */
    public static String apiDate(int daysFromToday) {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is. The month comes
        // first, so 1 gives tomorrow as month/day/year.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(daysFromToday(daysFromToday).getTime());
    }
}
