/*
 * Tests for the notification screen: paging and offline storage, the unread badge on the bell, the
 * empty message, and the text and icon the adapter gives each notification kind. The list is
 * reached either by tapping the bell on the home screen that sign-in opened (openFromTheBell) or
 * by building NotificationActivity directly (open). As with the history, a page holds 30 rows, and
 * scrolling to row 29 loads the next one. The last test uses no backend. It hands
 * NotificationAdapter LocalizedNotification objects built by notification() and binds each row
 * itself.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.offline;
import static com.zalnezo.albayan.TestSupport.rowText;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.adapter.NotificationAdapter;
import com.zalnezo.albayan.api.model.NotificationModels.LocalizedNotification;
import com.zalnezo.albayan.database.DatabaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job 28: the notification list, page by page from the stand-in backend, kept for offline use,
 * and what each kind of notification says; job 29: the unread count on the bell, cleared once read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void notificationsLoadPageByPageAndStayForOffline() throws Exception {
        RegisteredUser user = new RegisteredUser(backend);
        // The 30 support requests, together with the notifications from sign-in and the first
        // delivery, make 32 in all, as the stored count below confirms.
        user.orderFirstDelivery(2);
        for (int i = 0; i < 30; i++) {
            user.sendSupportRequest("Other");
        }

        RecyclerView list = openFromTheBell(user);
        // The first page holds the 30 newest, all of them support requests, so row 0 is one.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 30, 10000);
        assertEquals(text(R.string.notification_support_query, "Other"), rowText(list, 0, R.id.txt_notification_desc));
        list.scrollToPosition(29);
        // Scrolling to row 29 loads the second page, which holds the two oldest; the welcome
        // message is last at row 31.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 32, 10000);
        list.scrollToPosition(31);
        idle();
        assertEquals(text(R.string.notification_welcome_msg, "Nora"), rowText(list, 31, R.id.txt_notification_desc));
        assertEquals(32, DatabaseManager.getInstance().getNotificationCount());

        offline();
        RecyclerView cached = openFromTheBell(user);
        idle();
        // The offline open leaves AppUtils.progressDialog null, and all 32 rows come from the
        // store.
        assertNull(AppUtils.progressDialog);
        assertEquals(32, cached.getAdapter().getItemCount());
        // Newest first, as the server gives them.
        assertEquals(text(R.string.notification_support_query, "Other"), rowText(cached, 0, R.id.txt_notification_desc));
        cached.scrollToPosition(31);
        idle();
        assertEquals(text(R.string.notification_welcome_msg, "Nora"), rowText(cached, 31, R.id.txt_notification_desc));
    }

    @Test
    public void aLaterVisitPagesOnWithoutRepeatingTheStoredOnes() throws Exception {
        RegisteredUser user = new RegisteredUser(backend);
        user.orderFirstDelivery(2);
        RecyclerView first = openFromTheBell(user);
        // On this first visit only two notifications exist, and both are stored.
        TestSupport.idleUntil(() -> first.getAdapter().getItemCount() == 2, 10000);
        // The 30 new support requests now fill the whole first page, so the two stored
        // notifications belong to the second page.
        for (int i = 0; i < 30; i++) {
            user.sendSupportRequest("Other");
        }

        // The second page's total matches the stored count, so it comes from the store.
        RecyclerView list = openFromTheBell(user);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 30, 10000);
        list.scrollToPosition(29);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 30, 10000);
        // Exactly 32 means the second page added the two stored notifications once, with no
        // duplicates.
        assertEquals(32, list.getAdapter().getItemCount());
        list.scrollToPosition(31);
        idle();
        assertEquals(text(R.string.notification_welcome_msg, "Nora"), rowText(list, 31, R.id.txt_notification_desc));
    }

    @Test
    public void readingTheNotificationsClearsTheUnreadCount() throws Exception {
        // The welcome notification is unread.
        RegisteredUser user = new RegisteredUser(backend);
        TextView bell = user.home.findViewById(R.id.txt_toolbar_notification_count);
        TestSupport.idleUntil(() -> bell.getVisibility() == View.VISIBLE, 10000);
        // The bell shows the unread count as text; only the welcome message is unread here.
        assertEquals("1", bell.getText().toString());

        openFromTheBell(user);
        TestSupport.idleUntil(() -> bell.getVisibility() == View.GONE, 10000);
        // Asking the backend directly shows that opening the list marks the notifications read on
        // the server, not just that the bell is hidden.
        assertEquals(0, backend.call("GET", "/v1/GetBadgeCount", null, Map.of("AccessToken", user.token))
                .getAsJsonObject().get("Count").getAsInt());
    }

    @Test
    public void noNotificationsShowsTheMessage() throws Exception {
        // This user has no notifications, which is what the empty message below requires.
        new RegisteredUser(backend, false);
        RecyclerView list = open();
        View none = ((View) list.getParent()).findViewById(R.id.txt_no_notification);
        TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list.getVisibility());

        // Offline, the empty message still shows, so the empty state does not depend on a network
        // reply.
        offline();
        RecyclerView offlineList = open();
        idle();
        assertEquals(View.VISIBLE,
                ((View) offlineList.getParent()).findViewById(R.id.txt_no_notification).getVisibility());
    }

    @Test
    public void eachKindOfNotificationHasItsTextAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        // Each entry holds a loc key, its arguments, the expected text and the expected icon
        // resource. ADDITIONAL_BOTTLE_DELIVERY appears twice to check "bottles" against "bottle".
        // ORDER_PRODUCT appears twice to check that a percent sign in an argument reaches the text
        // unchanged. Argument order differs from key to key: RechargeForFriend gives amount then
        // name, and the second WALLET_RECHARGE_SUCCESS argument does not appear in its text.
        Object[][] kinds = {
                {"WELCOME_TO_AGTHIA", list("Nora"), "Welcome to Al Bayan, Nora!", R.drawable.logo_navigationbar},
                {"WALLET_RECHARGE_SUCCESS", list("100", "150.00"), "Your wallet was recharged with 100 AED.", R.drawable.notification_icon_wallet},
                {"FRIEND_WALLET_SUCCESS", list("Omar", "50"), "Omar recharged your water card with 50 AED.", R.drawable.notification_icon_wallet},
                {"BOTTLE_DELIVERED_TODAY", list(), "Your water was delivered today.", R.drawable.notification_icon_delivery},
                {"CORPORATE_CODE_STATUS_UPDATE", list("ACME"), "Your corporate code ACME was accepted.", R.drawable.notification_icon_support},
                {"LOW_BALANCE_REMINDER", list(), context.getString(R.string.low_balance_reminder_msg), R.drawable.notification_icon_wallet},
                {"CARD_RECHARGED_BY_FRIEND", list("Omar", "50"), "50 AED from Omar was added to your wallet.", R.drawable.notification_icon_wallet},
                {"BOTTLE_DELIVERED_TOMMOROW", list(), "Your water will be delivered tomorrow.", R.drawable.notification_icon_delivery},
                {"DELIVERY_UPDATE", list("2", "0", "40.00"), "Delivered: 2 bottles, returned: 0 bottles, balance: 40.00 AED.", R.drawable.notification_icon_delivery},
                {"CORPORATE_CODE_REGISTRATION", list("ACME"), "Your corporate code ACME was registered.", R.drawable.notification_icon_support},
                {"SUPPORT_REQUEST", list("Billing"), "We received your support request: Billing.", R.drawable.notification_icon_support},
                {"ADDITIONAL_BOTTLE_DELIVERY", list("3", "Refill"), "Additional delivery placed: 3 bottles", R.drawable.notification_icon_delivery},
                {"ADDITIONAL_BOTTLE_DELIVERY", list("1", "New bottle"), "Additional delivery placed: 1 bottle", R.drawable.notification_icon_delivery},
                {"RechargeForFriend", list("50", "Omar"), "You recharged the water card of Omar with 50 AED.", R.drawable.notification_icon_wallet},
                {"ORDER_PRODUCT", list("Hand pump", "2"), "Your order of 2 × Hand pump was placed.", R.drawable.notification_icon_product},
                {"ORDER_PRODUCT", list("100% juice", "2"), "Your order of 2 × 100% juice was placed.", R.drawable.notification_icon_product},
        };
        List<LocalizedNotification> notifications = new ArrayList<>();
        // CUSTOM_MESSAGE goes in first, yet the item count below equals kinds.length, so the
        // adapter leaves it out and adapter position i matches kinds[i].
        notifications.add(notification("CUSTOM_MESSAGE", list("Hello")));
        for (Object[] kind : kinds) {
            notifications.add(notification((String) kind[0], (List<String>) kind[1]));
        }
        NotificationAdapter adapter = new NotificationAdapter();
        // The total passed is the list size, so the adapter is told that every notification is
        // present.
        adapter.updateNotifications(context, notifications, notifications.size());
        assertEquals(kinds.length, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < kinds.length; i++) {
            // A new holder is created for each row with view type 0, so no bound state carries
            // over between kinds.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            String shown = ((TextView) holder.itemView.findViewById(R.id.txt_notification_desc)).getText().toString();
            // The loc key is the assertion message, so a failure names the kind that broke.
            assertEquals(kinds[i][0].toString(), kinds[i][2], shown);
            ImageView icon = holder.itemView.findViewById(R.id.image_notification);
            // getCreatedFromResId gives the resource the drawable was loaded from, which can be
            // compared to the expected R.drawable id.
            assertEquals(kinds[i][0].toString(), (int) (Integer) kinds[i][3],
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private RecyclerView open() {
        // Building the activity directly skips the home screen, for tests that need no bell.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        return activity.findViewById(R.id.recyclerview_notificationList);
    }

    /** Taps the bell on the home screen that sign-in opened, and returns the list it opens. */
    private RecyclerView openFromTheBell(RegisteredUser user) {
        user.home.findViewById(R.id.btn_toolbar_notification).performClick();
        // The click only starts NotificationActivity through an intent; openStarted is what brings
        // up that started activity so its list can be read.
        return TestSupport.openStarted(NotificationActivity.class).findViewById(R.id.recyclerview_notificationList);
    }

    private static List<String> list(String... args) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that can grow.
        return new ArrayList<>(Arrays.asList(args));
    }

    private static LocalizedNotification notification(String locKey, List<String> args) {
        LocalizedNotification notification = new LocalizedNotification();
        notification.setLocKey(locKey);
        notification.setLocArgs(args);
        // Every notification gets the same timestamp, so only the loc key and arguments differ
        // between rows.
        notification.setLastUpdate("2024-05-06 10:30:00");
        return notification;
    }
}
