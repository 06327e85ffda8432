/*
 * Keeps the order details for the current session in one lazily created shared instance: card
 * balance, bottle counts, prices with their defaults, and delivery and pause dates. The price
 * getters use a specific price only when it is positive and otherwise fall back to its default.
 * hasLowBalance compares the balance against that cost times the bottle count. Pause dates come in
 * as FORMAT_4 strings through pauseDelivery and go out as FORMAT_2 or FORMAT_4 strings, and
 * clearDates drops them again. clearInstance discards the shared object, so the next getInstance
 * builds a fresh one with every value reset.
 */
package com.zalnezo.albayan.ui.order;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.DateHelper;

import java.util.Calendar;

/**
 * Holds the details of the order for the current session.
 * Singleton class
 */
public class DeliveryOrder {

    /**
     * Null until the first getInstance call, and again after clearInstance.
     */
    private static DeliveryOrder instance = null;
    private double cardBalance = 0;
    private int bottleCount = 0;
    private int returnBottleCount = 0;
    /**
     * A specific price or deposit wins over its default only when it is greater than zero.
     */
    private double bottlePrice = 0;
    private double depositAmount = 0;
    private double defaultBottlePrice = 0;
    private double defaultDepositAmount = 0;
    /**
     * Each date stays null until a setter or pauseDelivery assigns it.
     */
    private Calendar startDate, endDate, deliveryDate, nextDeliveryDate;
    /**
     * False at first, true after clearDates, and false again after a pauseDelivery that parses
     * both dates.
     */
    private boolean pauseCleared;
    private boolean firstDeliveryRequested;

    private DeliveryOrder() {}

    public static DeliveryOrder getInstance() {
        if(instance == null) {
            instance = new DeliveryOrder();
        }
        return instance;
    }

    /**
     * Like the other boxed setters, a null argument keeps the previous value.
     */
    public void setDefaultBottlePrice(Double defaultBottlePrice) {
        if (defaultBottlePrice != null) {
            this.defaultBottlePrice = defaultBottlePrice;
        }
    }

    public void setFirstDeliveryRequested(boolean firstDeliveryRequested) {
        this.firstDeliveryRequested = firstDeliveryRequested;
    }

    public boolean isFirstDeliveryRequested() {
        return this.firstDeliveryRequested;
    }

    public void setDefaultDepositAmount(Double defaultDepositAmount) {
        if (defaultDepositAmount != null) {
            this.defaultDepositAmount = defaultDepositAmount;
        }
    }

    public void setBottlePrice(Double bottlePrice) {
        if (bottlePrice != null) {
            this.bottlePrice = bottlePrice;
        }
    }

    public void setDepositAmount(Double depositAmount) {
        if (depositAmount != null) {
            this.depositAmount = depositAmount;
        }
    }

    public int getBottleCount() {
        return bottleCount;
    }

    public void setBottleCount(Integer bottleCount) {
        if (bottleCount != null) {
            this.bottleCount = bottleCount;
        }
    }

    public int getReturnBottleCount() {
        return returnBottleCount;
    }

    public void setReturnBottleCount(Integer bottleCount) {
        if (bottleCount != null) {
            this.returnBottleCount = bottleCount;
        }
    }

    public double getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(Double cardBalance) {
        // A null balance is ignored; zero and a negative balance are stored. Use
        // addToCardBalance to change the balance by a signed amount.
        if (cardBalance != null) {
            this.cardBalance = cardBalance;
        }
    }

    public Calendar getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Calendar deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public Calendar getNextDeliveryDate() {
        return this.nextDeliveryDate;
    }

    public void setNextDeliveryDate(Calendar deliveryDate) {
        this.nextDeliveryDate = deliveryDate;
    }

    /**
     * Example: a bottlePrice of 0 with a default of 5.0 returns 5.0, and a bottlePrice of 4.5
     * returns 4.5. A negative price also falls back to the default.
     */
    public double getBottleCost() {
        Double bottleCost = 0.0;
        if (bottlePrice > 0) {
            bottleCost = bottlePrice;
        } else {
            bottleCost = defaultBottlePrice;
        }
        return bottleCost;
    }

    public double getDepositCost() {
        Double depositCost = 0.0;
        if (depositAmount > 0) {
            depositCost = depositAmount;
        } else {
            depositCost = defaultDepositAmount;
        }
        return depositCost;
    }

    /**
     * Takes a signed whole amount, so a negative value lowers the balance.
     */
    public void addToCardBalance(int amount) {
        this.cardBalance = this.cardBalance + amount;
    }

    public String getFormattedStartDate() {
        return startDate == null ? null : DateHelper.formatDate(startDate, DateHelper.DateFormatStyle.FORMAT_2);
    }

    public String getFormattedEndDate() {
        return endDate == null ? null : DateHelper.formatDate(endDate, DateHelper.DateFormatStyle.FORMAT_2);
    }

    /**
     * Uses FORMAT_4, the same style pauseDelivery parses, so a date can be sent and read back the
     * same way.
     */
    public String getStartDateForApi() {
        return startDate == null ? null : DateHelper.formatDate(startDate, DateHelper.DateFormatStyle.FORMAT_4);
    }

    public String getEndDateForApi() {
        return endDate == null ? null : DateHelper.formatDate(endDate, DateHelper.DateFormatStyle.FORMAT_4);
    }

    /**
     * Example: a cost of 5.0 and 3 bottles give a minimum of 15.0. A balance of 15.0 counts as low
     * because the test is inclusive, and 15.5 does not. With zero bottles, the balance is low only
     * at zero or below.
     */
    public boolean hasLowBalance() {
        boolean isLowBalance = false;
        Double minBalance = getBottleCost()*bottleCount;
        if (cardBalance <= minBalance)
            isLowBalance = true;
        return isLowBalance;
    }

    /**
     * Leaves deliveryDate and nextDeliveryDate untouched and only removes the pause range.
     */
    public void clearDates() {
        startDate = null;
        endDate = null;
        pauseCleared = true;
    }

    public boolean isPauseCleared() {
        return pauseCleared;
    }

    /**
     * True only when both dates are set and the delivery is strictly after the start. Equal
     * instants give false.
     */
    public boolean canShowPause() {
        boolean canShowPause = false;
        if (deliveryDate!= null && startDate != null) {
            canShowPause = deliveryDate.after(startDate);
            AppLogger.debug("", "can show pause?="+deliveryDate.after(startDate));
        }
        return canShowPause;
    }

    public void pauseDelivery(String startDateStr, String endDateStr) {
        AppLogger.debug("", "Pause delivery "+startDateStr+","+endDateStr);
        // Both strings must be non-null, since isEmpty is called on them. An empty string or a
        // date that fails to parse leaves all pause state unchanged.
        if (!startDateStr.isEmpty() && !endDateStr.isEmpty()) {
            Calendar startDate = DateHelper.parseDate(startDateStr, DateHelper.DateFormatStyle.FORMAT_4);
            Calendar endDate = DateHelper.parseDate(endDateStr, DateHelper.DateFormatStyle.FORMAT_4);
            if (startDate != null && endDate != null) {
                this.startDate = startDate;
                this.endDate = endDate;
                pauseCleared = false;
            }
        }
    }

    /**
     * References already held elsewhere keep the old object. Only later getInstance calls see a
     * new one.
     */
    public void clearInstance() {
        instance = null;
    }
}
