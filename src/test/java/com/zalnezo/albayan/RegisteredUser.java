package com.zalnezo.albayan;

import static com.zalnezo.albayan.TestSupport.json;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.c.SessionManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A user of the stand-in backend, made there directly the way the app's sign-up makes one: signed
 * up (verifyEmail), the mobile verified with its SMS code (otp, Validateotp), and the profile
 * completed (signup), which gives the user a water card. The default user, Nora, is registered
 * and signed in to the app the way sign-in leaves it: the access token in the preferences and the
 * email in the session. The support, notification, history, product, wallet, shell and profile
 * tests start from her.
 */
public final class RegisteredUser {

    public static final String EMAIL = "nora@example.com";

    private final TestSupport.Backend backend;
    public final String email;
    public final String token;
    public String cardNo;

    /** Registers Nora (email, verified mobile, profile, card) and signs the app in. */
    public RegisteredUser(TestSupport.Backend backend) throws Exception {
        this(backend, true);
    }

    /**
     * Signs the app in as Nora, a new user; only a registered user has a profile, a card and the
     * welcome notification.
     */
    public RegisteredUser(TestSupport.Backend backend, boolean register) throws Exception {
        this(backend, EMAIL, "secret1", 0);
        signIn();
        if (register) {
            register("Nora", "+971501234567");
        }
    }

    /**
     * A user who has only signed up, with loginType 0 for email and password, 1 Facebook, 2
     * Google; the app is left as it is.
     */
    public RegisteredUser(TestSupport.Backend backend, String email, String password, int loginType)
            throws Exception {
        this.backend = backend;
        this.email = email;
        token = backend.post("/v1/verifyEmail", json("Email", email, "Password", password, "LoginType", loginType))
                .get("AccessToken").getAsString();
    }

    /** Signs the app in the way sign-in leaves it: the access token in the preferences, the email in the session. */
    public void signIn() {
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "access_token", token);
        SessionManager.getInstance().setEmail(email);
    }

    /** What the splash screen reads back from the stored profile: the access token and the card in the session. */
    public void restoreSession() {
        SessionManager.getInstance().setAccessToken(token);
        SessionManager.getInstance().setIrtawiCardNumber(cardNo);
    }

    /** Has the backend send an SMS code to the mobile, which becomes the user's unverified number. */
    public void sendSmsCode(String mobile) throws Exception {
        backend.post("/v1/otp", json("AccessToken", token, "MobileNumber", mobile, "OTPKind", 0));
    }

    /** Verifies the mobile with the SMS code the backend sends. */
    public void verifyMobile(String mobile) throws Exception {
        sendSmsCode(mobile);
        backend.post("/v1/Validateotp", json("AccessToken", token, "OTP", backend.server.lastOtp(mobile),
                "OTPKind", 0));
    }

    /**
     * Verifies the mobile and completes the profile (Villa 3, Abu Dhabi); the backend gives the
     * user a water card.
     */
    public RegisteredUser register(String name, String mobile) throws Exception {
        verifyMobile(mobile);
        cardNo = backend.post("/v1/signup", json("AccessToken", token, "Name", name, "Name2", "Salem",
                "MobileNo", mobile, "Address", "Villa 3", "City", "Abu Dhabi"))
                .get("ItrawicardNo").getAsString();
        return this;
    }

    /** Places the first delivery, which the backend books as a history row and a notification. */
    public void orderFirstDelivery(int bottles) throws Exception {
        backend.post("/v1/Delivery", json("AccessToken", token, "BottleCount", bottles));
    }

    /** Recharges the user's own card, which the backend books as a history row. */
    public void recharge(int amount, int topUpNo) throws Exception {
        backend.post("/v1/recharge", json("AccessToken", token, "Amount", amount, "ItrawicardNo", cardNo,
                "MWTopUpNo", topUpNo, "PaymentMethodDesc", "Card"));
    }

    /** A support request for the query, which the backend answers with a notification. */
    public void sendSupportRequest(String query) throws Exception {
        JsonObject request = json("AccessToken", token, "ShouldSendEmail", 1, "SupportSubject", "Support",
                "SupportText", "", "SupportType", 6);
        request.add("SuprtBody", json("SupportType", query, "UserComment", ""));
        backend.post("/v1/SupportRequest", request);
    }

    /** The user's newest notification on the backend, as JSON. */
    public JsonObject newestNotification() throws Exception {
        return backend.call("GET", "/v1/GetNotifications", null,
                Map.of("AccessToken", token, "Index", "0", "Count", "1"))
                .getAsJsonArray().get(0).getAsJsonObject();
    }
}
