/*
 * Drives the push listener service directly with message bundles and reads back what it posted
 * through Robolectric's notification manager shadow. The setup marks the device as signed in and
 * creates the service. Each check sends a bundle built by data, looks up the posted notification
 * by its id, and unwraps its tap PendingIntent into the intent it would launch. Notification ids
 * are fixed per loc-key rather than counted: the badge test finds BOTTLE_DELIVERED_TOMMOROW under
 * id 4 even though it is the only push sent there.
 */
package com.zalnezo.albayan.gcm;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.ProfileActivity;
import com.zalnezo.albayan.ui.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 30, receive a push notification: each loc-key the listener handles posts its own
 * notification with its text, and a tap opens its screen; nothing is shown while signed out.
 * Job 29, the unread count: a push's badge reaches the bell.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private Application app;
    private AGGcmListenerService listener;
    private ShadowNotificationManager notifications;

    @Before
    public void signedInDevice() {
        app = RuntimeEnvironment.getApplication();
        // The listener checks this preference before posting; the signed-out test overwrites it
        // with NOT_LOGGED_IN so that nothing is posted.
        PreferenceStore.putString(app, "LOGGED_IN_MODE", "LOGGED_IN");
        listener = Robolectric.setupService(AGGcmListenerService.class);
        // The shadow records every notify call on the app's manager by notification id, so its
        // size counts distinct ids, not pushes.
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void eachPushShowsItsTextAndOpensItsScreen() {
        // Only DeliveryHomeActivity taps carry a page extra, and these two values tell its wallet
        // and delivery pages apart; taps to the other screens expect null.
        String delivery = AppConstants.deliveryScreen;
        String wallet = AppConstants.walletScreen;
        push("WELCOME_TO_AGTHIA", "[\"Sara\"]", 0, SplashActivity.class, null,
                text(R.string.notification_welcome_msg, "Sara"));
        push("CORPORATE_CODE_STATUS_UPDATE", "[\"ACME\"]", 1, ProfileActivity.class, null,
                text(R.string.notification_corp_code_accepted, "ACME"));
        push("LOW_BALANCE_REMINDER", null, 2, DeliveryHomeActivity.class, wallet,
                text(R.string.low_balance_reminder_msg));
        push("CARD_RECHARGED_BY_FRIEND", "[\"50\",\"Ali\"]", 3, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_friend_recharge_successful, "50", "Ali"));
        push("BOTTLE_DELIVERED_TOMMOROW", null, 4, DeliveryHomeActivity.class, delivery,
                text(R.string.your_bottle_will_be_delivered_tmmr));
        // The pushed date is read month first: 03/05/2025 is expected back as 05-Mar-2025.
        push("AUTOMATIC_RESUME_DELIVERY", "[\"03/05/2025\"]", 5, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_delivery_resume_on, "05-Mar-2025"));
        push("DELIVERY_UPDATE", "[\"2\",\"1\",\"40\"]", 6, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_bottle_delivered, "2", "1", "40"));
        // Only the first of the two arguments, the amount 100, reaches the text.
        push("WALLET_RECHARGE_SUCCESS", "[\"100\",\"100.000\"]", 7, DeliveryHomeActivity.class, wallet,
                text(R.string.notification_wallet_recharge_successful, "100"));
        push("PAUSE_DELIVERY", "[\"03/05/2025\",\"03/12/2025\"]", 8, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_pause_delivery, "05-Mar-2025", "12-Mar-2025"));
        push("RESUME_DELIVERY", "[\"03/12/2025\"]", 9, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_resume_delivery, "12-Mar-2025"));
        push("CORPORATE_CODE_REGISTRATION", "[\"ACME\"]", 10, ProfileActivity.class, null,
                text(R.string.notification_corp_code_registration, "ACME"));
        // The spaces around the argument are expected to be trimmed from the shown text.
        push("SUPPORT_REQUEST", "[\" Leaking bottle \"]", 11, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_support_query, "Leaking bottle"));
        // The arguments arrive as amount then name, but the string takes name then amount, so the
        // expected text swaps them.
        push("RechargeForFriend", "[\"50\",\"Ali\"]", 12, DeliveryHomeActivity.class, delivery,
                text(R.string.notification_recharge_for_friend, "Ali", "50"));
        // The expected text joins two string resources with a space and then formats both
        // arguments into the result.
        push("ADDITIONAL_BOTTLE_DELIVERY", "[\"2\",\"15/03\"]", 13, DeliveryHomeActivity.class, delivery,
                String.format(app.getString(R.string.notification_additional) + " "
                        + app.getString(R.string.bottles), "2", "15/03"));
        // This argument is shown as it is, with no string resource around it.
        push("CUSTOM_MESSAGE", "[\"No deliveries on Friday\"]", 14, DeliveryHomeActivity.class, delivery,
                "No deliveries on Friday");
        // Fifteen keys give fifteen distinct ids; if two keys shared an id, one notification would
        // replace the other and the count would drop.
        assertEquals(15, notifications.size());
    }

    @Test
    public void nothingIsShownWhileSignedOutOrForAnUnknownKey() {
        // The unknown key is sent while still signed in, so it alone must post nothing; signing
        // out comes only afterwards, for a known key.
        listener.onMessageReceived("0", data("UNKNOWN_KEY", "[\"x\"]"));
        PreferenceStore.putString(app, "LOGGED_IN_MODE", "NOT_LOGGED_IN");
        listener.onMessageReceived("0", data("WELCOME_TO_AGTHIA", "[\"Sara\"]"));

        assertEquals(0, notifications.size());
    }

    @Test
    public void pushBadgeReachesTheBell() {
        Bundle data = data("BOTTLE_DELIVERED_TOMMOROW", null);
        data.putString("badge", "4");
        listener.onMessageReceived("0", data);
        Intent tap = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        // Starting the home screen from the notification's own intent shows that the badge is
        // carried through the tap.
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class, tap).setup().get();
        TextView bell = (TextView) home.findViewById(R.id.txt_toolbar_notification_count);
        assertEquals("4", bell.getText().toString());
        assertEquals(View.VISIBLE, bell.getVisibility());

        // The same bundle is sent again with a new badge while the home screen is still open.
        data.putString("badge", "7");
        listener.onMessageReceived("0", data);
        // The bell shows the new count only after the main looper has run, so the update reaches
        // the open screen asynchronously.
        idle();
        assertEquals("7", bell.getText().toString());
    }

    private void push(String locKey, String locArgs, int id, Class<?> screen, String page, String text) {
        listener.onMessageReceived("0", data(locKey, locArgs));

        // A key posted under a different id gives null here, and the test fails on the next line.
        Notification notification = notifications.getNotification(id);
        // The loc-key is the assertion message, so a failure names the push that broke.
        assertEquals(locKey, text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name_launcher),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(locKey, screen.getName(), tap.getComponent().getClassName());
        assertEquals(locKey, page, tap.getStringExtra(AppConstants.pageToOpenKey));
        // The tap must clear the existing task, so the opened screen starts a fresh back stack.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static Bundle data(String locKey, String locArgs) {
        Bundle data = new Bundle();
        data.putString("loc-key", locKey);
        // A null argument list leaves the key out of the bundle altogether instead of storing a
        // null string.
        if (locArgs != null) {
            data.putString("loc-args", locArgs);
        }
        return data;
    }
}
