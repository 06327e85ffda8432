/*
 * Gson shape for a top-up call: TopUpRequest is filled by five setters and serialized by toJson,
 * and TopUpStatusResponse reads back a "Status" defaulting to "".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TopUpModels {

    public static class TopUpStatusResponse {
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class TopUpRequest {
        @SerializedName("AccessToken")
        private String accessToken;
        /**
         * Whole numbers only; it is always written, as 0 if unset.
         */
        @SerializedName("Amount")
        private int amount;
        @SerializedName("ItrawicardNo")
        private String itrawicardNo;
        /**
         * Also an int, sent as 0 when setMwTopUpNo is never called.
         */
        @SerializedName("MWTopUpNo")
        private int mwTopUpNo;
        @SerializedName("PaymentMethodDesc")
        private String paymentMethodDesc;

        /**
         * Null strings such as an unset payment method are omitted, while both int fields are
         * always present.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String AccessToken) {
            this.accessToken = AccessToken;
        }

        public void setAmount(int Amount) {
            this.amount = Amount;
        }

        public void setItrawicardNo(String ItrawicardNo) {
            this.itrawicardNo = ItrawicardNo;
        }

        public void setMwTopUpNo(int MWTopUpNo) {
            this.mwTopUpNo = MWTopUpNo;
        }

        public void setPaymentMethodDesc(String PaymentMethodDesc) {
            this.paymentMethodDesc = PaymentMethodDesc;
        }
    }
}
