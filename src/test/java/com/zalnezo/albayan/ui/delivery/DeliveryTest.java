/*
 * These tests drive the delivery dashboard through AppScreens, which holds the current activity,
 * the backend and the click and shownText helpers. Each test registers a user and sets server
 * state with direct API calls. It then stores the token in PreferenceStore and builds
 * DeliveryHomeActivity, waiting until one of its three dashboard states shows. The pause screen is
 * built from the start-for-result Intent the dashboard recorded, and its result is fed back by
 * hand. What the server holds afterwards is read from /v1/bottlePrice.
 */
package com.zalnezo.albayan.ui.delivery;

import static com.zalnezo.albayan.TestSupport.apiDate;
import static com.zalnezo.albayan.TestSupport.assertDialog;
import static com.zalnezo.albayan.TestSupport.daysFromToday;
import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.json;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnezo.albayan.AppScreens;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.PauseDeliveryActivity;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Jobs 15 to 20: the delivery dashboard, the first delivery, additional bottles, and pausing,
 * extending and resuming deliveries, through DeliveryHomeActivity, its fragments and
 * PauseDeliveryActivity against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends AppScreens {

    /** A seeded water card with 120 AED. */
    private static final String CARD = "AB00000101";

    /**
     * Set by customerWithBottles, or by the first-order test.
     */
    private RegisteredUser user;
    /**
     * openHome stores this as access_token before building the screen, and bottlePrice and
     * pauseOnServer send it.
     */
    private String token;

    @Test
    public void dashboardShowsBalanceNextDeliveryAndBottles() throws Exception {
        customerWithBottles(3);
        openHome();

        // The 120 is the seeded balance of the linked card.
        assertEquals("120.00 " + text(R.string.txt_aed), shownText(R.id.txt_balance));
        assertEquals(text(R.string.delivery_txt_wallet_balance), shownText(R.id.txt_balance_low));
        assertEquals("3", shownText(R.id.txt_redeem_count));
        // without a locality the stand-in delivers on Mondays and Thursdays
        Calendar next = Calendar.getInstance();
        // The loop stops on today if it is already a Monday or Thursday, else on the next one.
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            next.add(Calendar.DATE, 1);
        }
        assertEquals(DateHelper.getDayName(next), shownText(R.id.txt_day));
        assertEquals(DateHelper.formatDefault(next), shownText(R.id.txt_delivery_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_additional_delivery).getVisibility());

        // With a balance on the card the button offers a recharge, and clicking it shows the
        // wallet's pay button in the same activity.
        assertEquals(text(R.string.delivery_txt_reacharge_wallet), shownText(R.id.btn_next));
        click(R.id.btn_next);
        assertTrue(isShown(R.id.btn_recharge_wallet_pay));

        // the deliveries spend the card, and the dashboard shows it empty
        backend.server.setCardBalance(CARD, 0);
        openHome();
        TestSupport.idleUntil(() -> ("0.00 " + text(R.string.txt_aed)).equals(shownText(R.id.txt_balance)), 10000);
        assertEquals(text(R.string.delivery_txt_balance_low), shownText(R.id.txt_balance_low));
    }

    @Test
    public void firstDeliveryOrdersAtLeastTwoBottles() throws Exception {
        // This user has no card or regular delivery yet, so the dashboard shows the first-delivery
        // layout.
        token = new RegisteredUser(backend, "first.order@example.com", "secret1", 0).token;
        // Street and city come back joined by a comma in the confirm step.
        SessionManager.getInstance().setStreet1("Villa 7");
        SessionManager.getInstance().setCity("Dubai");
        openHome();

        // The first order starts at two bottles at 6.00 each: 2 × 6 = 12, and after one more 3 × 6
        // = 18. Remove is disabled at the minimum of two.
        assertEquals("2", shownText(R.id.txt_additonal_bottle_count));
        assertEquals("6.00", shownText(R.id.txt_cost_value));
        assertEquals("12.00", shownText(R.id.txt_total_value));
        assertFalse(activity.findViewById(R.id.image_remove_bottle).isEnabled());
        click(R.id.image_add_bottle);
        assertEquals("3", shownText(R.id.txt_additonal_bottle_count));
        assertTrue(activity.findViewById(R.id.image_remove_bottle).isEnabled());
        assertEquals("18.00", shownText(R.id.txt_total_value));

        click(R.id.btn_next);
        assertEquals("Villa 7, Dubai", shownText(R.id.txt_your_delivery_address));
        assertEquals(text(R.string.delivery_txt_confirm_delivery), shownText(R.id.btn_send_request));
        click(R.id.btn_send_request);
        TestSupport.idleUntil(() -> isShown(R.id.your_delivery_container), 10000);
        assertEquals(text(R.string.delivery_txt_on_time), shownText(R.id.txt_your_delivery_msg));
        // The server now holds the three bottles chosen.
        assertEquals(3, bottlePrice().get("BottleCount").getAsInt());
        Calendar first = Calendar.getInstance();
        int weekday = first.get(Calendar.DAY_OF_WEEK);
        // The first delivery is two days on, or three when today is Wednesday or Thursday. A
        // Monday gives Wednesday; a Thursday gives Sunday.
        first.add(Calendar.DATE, weekday == Calendar.WEDNESDAY || weekday == Calendar.THURSDAY ? 3 : 2);
        // The date is stored in the preferences as "d MMMM yyyy" in English.
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(first.getTime()),
                PreferenceStore.getString(activity, "first_delivery_date"));

        // no delivery date is known yet, so a pause is refused
        click(R.id.btn_pause_delivery);
        assertDialog(R.string.delivery_txt_cannot_pause);
        // A refused pause starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void additionalBottlesAreScheduledTwoDaysOnAndOffFriday() throws Exception {
        customerWithBottles(3);
        // A deposit of 20 makes the new-bottle label easy to wait for.
        backend.server.setDepositAmount(20);
        openHome();
        click(R.id.btn_additional_delivery);
        TestSupport.idleUntil(() -> isShown(R.id.btn_place_additional_order), 10000);
        assertEquals(text(R.string.delivery_txt_no_additional_delivery_msg), shownText(R.id.txt_additional_delivery_msg));

        click(R.id.btn_place_additional_order);
        // the new bottle shows the server's deposit once it arrives
        TestSupport.idleUntil(() -> shownText(R.id.radiobtn_new_bottle).contains("20.00"), 10000);
        // Refill starts at one bottle and cannot go lower. One tap gives 2, and 2 × 6.00 = 12.00.
        click(R.id.radiobtn_refill_bottle);
        assertEquals("1", shownText(R.id.txt_additonal_bottle_count));
        assertFalse(activity.findViewById(R.id.image_remove_bottle).isEnabled());
        click(R.id.image_add_bottle);
        click(R.id.btn_next);
        assertEquals("12.00", shownText(R.id.txt_refill_value));
        Calendar delivery = Calendar.getInstance();
        delivery.add(Calendar.DATE, 2);
        // a Friday moves to Saturday, a Saturday to Sunday
        if (delivery.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY || delivery.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            delivery.add(Calendar.DATE, 1);
        }
        assertEquals(DateHelper.getDayName(delivery), shownText(R.id.txt_delivery_day));

        click(R.id.btn_set_delivery);
        // After the order is placed, the same button changes its text to place another delivery.
        TestSupport.idleUntil(() -> isShown(R.id.btn_place_additional_order)
                && text(R.string.delivery_txt_place_another_delivery).equals(shownText(R.id.btn_place_additional_order)), 10000);
        assertEquals(text(R.string.delivery_txt_additional_delivery_done), shownText(R.id.txt_additional_delivery_msg));
        assertEquals(DateHelper.getDayName(delivery), shownText(R.id.txt_additional_delivery_day));
        assertEquals(DateHelper.formatDefault(delivery), shownText(R.id.txt_no_additional_delivery_date));
        // The notification sent for the order carries the bottle kind as the second loc-arg.
        JsonObject request = user.newestNotification();
        assertEquals("ADDITIONAL_BOTTLE_DELIVERY", request.get("loc-key").getAsString());
        assertEquals(text(R.string.key_notification_refill_bottle), request.getAsJsonArray("loc-args").get(1).getAsString());

        click(R.id.btn_place_additional_order);
        // Only one additional delivery can be placed, so a second is refused with a dialog.
        assertDialog(R.string.delivery_already_placed_additional_delivery);
    }

    @Test
    public void pauseDeliveryForADateRange() throws Exception {
        customerWithBottles(3);
        openHome();
        click(R.id.btn_pause_delivery);
        // The pause screen is opened for a result, and openPauseScreen builds it from that Intent.
        PauseDeliveryActivity pause = openPauseScreen();
        // Done stays disabled until both ends of the range are picked.
        assertFalse(pause.findViewById(R.id.btn_pause_delivery_done).isEnabled());

        // picked backwards: the later day first
        tapDay(pause, daysFromToday(7));
        tapDay(pause, daysFromToday(0));
        assertTrue(pause.findViewById(R.id.btn_pause_delivery_done).isEnabled());
        finishPauseScreen(pause);

        TestSupport.idleUntil(() -> isShown(R.id.btn_resume_delivery), 10000);
        assertEquals(DateHelper.formatDate(daysFromToday(0), DateHelper.DateFormatStyle.FORMAT_6), shownText(R.id.txt_from_date));
        assertEquals(DateHelper.formatDate(daysFromToday(7), DateHelper.DateFormatStyle.FORMAT_6), shownText(R.id.txt_to_date));
        // The server stores the end as the last second of the day, as the API date followed by a
        // 12-hour time.
        assertEquals(apiDate(7) + " 11:59:59 PM", pausedUntil());
    }

    @Test
    public void extendAPauseWithANewEndDay() throws Exception {
        customerWithBottles(3);
        // The pause is set on the server before the screen opens, so the dashboard starts in its
        // paused state.
        pauseOnServer(0, 5);
        openHome();
        TestSupport.idleUntil(() -> isShown(R.id.extend_btm), 10000);
        assertEquals(DateHelper.formatDate(daysFromToday(5), DateHelper.DateFormatStyle.FORMAT_2), shownText(R.id.txt_to_date));

        click(R.id.extend_btm);
        PauseDeliveryActivity pause = openPauseScreen();
        // The pause screen opens with the server's end day filled in.
        assertEquals(DateHelper.formatDate(daysFromToday(5), DateHelper.DateFormatStyle.FORMAT_2),
                ((TextView) pause.findViewById(R.id.txt_pause_date_to)).getText().toString());
        // the range is complete, so the tapped day is the new end
        tapDay(pause, daysFromToday(12));
        finishPauseScreen(pause);

        // The wait holds until the server's stored end moves to day 12.
        TestSupport.idleUntil(() -> apiDate(12).concat(" 11:59:59 PM").equals(pausedUntil()), 10000);
        assertEquals(DateHelper.formatDate(daysFromToday(12), DateHelper.DateFormatStyle.FORMAT_6), shownText(R.id.txt_to_date));
        assertTrue(isShown(R.id.btn_resume_delivery));
    }

    @Test
    public void resumeDeliveryEndsThePause() throws Exception {
        customerWithBottles(3);
        pauseOnServer(0, 5);
        openHome();
        TestSupport.idleUntil(() -> isShown(R.id.btn_resume_delivery), 10000);

        click(R.id.btn_resume_delivery);
        TestSupport.idleUntil(() -> isShown(R.id.your_delivery_container), 10000);
        // An empty end means the server holds no pause. The balance is unchanged by resuming.
        assertEquals("", pausedUntil());
        assertEquals("120.00 " + text(R.string.txt_aed), shownText(R.id.txt_balance));
        assertTrue(DeliveryOrder.getInstance().isPauseCleared());
    }

    /** A customer who linked the seeded card and has a regular delivery of that many bottles. */
    private void customerWithBottles(int bottles) throws Exception {
        user = new RegisteredUser(backend, "salem.card@example.com", "secret1", 0);
        token = user.token;
        // PUT links the seeded card to the user, then the POST sets the regular delivery's bottle
        // count.
        backend.call("PUT", "/v1/user", json("AccessToken", token, "ItrawicardNo", CARD), null);
        backend.post("/v1/Delivery", json("AccessToken", token, "BottleCount", bottles));
    }

    private void pauseOnServer(int fromDays, int toDays) throws Exception {
        // The pause range is nested under SuprtBody in a support request.
        JsonObject body = json("PauseStartDate", apiDate(fromDays), "PauseEndDate", apiDate(toDays), "Type", 1);
        JsonObject request = json("AccessToken", token, "SupportType", 3, "SupportSubject", "Delivery");
        request.add("SuprtBody", body);
        backend.post("/v1/SupportRequest", request);
    }

    /** The end of the pause the server has for the next delivery, "" when there is none. */
    private String pausedUntil() {
        // bottlePrice throws a checked Exception. Turning any failure into AssertionError lets
        // this run inside idleUntil lambdas.
        try {
            return bottlePrice().getAsJsonArray("DatesOfDelivery").get(0).getAsJsonObject()
                    .get("DeliveryPauseEndDate").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void openHome() {
        // The token is stored before the activity is built, so the screen's requests carry it from
        // setup on.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "access_token", token);
        activity = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        // The three states are the regular delivery, the first-delivery layout and a paused
        // delivery.
        TestSupport.idleUntil(() -> isShown(R.id.your_delivery_container) || isShown(R.id.first_delivery_layout_container)
                || isShown(R.id.btn_resume_delivery), 10000);
    }

    private PauseDeliveryActivity openPauseScreen() {
        // Peeking does not take the Intent off the queue, so finishPauseScreen can still take it
        // later.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(PauseDeliveryActivity.class.getName(), intent.getComponent().getClassName());
        PauseDeliveryActivity pause = Robolectric.buildActivity(PauseDeliveryActivity.class, intent).setup().get();
        // Idling lets the calendar and the prefilled dates lay out before taps.
        idle();
        return pause;
    }

    /** Done on the pause screen, and its result back to the screen that opened it. */
    private void finishPauseScreen(PauseDeliveryActivity pause) {
        pause.findViewById(R.id.btn_pause_delivery_done).performClick();
        ShadowActivity shadow = shadowOf(pause);
        // Done must finish the screen, or there is no result to hand back.
        assertTrue(pause.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The pause screen's result code and Intent reach the dashboard as if the framework had
        // delivered them.
        shadowOf(activity).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Taps a day of the calendar, scrolling to its month first. */
    private void tapDay(PauseDeliveryActivity pause, Calendar day) {
        RecyclerView calendar = (RecyclerView) pause.findViewById(R.id.pickerView);
        Calendar today = Calendar.getInstance();
        // Position 0 is taken as the current month. For today in November and a day in January of
        // next year: 1 × 12 + 0 − 10 = 2.
        int month = (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        calendar.scrollToPosition(month);
        idle();
        ViewGroup monthView = (ViewGroup) calendar.findViewHolderForAdapterPosition(month).itemView;
        // Day cells are searched from the third child of the month view on; the first cell whose
        // text is the day of month is tapped.
        for (int row = 2; row < monthView.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) monthView.getChildAt(row);
            for (int cell = 0; cell < week.getChildCount(); cell++) {
                TextView dayView = (TextView) week.getChildAt(cell);
                if (dayView.getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                    dayView.performClick();
                    idle();
                    return;
                }
            }
        }
        // No matching cell in that month fails the test.
        throw new AssertionError("no day " + day.getTime());
    }

    private boolean isShown(int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor visible, so a view in a hidden container counts as not
        // shown.
        return view != null && view.isShown();
    }

    /** What the server's delivery plan (/v1/bottlePrice) holds for the customer. */
    private JsonObject bottlePrice() throws Exception {
        // The token goes as a query parameter, and the reply is read as a JSON object.
        return backend.call("GET", "/v1/bottlePrice", null, Map.of("AccessToken", token)).getAsJsonObject();
    }
}
