/*
 * Gson shapes for payment status: OrderIdRequest sends an "orderID" through toJson, and
 * PaymentStatusResponse reads an amount and a transaction status.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentModels {

    public static class PaymentStatusResponse {
        @SerializedName("amount")
        private int amount;
        @SerializedName("transactionStatus")
        private String transactionStatus;

        public int getAmount() {
            return this.amount;
        }

        public String getTransactionStatus() {
            return this.transactionStatus;
        }
    }

    public static class OrderIdRequest {
        @SerializedName("orderID")
        public String orderId;

        public void setOrderId(String orderID) {
            this.orderId = orderID;
        }

        /**
         * Gives an empty object when the order id was never set, as null fields are dropped.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
