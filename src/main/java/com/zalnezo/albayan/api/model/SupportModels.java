/*
 * Shapes for a support request: SupportRequest is filled by its setters and by the SupportBody
 * from getSupportBody, then toJson nests the body under "SuprtBody". StatusResponse reads the
 * reply's "Status", which starts as "".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SupportModels {

    public static class StatusResponse {
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class SupportRequest {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("ShouldSendEmail")
        public int shouldSendEmail;
        /**
         * Defaults differ from the delivery requests: subject "Order" and support type 5.
         */
        @SerializedName("SupportSubject")
        public String supportSubject = "Order";
        /**
         * Starts as "", so "SupportText" is always sent, whereas the delivery requests drop it
         * when unset.
         */
        @SerializedName("SupportText")
        public String supportText = "";
        @SerializedName("SupportType")
        public int supportType = 5;
        /**
         * getSupportBody returns this instance, so setting the bottle count on it changes the
         * serialized body.
         */
        @SerializedName("SuprtBody")
        public SupportBody supportBody = new SupportBody();

        public static class SupportBody {
            /**
             * Always written, as 0 unless setBottleCount is called.
             */
            @SerializedName("BottleCount")
            public int bottleCount;
            /**
             * Defaults to 2 in this body.
             */
            @SerializedName("Type")
            public int type = 2;

            public void setBottleCount(int bottleCnt) {
                this.bottleCount = bottleCnt;
            }

            public int getType() {
                return this.type;
            }

            public void setType(int Type) {
                this.type = Type;
            }
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        public SupportBody getSupportBody() {
            return this.supportBody;
        }

        public String getSupportSubject() {
            return this.supportSubject;
        }

        public void setSupportSubject(String supportSubject) {
            this.supportSubject = supportSubject;
        }

        public String getSupportText() {
            return this.supportText;
        }

        public void setSupportText(String supportText) {
            this.supportText = supportText;
        }

        public int getSupportType() {
            return this.supportType;
        }

        public void setSupportType(int supportType) {
            this.supportType = supportType;
        }

        /**
         * Writes every int field, shouldSendEmail as 0 if unset; accessToken is the only string
         * with no default and is dropped when null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
