package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.backend.BackendServer;
import com.zalnezo.albayan.ui.base.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A registered user of the stand-in backend, signed in to the app the way sign-in leaves it: the
 * access token in the preferences and the email in the session. The support, notification,
 * history and product tests start from here.
 */
final class SupportAreaUser {

    static final String EMAIL = "nora@example.com";

    final BackendServer server;
    final String token;
    String cardNo;

    /** Registers the user (email, verified mobile, profile, card) and signs the app in. */
    SupportAreaUser(BackendServer server) throws Exception {
        this(server, true);
    }

    /**
     * Signs the app in as a new user; only a registered user has a profile, a card and the
     * welcome notification.
     */
    SupportAreaUser(BackendServer server, boolean register) throws Exception {
        this.server = server;
        // The singletons outlive each test's application.
        AppUtils.dismissProgressDialog();
        SessionManager.getInstance().clearSessionData();
        DatabaseManager.getInstance().clearAll();

        token = call("POST", "/v1/verifyEmail", json("Email", EMAIL, "Password", "secret1", "LoginType", 0), null)
                .getAsJsonObject().get("AccessToken").getAsString();
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "access_token", token);
        SessionManager.getInstance().setEmail(EMAIL);
        if (!register) {
            return;
        }
        call("POST", "/v1/otp", json("AccessToken", token, "MobileNumber", "+971501234567", "Name", "Nora",
                "OTPKind", 0), null);
        call("POST", "/v1/Validateotp", json("AccessToken", token, "OTP", server.lastOtp("+971501234567"),
                "OTPKind", 0), null);
        cardNo = call("POST", "/v1/signup", json("AccessToken", token, "Name", "Nora", "Name2", "Salem",
                "MobileNo", "+971501234567", "Address", "Villa 3", "City", "Abu Dhabi"), null)
                .getAsJsonObject().get("ItrawicardNo").getAsString();
    }

    /** Places the first delivery, which the backend books as a history row and a notification. */
    void orderFirstDelivery(int bottles) throws Exception {
        call("POST", "/v1/Delivery", json("AccessToken", token, "BottleCount", bottles), null);
    }

    /** Recharges the user's own card, which the backend books as a history row. */
    void recharge(int amount, int topUpNo) throws Exception {
        call("POST", "/v1/recharge", json("AccessToken", token, "Amount", amount, "ItrawicardNo", cardNo,
                "MWTopUpNo", topUpNo, "PaymentMethodDesc", "Card"), null);
    }

    /** A support request for the query, which the backend answers with a notification. */
    void sendSupportRequest(String query) throws Exception {
        JsonObject request = json("AccessToken", token, "ShouldSendEmail", 1, "SupportSubject", "Support",
                "SupportText", "", "SupportType", 6);
        request.add("SuprtBody", json("SupportType", query, "UserComment", ""));
        call("POST", "/v1/SupportRequest", request, null);
    }

    /** The user's newest notification on the backend, as JSON. */
    JsonObject newestNotification() throws Exception {
        return call("GET", "/v1/GetNotifications", null,
                Map.of("AccessToken", token, "Index", "0", "Count", "1"))
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Opens the side menu of a screen and taps the row with this name. */
    static void openMenuItem(BaseActivity screen, int nameRes) {
        screen.findViewById(R.id.btn_toolbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = screen.findViewById(R.id.recycler_menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(i);
            TextView name = row.itemView.findViewById(R.id.txt_menu_item);
            if (name.getText().toString().equals(screen.getString(nameRes))) {
                row.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + screen.getString(nameRes));
    }

    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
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

    private JsonElement call(String method, String path, JsonObject body, Map<String, String> headers)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonElement.class);
        }
    }
}
