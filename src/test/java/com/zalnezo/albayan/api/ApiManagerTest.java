/*
 * Tests ApiManager against a live BackendServer. Each test takes the ApiManager singleton,
 * registers an owner tag, issues requests, and polls the main looper until the callbacks have
 * filled replies or Errors. The assertions then check the order of the replies and which error
 * channel fired, and require the other channels to stay empty. The Backend rule gives every test a
 * fresh server and a signed-out app.
 */
package com.zalnezo.albayan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.common.ErrorHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * ApiManager against the stand-in backend: requests reach their endpoint, replies and server
 * error codes reach the right callbacks, cancelled requests stay silent, and a missing server
 * gives the no-connection message.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private static final long TIMEOUT = 10000;

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /** Records what a screen would be told through ErrorHandler. */
    private static class Errors implements ErrorHandler {
        /**
         * onError receives string resources, such as the no-connection message.
         */
        final List<Integer> stringResources = new ArrayList<>();
        /**
         * onServerError receives the numeric codes the server answered with.
         */
        final List<Integer> serverCodes = new ArrayList<>();

        @Override
        public void onError(int stringRes) {
            stringResources.add(stringRes);
        }

        @Override
        public void onServerError(int serverCode) {
            serverCodes.add(serverCode);
        }
    }

    private final Errors errors = new Errors();
    private final List<String> replies = new ArrayList<>();

    private ApiManager api(RequestOwner owner) {
        // The same singleton is returned each time. Every owner used in a test is registered here
        // before its first request.
        ApiManager api = ApiManager.getInstance(RuntimeEnvironment.getApplication());
        api.addRequestTag(owner);
        return api;
    }

    @Test
    public void requestsReachTheirEndpointsAndRepliesAreParsed() {
        ApiManager api = api(() -> "registration");
        // The body of verifyEmail creates the account; the EmailId header of userStatus finds it;
        // signIn's body carries the same password.
        api.verifyEmail("sara@example.com", "secret1", "en", replies::add, errors, () -> "registration");
        // The calls run one after another, each waiting for its reply, because userStatus and
        // signIn need the account that verifyEmail has just created.
        TestSupport.idleUntil(() -> replies.size() == 1, TIMEOUT);
        assertNotNull(replies.get(0));

        api.userStatus("sara@example.com", new ApiManager.UserStatusListener() {
            @Override public void onNewUser() { replies.add("new"); }
            @Override public void onUserUnregistered() { replies.add("unregistered"); }
            @Override public void onUserRegistered() { replies.add("registered"); }
            @Override public void onOtpPending() { replies.add("otp pending"); }
            @Override public void onProfileIncomplete() { replies.add("incomplete"); }
        }, errors, () -> "registration");
        TestSupport.idleUntil(() -> replies.size() == 2, TIMEOUT);
        // With the email verified but no mobile verified yet, the backend's status sends the reply
        // to onOtpPending.
        assertEquals("otp pending", replies.get(1));

        api.signIn("sara@example.com", "secret1", replies::add, errors, () -> "registration");
        TestSupport.idleUntil(() -> replies.size() == 3, TIMEOUT);
        assertNotNull(replies.get(2));
        // All three calls succeeded without any error callback.
        assertTrue(errors.serverCodes.isEmpty() && errors.stringResources.isEmpty());
    }

    @Test
    public void serverErrorCodesReachOnIndexReset() {
        ApiManager api = api(() -> "errors");
        // A sign-in for an unknown account ends in onServerError, not in a reply.
        api.signIn("nobody@example.com", "wrong", replies::add, errors, () -> "errors");
        TestSupport.idleUntil(() -> errors.serverCodes.size() == 1, TIMEOUT);
        api.fetchBottlePrice("no-such-token", summary -> replies.add("price"), errors, () -> "errors");
        TestSupport.idleUntil(() -> errors.serverCodes.size() == 2, TIMEOUT);

        // The codes are in call order because the second request is made only after the first code
        // has arrived.
        assertEquals(4009, (int) errors.serverCodes.get(0));
        assertEquals(4010, (int) errors.serverCodes.get(1));
        assertTrue(replies.isEmpty() && errors.stringResources.isEmpty());
    }

    @Test
    public void cancelledRequestGetsNoCallback() {
        RequestOwner gone = () -> "closed screen";
        ApiManager api = api(gone);
        api.signIn("nobody@example.com", "wrong", replies::add, errors, gone);
        // The request is cancelled before the looper runs, so its reply would be the only way the
        // callback could fire.
        api.cancelRequest(gone);
        // A request of a screen that is still open is answered after the cancelled one was sent.
        ApiManager live = api(() -> "open screen");
        // The reply to an open screen's request shows that the queue has been served after the
        // cancelled request.
        live.fetchServicedCities((cities, names, arabicNames) -> replies.add("cities"), errors, () -> "open screen");
        TestSupport.idleUntil(() -> replies.contains("cities"), TIMEOUT);
        // Another 500 ms of looper idling gives a late reply to the cancelled sign-in time to
        // appear before the counts are checked.
        long settled = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settled, TIMEOUT);

        assertEquals(1, replies.size());
        assertTrue(errors.serverCodes.isEmpty() && errors.stringResources.isEmpty());
    }

    @Test
    public void noServerGivesTheNoConnectionMessage() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket leaves a port on which nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Overrides the address the rule set, for this test only. The rule's after() clears the
        // property.
        System.setProperty("albayan.baseUrl", "http://127.0.0.1:" + closedPort);
        ApiManager api = api(() -> "offline");
        api.signIn("sara@example.com", "secret1", replies::add, errors, () -> "offline");
        TestSupport.idleUntil(() -> !errors.stringResources.isEmpty(), TIMEOUT);

        // A refused connection ends in onError with the no-connection string, not in
        // onServerError.
        assertEquals(R.string.no_connection_error, (int) errors.stringResources.get(0));
        assertTrue(replies.isEmpty() && errors.serverCodes.isEmpty());
    }
}
