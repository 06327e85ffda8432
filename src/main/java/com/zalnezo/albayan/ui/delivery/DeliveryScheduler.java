/*
 * Turns server delivery data into values kept on the shared DeliveryOrder instance, and formats
 * numbers for display. saveDeliveryInfo copies counts, prices and card balance, then
 * saveJourneyDates picks the regular delivery weekday nearest to today, moves it a week on if it
 * has passed, and keeps a pause range whose end still lies ahead. saveAdditionalDates picks the
 * update whose weekday comes soonest, adds 48 hours and moves a Friday or Saturday result one day
 * on, then stores it as the next delivery date unless it has passed. DeliveryConfirmationFragment
 * also writes the next delivery date, so whichever runs last wins.
 */
package com.zalnezo.albayan.ui.delivery;

import android.text.format.DateUtils;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.api.model.LastUpdateResponse.LastUpdateItem;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliveryPauseDates;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliverySummary;
import com.zalnezo.albayan.api.model.DefaultPricing.DefaultPriceInfo;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Utility methods that store delivery schedule info in DeliveryOrder and format values
 */
public class DeliveryScheduler {
    /**
     * 48 hours, i.e. two days, added to the chosen update time in saveAdditionalDates before the
     * Friday and Saturday shift.
     */
    private static int hourOffset = 48;

    /**
     * Saves the user's delivery info and the next scheduled delivery date.
     * @param response instance of DeliverySummary
     */
    public static void saveDeliveryInfo(DeliverySummary response) {
        // A null summary leaves every DeliveryOrder field as it was, including the delivery and
        // pause dates that saveJourneyDates would set.
        if (response != null) {
            DeliveryOrder manager = DeliveryOrder.getInstance();

            manager.setBottleCount(response.getBottleCount());
            manager.setReturnBottleCount(response.getRedeemBottleCount());
            manager.setBottlePrice(response.getBottlePrice());
            manager.setDepositAmount(response.getDepositAmount());
            manager.setCardBalance(response.getIrtawiCardBal());
            saveJourneyDates(response);
        }
    }


    public static void saveDefaultPrices(DefaultPriceInfo response) {
        DeliveryOrder deliveryDataManager = DeliveryOrder.getInstance();
        // A null response leaves the earlier default price and deposit in place.
        if (response != null) {
            deliveryDataManager.setDefaultBottlePrice(response.getDefaultBottlePrice());
            deliveryDataManager.setDefaultDepositAmount(response.getDefaultDepositAmount());
        }
    }

