/*
 * Request and reply shapes for pausing delivery. A caller fills DeliveryPauseRequest through its
 * setters and through the PauseBody returned by getPauseBody, then calls toJson, which nests the
 * body under the "SuprtBody" key. DeliveryPauseStatusResponse reads the "Status" string of the
 * reply.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeliveryPauseModels {

    public static class DeliveryPauseStatusResponse {
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class DeliveryPauseRequest {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("ShouldSendEmail")
        public int shouldSendEmail;
        /**
         * Sent as "Delivery" unless setSupportSubject changes it.
         */
        @SerializedName("SupportSubject")
        public String supportSubject = "Delivery";
        /**
         * No default, so unless setSupportText is called the "SupportText" key is not sent at all.
         */
        @SerializedName("SupportText")
        public String supportText;
        /**
         * Sent as 3 unless setSupportType changes it.
         */
        @SerializedName("SupportType")
        public int supportType = 3;
        @SerializedName("SuprtBody")
        public PauseBody pauseBody = new PauseBody();

        public static class PauseBody {
            @SerializedName("PauseStartDate")
            public String pauseStartDate;
            @SerializedName("PauseEndDate")
            public String pauseEndDate;
            /**
             * Defaults to 1 in this body, where the resume body in DeliveryResumeModels defaults
             * to 2.
             */
            @SerializedName("Type")
            public int type = 1;

            /**
             * Dates are plain strings passed through unchanged; no format is checked here.
             */
            public void setPauseEndDate(String pauseEndDate) {
                this.pauseEndDate = pauseEndDate;
            }

            public void setPauseStartDate(String pauseStartDate) {
                this.pauseStartDate = pauseStartDate;
            }

            public int getType() {
                return this.type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        public PauseBody getPauseBody() {
            return this.pauseBody;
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
         * Int fields are always written (shouldSendEmail 0 if unset), while null strings, including
         * unset dates, are dropped.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
