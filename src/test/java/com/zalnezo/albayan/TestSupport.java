package com.zalnezo.albayan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.backend.BackendServer;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in backend on a free loopback port, with the app's base-URL
 * setting pointed at it, and a wait that runs the main looper while Volley answers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in backend before each test and stops it after. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() {
            // The app's singletons outlive each test's application: every test starts signed out.
            SessionManager.getInstance().clearSessionData();
            DatabaseManager.getInstance().clearAll();
            DatabaseManager.getInstance().getPendingPaymentRequestDao().deleteAll();
            DeliveryOrder.getInstance().clearInstance();
            ApiManager.getInstance(RuntimeEnvironment.getApplication()).clearSession();
            AppUtils.dismissProgressDialog();
            server = BackendServer.start(0);
            System.setProperty("albayan.baseUrl", server.getBaseUrl());
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("albayan.baseUrl");
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
