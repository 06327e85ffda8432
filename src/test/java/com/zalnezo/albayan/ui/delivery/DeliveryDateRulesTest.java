/*
 * These tests check the delivery date rules by passing Gson-parsed server models to
 * DeliveryScheduler's save methods and reading the result from the DeliveryOrder singleton.
 * Because that singleton holds state across tests, it is cleared before each one. Within a test,
 * later saves build on what earlier ones left. Dates are made relative to today, so the helper
 * places updates a week or more ahead on a chosen weekday.
 */
package com.zalnezo.albayan.ui.delivery;

import static com.zalnezo.albayan.TestSupport.apiDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliverySummary;
import com.zalnezo.albayan.api.model.LastUpdateResponse.LastUpdateItem;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date rules of the delivery screens: the additional delivery two days after the last update,
 * moved on a day from Friday or Saturday; the next regular delivery from the weekly delivery day;
 * and the pause that the dashboard shows only while it starts before that delivery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveryDateRulesTest {

    @Before
    public void newOrder() {
        // Without this, dates saved by an earlier test would remain in the singleton.
        DeliveryOrder.getInstance().clearInstance();
    }

    @Test
    public void additionalDeliveryIsTwoDaysOnAndSkipsFridayAndSaturday() {
        // Monday plus two days is Wednesday. Wednesday plus two is Friday, moved to Saturday.
        // Thursday plus two is Saturday, moved to Sunday.
        assertEquals(Calendar.WEDNESDAY, additionalDeliveryDayAfterUpdateOn(Calendar.MONDAY));
        assertEquals(Calendar.SATURDAY, additionalDeliveryDayAfterUpdateOn(Calendar.WEDNESDAY));
        assertEquals(Calendar.SUNDAY, additionalDeliveryDayAfterUpdateOn(Calendar.THURSDAY));
        // updates without a date or with one that does not parse, before the one that does, are
        // passed over
        assertEquals(Calendar.WEDNESDAY, additionalDeliveryDayAfterUpdateOn(Calendar.MONDAY,
                new Gson().fromJson("{}", LastUpdateItem.class), update("")));

        // an update long past gives no date, and the last one stays
        Calendar kept = DeliveryOrder.getInstance().getNextDeliveryDate();
        DeliveryScheduler.saveAdditionalDates(Collections.singletonList(update("2015-03-2 10:00:00")));
        assertEquals(kept, DeliveryOrder.getInstance().getNextDeliveryDate());
    }

    @Test
    public void gmtTimesAfterNoonReadAsSuchAndUnreadableOnesGiveNoDate() {
        // Reading the hour in GMT, not the device zone, shows a 12 means the time was read on a
        // 24-hour clock.
        Calendar noon = DateHelper.parseGmtDateTime("2015-03-2 12:30:00");
        noon.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));
        assertNull(DateHelper.parseGmtDateTime("not yet"));
    }

    @Test
    public void nextDeliveryComesFromTheWeeklyDayAndAPauseShowsOnlyBeforeIt() {
        // The weekly day is made tomorrow, so the next delivery falls tomorrow.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // the server's day code d stands for the weekday (d + 2) % 7
        int dayCode = (tomorrow.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Only DatesOfDelivery decides the date; the other fields fill the model.
        DeliveryScheduler.saveDeliveryInfo(new Gson().fromJson("{\"BottleCount\":3,\"BottlePrice\":5.0,\"DepositAmount\":15.0,"
                + "\"IRTAWICardBal\":40.0,\"DatesOfDelivery\":[{\"Day\":" + dayCode + "}]}", DeliverySummary.class));

        DeliveryOrder order = DeliveryOrder.getInstance();
        // Only the day of the year is compared, as the time of day is not set by the test.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), order.getDeliveryDate().get(Calendar.DAY_OF_YEAR));
        assertFalse(order.canShowPause());

        // The pause starts today, before tomorrow's delivery, so it is shown.
        order.pauseDelivery(apiDate(0), apiDate(10));
        assertTrue(order.canShowPause());

        // Starting in three days, after that delivery, it is hidden.
        order.pauseDelivery(apiDate(3), apiDate(10));
        assertFalse(order.canShowPause());

        order.clearDates();
        assertNull(order.getStartDate());
        assertTrue(order.isPauseCleared());
    }

    /**
     * The weekday of the additional delivery for an update at 10:00 GMT on that weekday next week,
     * after the earlier updates.
     */
    private int additionalDeliveryDayAfterUpdateOn(int weekday, LastUpdateItem... earlier) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The offset is 7 to 13 days ahead, so the update is never in the past. For Monday wanted
        // on a Monday: 7 + 0 = 7; for Wednesday from Monday: 7 + (4 − 2 + 7) % 7 = 9.
        day.add(Calendar.DATE, 7 + (weekday - day.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // A day of month without a leading zero, in GMT, gives the shape of LastUpdate strings,
        // with the time added after.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<LastUpdateItem> updates = new ArrayList<>(Arrays.asList(earlier));
        updates.add(update(format.format(day.getTime()) + " 10:00:00"));
        DeliveryScheduler.saveAdditionalDates(updates);
        // The result is the weekday of the next delivery date that saveAdditionalDates left on the
        // order.
        return DeliveryOrder.getInstance().getNextDeliveryDate().get(Calendar.DAY_OF_WEEK);
    }

    private static LastUpdateItem update(String lastUpdate) {
        // LastUpdateItem is made through Gson, as from a server reply, with only the LastUpdate
        // field set.
        return new Gson().fromJson("{\"LastUpdate\":\"" + lastUpdate + "\"}", LastUpdateItem.class);
    }
}