    /**
     * Works out the next scheduled delivery date from the user's delivery days of week
     * and saves it, together with an active pause period.
     * @param  response instance of DeliverySummary
     */
    private static void saveJourneyDates(DeliverySummary response) {
        DeliveryOrder deliveryDataManager = DeliveryOrder.getInstance();
        // Each DeliveryPauseDates entry fills the same index in the four lists below, so an index
        // chosen in one list selects the matching pause dates in the others.
        if (response != null && response.getDatesOfDelivery() != null && !response.getDatesOfDelivery().isEmpty()) {
            List<Integer> deliveryDayList = new ArrayList<>();
            List<String> pauseResumeList = new ArrayList<>();
            List<String> pauseStartLst = new ArrayList<>();
            List<String> pauseEndList = new ArrayList<>();

            AppLogger.debug("", " findJourneyDetails for = " + response.getDatesOfDelivery());

            for (DeliveryPauseDates deliveryDate : response.getDatesOfDelivery()) {
                deliveryDayList.add(deliveryDate.getDay());
                pauseResumeList.add(deliveryDate.getDeliveryResumeDate());
                pauseStartLst.add(deliveryDate.getDeliveryPauseStartDate());
                pauseEndList.add(deliveryDate.getDeliveryPauseEndDate());
            }

            AppLogger.debug("", " deliveryDayList= " + deliveryDayList);
            AppLogger.debug("", " pauseStartLst= " + pauseStartLst);
            AppLogger.debug("", " pauseEndList= " + pauseEndList);
            AppLogger.debug("", " pauseResumeList= " + pauseResumeList);

            if (deliveryDayList.size() > 0) {
                int dayInt = DateHelper.getCurrentDayOfWeek();
                List<Integer> tempList = new ArrayList<>();
                // days from today until each delivery day
                for (int day : deliveryDayList) {
                    // Shifts the server day by 2 modulo 7 and counts how many days ahead of
                    // today's weekday it lies, 0 to 6: with dayInt 2, server day 3 gives (5 - 2 +
                    // 7) % 7 = 3, and server day 5 gives (0 - 2 + 7) % 7 = 5.
                    day = ((day + 2) % 7 - dayInt + 7) % 7;
                    AppLogger.info("KT", "day val" + day);
                    tempList.add(day);
                }

                // indexOf returns the first position of the smallest distance, so among duplicate
                // days the earliest entry wins, and its pause dates are the ones used.
                int minIndex = tempList.indexOf(Collections.min(tempList));
                AppLogger.info("KT", "minIndex" + minIndex);
                int deliveryDayValAtMinIndex = deliveryDayList.get(minIndex);
                // Applies the same shift by 2 before asking DateHelper for the matching calendar
                // day.
                int weekDay = (deliveryDayValAtMinIndex + 2) % 7;
                Calendar nextDeliveryDate = DateHelper.getDateForWeekDay(weekDay);
                AppLogger.info("KT", "is before=" + nextDeliveryDate.before(Calendar.getInstance()));
                AppLogger.info("KT", "is today=" + DateUtils.isToday(nextDeliveryDate.getTimeInMillis()));
                // A day from earlier today is kept; only a date before today moves on by a week.
                if (nextDeliveryDate.before(Calendar.getInstance()) && !DateHelper.isToday(nextDeliveryDate)) {
                    nextDeliveryDate = DateHelper.extendDateForAWeek(nextDeliveryDate);
                }

                // Only the pause dates at the chosen index are read; a pause recorded on another
                // delivery day is ignored.
                if (!pauseStartLst.isEmpty() && pauseStartLst.size() > minIndex) {
                    if (pauseStartLst.get(minIndex) != null && !pauseStartLst.get(minIndex).isEmpty()) {
                        String pausedStartDateStr = pauseStartLst.get(minIndex);
                        String pausedEndDateStr = pauseEndList.get(minIndex);

                        Calendar pausedStartDate = DateHelper.parseDate(pausedStartDateStr, DateHelper.DateFormatStyle.FORMAT_3, false);
                        Calendar pausedEndDate = DateHelper.parseDate(pausedEndDateStr, DateHelper.DateFormatStyle.FORMAT_3, false);

                        AppLogger.info("KT", "pause start-end date =" + pausedStartDateStr + "," + pausedEndDateStr);
                        AppLogger.info("KT", "pause start-end date =" + pausedStartDate + "," + pausedEndDate);
                        // Stored only when both strings parse and the end is still ahead;
                        // otherwise any earlier stored pause range is left untouched.
                        if (pausedStartDate != null && pausedEndDate != null && pausedEndDate.after(Calendar.getInstance())) {
                            deliveryDataManager.setStartDate(pausedStartDate);
                            deliveryDataManager.setEndDate(pausedEndDate);
                        }
                    }
                }

                if (nextDeliveryDate != null) {
                    String dateString = DateHelper.formatDefault(nextDeliveryDate);
                    String dayString = DateHelper.getDayName(nextDeliveryDate);

                    AppLogger.info("KT", "dayString = " + dayString);
                    deliveryDataManager.setDeliveryDate(nextDeliveryDate);
                }

            }
        }
    }

