/*
 * Builds a user on the BackendServer by posting the same calls the sign-up makes, in their
 * required order. verifyEmail, in the four-argument constructor, returns the access token that
 * every later call carries. verifyMobile asks for an SMS code and reads it back from the server.
 * register then posts signup and keeps the card number it returns. The two-argument constructor
 * also drives the app's own login screens and keeps the home screen they open. The remaining
 * methods post orders, recharges and support requests with the token, or read notifications back.
 */
package com.zalnezo.albayan;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.json;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.ui.CardSelectorActivity;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.LoginActivity;
import com.zalnezo.albayan.ui.LoginOptionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A user of the stand-in backend, made there directly the way the app's sign-up makes one: signed
 * up (verifyEmail), the mobile verified with its SMS code (otp, Validateotp), and the profile
 * completed (signup), which gives the user a water card. The default user, Nora, is registered
 * and then signs in to the app the way a user does. The support, notification, history, product,
 * wallet, shell and profile tests start from her.
 */
public final class RegisteredUser {

    public static final String EMAIL = "nora@example.com";

    private final TestSupport.Backend backend;
    public final String email;
    private final String password;
    public final String token;
    /**
     * Null until register runs. recharge sends this value as the card to top up.
     */
    public String cardNo;
    /** The home screen that the app's sign-in opened, for a registered user. */
    public DeliveryHomeActivity home;

    /** Registers Nora (email, verified mobile, profile, card) and signs in to the app as her. */
    public RegisteredUser(TestSupport.Backend backend) throws Exception {
        this(backend, true);
    }

    /**
     * Signs in to the app as Nora, a new user unless registered; only a registered user has a
     * profile, a card and the welcome notification.
     */
    public RegisteredUser(TestSupport.Backend backend, boolean register) throws Exception {
        // Chains to the constructor that posts verifyEmail with login type 0, so the token exists
        // before register or signIn runs.
        this(backend, EMAIL, "secret1", 0);
        if (register) {
            // register has to finish before signIn, because signIn expects the home screen only
            // for a user whose profile is complete.
            register("Nora", "+971501234567");
        }
        home = signIn(register);
    }

    /**
     * A user who has only signed up, with loginType 0 for email and password, 1 Facebook, 2
     * Google; the app is left as it is.
     */
    public RegisteredUser(TestSupport.Backend backend, String email, String password, int loginType)
            throws Exception {
        this.backend = backend;
        this.email = email;
        this.password = password;
        // backend.post fails the test unless the reply is 200. The token is read from the reply's
        // AccessToken member.
        token = backend.post("/v1/verifyEmail", json("Email", email, "Password", password, "LoginType", loginType))
                .get("AccessToken").getAsString();
    }

    /**
     * Signs in to the app with email and password as the user does, from the login screen's "I
     * have an account": a registered user is taken home, which this returns; one who has only
     * signed up is asked about a water card.
     */
    private DeliveryHomeActivity signIn(boolean registered) {
        Application app = RuntimeEnvironment.getApplication();
        // The tap makes LoginActivity start LoginOptionsActivity. Robolectric only records that
        // start, so the next line builds the options screen from the recorded intent, which keeps
        // its extras.
        Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.btn_login_existing_user).performClick();
        Activity options = Robolectric.buildActivity(LoginOptionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the work the options screen posted before its email button is tapped.
        idle();
        options.findViewById(R.id.btn_existing_user_email).performClick();
        idle();
        ((EditText) options.findViewById(R.id.edt_email)).setText(email);
        ((EditText) options.findViewById(R.id.edt_password)).setText(password);
        options.findViewById(R.id.btn_email_sign_in).performClick();
        // The sign-in reply arrives asynchronously. assertStarted and openStarted poll the main
        // looper for up to 10 seconds until the app starts its next activity, and fail if it is a
        // different one.
        if (!registered) {
            TestSupport.assertStarted(CardSelectorActivity.class);
            return null;
        }
        return TestSupport.openStarted(DeliveryHomeActivity.class);
    }

    /** Has the backend send an SMS code to the mobile, which becomes the user's unverified number. */
    public void sendSmsCode(String mobile) throws Exception {
        backend.post("/v1/otp", json("AccessToken", token, "MobileNumber", mobile, "OTPKind", 0));
    }

    /** Verifies the mobile with the SMS code the backend sends. */
    public void verifyMobile(String mobile) throws Exception {
        sendSmsCode(mobile);
        // lastOtp reads the code the server kept for this mobile, so sendSmsCode must come first.
        backend.post("/v1/Validateotp", json("AccessToken", token, "OTP", backend.server.lastOtp(mobile),
                "OTPKind", 0));
    }

    /**
     * Verifies the mobile and completes the profile (Villa 3, Abu Dhabi); the backend gives the
     * user a water card.
     */
    public RegisteredUser register(String name, String mobile) throws Exception {
        verifyMobile(mobile);
        // The signup reply's ItrawicardNo becomes cardNo. The name, surname, address and city sent
        // here are fixed for every user.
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
        // Uses cardNo, so register must have run before this.
        backend.post("/v1/recharge", json("AccessToken", token, "Amount", amount, "ItrawicardNo", cardNo,
                "MWTopUpNo", topUpNo, "PaymentMethodDesc", "Card"));
    }

    /** A support request for the query, which the backend answers with a notification. */
    public void sendSupportRequest(String query) throws Exception {
        JsonObject request = json("AccessToken", token, "ShouldSendEmail", 1, "SupportSubject", "Support",
                "SupportText", "", "SupportType", 6);
        // The query travels in the nested SuprtBody object as its SupportType, separate from the
        // outer SupportType field.
        request.add("SuprtBody", json("SupportType", query, "UserComment", ""));
        backend.post("/v1/SupportRequest", request);
    }

    /** The user's newest notification on the backend, as JSON. */
    public JsonObject newestNotification() throws Exception {
        // Index 0 with Count 1 asks for one item, newest first. The reply is a JSON array and its
        // first element is taken, so an empty notification list makes this call throw.
        return backend.call("GET", "/v1/GetNotifications", null,
                Map.of("AccessToken", token, "Index", "0", "Count", "1"))
                .getAsJsonArray().get(0).getAsJsonObject();
    }
}
