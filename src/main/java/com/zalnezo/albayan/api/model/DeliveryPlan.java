/*
 * Gson-mapped reply describing deliveries. DeliverySummary holds counts, prices and a card balance
 * together with a list of DeliveryPauseDates entries, each with pause start, pause end and resume
 * dates kept as plain strings plus a numeric day. Nothing here parses or checks the dates.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeliveryPlan {

    public static class DeliveryPauseDates {

        /**
         * The three date strings start as "", so an entry with a missing key yields an empty
         * string, not null.
         */
        @SerializedName(value = "DeliveryPauseStartDate")
        private String deliveryPauseStartDate = "";

        @SerializedName(value = "DeliveryPauseEndDate")
        private String deliveryPauseEndDate = "";

        @SerializedName(value = "DeliveryResumeDate")
        private String deliveryResumeDate = "";

        /**
         * An int, so a missing Day reads as 0 and cannot be told apart from a real 0.
         */
        @SerializedName(value = "Day")
        private int day;

        @SerializedName(value = "DayText")
        private String dayText = "";

        public String getDeliveryPauseEndDate() {
            return deliveryPauseEndDate;
        }

        public String getDeliveryPauseStartDate() {
            return deliveryPauseStartDate;
        }

        public String getDeliveryResumeDate() {
            return deliveryResumeDate;
        }

        public int getDay() {
            return day;
        }

    }

    public static class DeliverySummary {

        /**
         * Counts and money values are boxed, so each getter returns null when its key is absent;
         * unboxing without a check throws NullPointerException.
         */
        @SerializedName(value = "BottleCount")
        private Integer bottleCount;

        @SerializedName(value = "RedeemBottleCount")
        private Integer redeemBottleCount;

        @SerializedName(value = "BottlePrice")
        private Double bottlePrice;

        @SerializedName(value = "DepositAmount")
        private Double depositAmount;

        @SerializedName(value = "IRTAWICardBal")
        private Double irtawiCardBal;

        /**
         * Starts as an empty list, so a reply without DatesOfDelivery gives an empty list; a JSON
         * null under that key replaces it with null.
         */
        @SerializedName(value = "DatesOfDelivery")
        private List<DeliveryPauseDates> datesOfDelivery = new ArrayList<>(1);

        public Integer getBottleCount() {
            return bottleCount;
        }

        public Integer getRedeemBottleCount() {
            return redeemBottleCount;
        }

        public Double getBottlePrice() {
            return bottlePrice;
        }

        /**
         * Returns the held list itself, so changes made by the caller are seen by every later
         * reader of this object.
         */
        public List<DeliveryPauseDates> getDatesOfDelivery() {
            return datesOfDelivery;
        }

        public Double getDepositAmount() {
            return depositAmount;
        }

        public Double getIrtawiCardBal() {
            return irtawiCardBal;
        }
    }

}
