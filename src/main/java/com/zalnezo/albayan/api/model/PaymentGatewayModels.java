/*
 * PaymentRequest sends an access token and card number through toJson; PaymentGatewayResponse
 * reads four strings back under "PayAccessCode", "PayMID", "PaySHAReq" and "OrderNo".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentGatewayModels {

    public static class PaymentGatewayResponse {
        /**
         * Three fields are public and one private, but Gson binds all of them by reflection, so
         * visibility does not change the mapping.
         */
        @SerializedName("PayAccessCode")
        public String payAccessCode;
        @SerializedName("PayMID")
        public String payMid;
        @SerializedName("PaySHAReq")
        public String paySHAReq;
        @SerializedName("OrderNo")
        private String orderNo;

        /**
         * Each getter returns null when its key was missing, since no field has a default.
         */
        public String getOrderNo() {
            return this.orderNo;
        }

        public String getPayAccessCode() {
            return this.payAccessCode;
        }

        public String getPayMid() {
            return this.payMid;
        }

        public String getPaySHAReq() {
            return this.paySHAReq;
        }
    }

    public static class PaymentRequest {
        @SerializedName("AccessToken")
        private String accessToken;
        /**
         * Spelled "itrawicardNo" here while TopUpRequest uses "ItrawicardNo"; each request keeps
         * its own key.
         */
        @SerializedName("itrawicardNo")
        private String itrawicardNo;

        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String AccessToken) {
            this.accessToken = AccessToken;
        }

        public void setItrawicardNo(String itrawicardNo) {
            this.itrawicardNo = itrawicardNo;
        }
    }
}
