/*
 * Gson shapes for an order call: ItrawicardOrderRequest carries a card number and order id into
 * toJson, and OrderStatusResponse reads back a "Status" that defaults to "".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderModels {

    public static class OrderStatusResponse {
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class ItrawicardOrderRequest {
        /**
         * These two keys start lower-case, unlike the capitalized keys of most requests here.
         */
        @SerializedName("itrawicardNo")
        private String itrawicardNo;
        @SerializedName("orderID")
        private String orderId;

        /**
         * Null fields are dropped, so a request with neither setter called serializes to an empty
         * object.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setItrawicardNo(String itrawicardNo) {
            this.itrawicardNo = itrawicardNo;
        }

        public void setOrderId(String orderID) {
            this.orderId = orderID;
        }
    }
}