    /**
     * Works out the next additional delivery date from the response dates and saves it.
     * @param response additional deliveries from the server
     */
    public static void saveAdditionalDates(List<LastUpdateItem> response) {

        List<String> lastUpdateDates = new ArrayList<>();
        // The list must not be null; an empty list ends at the empty check below without storing
        // anything.
        for (LastUpdateItem additionalDelivery : response) {
            lastUpdateDates.add(additionalDelivery.getLastUpdate());
        }

        AppLogger.info("KT", "setAdditionalDeliveryDate=" + lastUpdateDates);

        List<Integer> dateList = new ArrayList<>();
        // The dates that parse, index for index with dateList.
        List<String> parsedDates = new ArrayList<>();

        // Unparseable strings are dropped from both lists together, which keeps dateList and
        // parsedDates aligned so minIndex selects the matching string.
        for (String dateStr : lastUpdateDates) {
            Calendar date = DateHelper.parseGmtDateTime(dateStr);
            if (date != null) {
                int dayInt = DateHelper.getDayOfWeek(date);
                AppLogger.info("KT", "weekday of day" + dateStr + "=" + dayInt);
                dateList.add(dayInt);
                parsedDates.add(dateStr);
            }
        }

        AppLogger.info("KT", "dateList" + dateList);
        final int weekDayOfToday = DateHelper.getCurrentDayOfWeek();
        AppLogger.info("KT", "weekDayOfToday=" + weekDayOfToday);
        List<Integer> tmpDayList = new ArrayList<>();
        for (Integer dateVal : dateList) {
            // Days ahead of today's weekday, 0 to 6: with today at 4, weekdays 2 and 6 give 5 and
            // 2, so the second entry is chosen; only weekdays are compared, so the week an update
            // falls in plays no part.
            int tmpVal = (dateVal-weekDayOfToday+7) % 7;
            tmpDayList.add(tmpVal);
        }

        if (tmpDayList.isEmpty()) {
            return;
        }

        int minIndex = tmpDayList.indexOf(Collections.min(tmpDayList));
        AppLogger.info("KT", "minIndex" + minIndex);
        AppLogger.info("KT", "tmpDayList" + tmpDayList);
        int deliveryDayValAtMinIndex = dateList.get(minIndex);
        String dateAtMinIndex = parsedDates.get(minIndex);
        // Parsed again because the loop kept only the weekday and the string; this Calendar is
        // then shifted in place.
        Calendar nextDeliveryDate = DateHelper.parseGmtDateTime(dateAtMinIndex);
        AppLogger.info("KT", "is before=" + nextDeliveryDate.before(Calendar.getInstance()));
        AppLogger.info("KT", "is today=" + DateUtils.isToday(nextDeliveryDate.getTimeInMillis()));
        AppLogger.info("KT", "additional delivery date=" + DateHelper.formatDefault(nextDeliveryDate));
        // For example, an update on Monday at 10:00 becomes Wednesday at 10:00.
        nextDeliveryDate.add(Calendar.HOUR, hourOffset);
        int nextDeliveryDay = nextDeliveryDate.get(Calendar.DAY_OF_WEEK);
        AppLogger.info("KT", "nextDeliveryDay=" + nextDeliveryDay);
        // Friday and Saturday both move one day on. Example: an update on
        // Wednesday gives Friday, then Saturday. An update on Thursday gives Saturday, then
        // Sunday.
        if (nextDeliveryDay == Calendar.FRIDAY || nextDeliveryDay == Calendar.SATURDAY) {
            nextDeliveryDate.add(Calendar.DATE,1);
        }
        // A result from earlier today is kept; anything before today is dropped, leaving the
        // previously stored next delivery date as it was.
        if (nextDeliveryDate.before(Calendar.getInstance()) && !DateHelper.isToday(nextDeliveryDate)) {
            nextDeliveryDate = null;
        }

        if (nextDeliveryDate != null) {
            DeliveryOrder.getInstance().setNextDeliveryDate(nextDeliveryDate);

            AppLogger.info("KT", "additional delivery date=" + DateHelper.formatDefault(nextDeliveryDate));
        }
    }

    /**
     * returns the price formatted with two decimals
     * @param price
     * @return formatted price, "0.00" when price is null
     */
    public static String formatBalance(Double price) {
        String balanceStr = "0.00";
        if (price != null) {
            // Uses the default locale, so 12.5 becomes 12.50, but the decimal mark follows the
            // device language.
            balanceStr = String.format("%.2f", price);
        }
        return balanceStr;
    }

    /**
     * returns integer value as string
     * @param value
     * @return string of int
     */
    public static String formatInt(int value) {
        // Also formats with the default locale, so in some languages the digits are not ASCII.
        return String.format("%d", value);
    }

}
