/*
 * Request and reply shapes for resuming delivery. A caller fills DeliveryResumeRequest through its
 * setters and through the ResumeBody returned by getResumeBody, then calls toJson, which nests the
 * body under "SuprtBody". DeliveryResumeStatusResponse reads the "Status" of the reply.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeliveryResumeModels {

    public static class DeliveryResumeStatusResponse {
        /**
         * Starts as "" so a reply without "Status" yields an empty string, not null.
         */
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class DeliveryResumeRequest {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("ShouldSendEmail")
        public int shouldSendEmail;
        /**
         * Defaults match the pause request: subject "Delivery" and support type 3.
         */
        @SerializedName("SupportSubject")
        public String supportSubject = "Delivery";
        @SerializedName("SupportText")
        public String supportText;
        @SerializedName("SupportType")
        public int supportType = 3;
        /**
         * getResumeBody returns this instance, so setting the date on it changes the JSON built by
         * toJson.
         */
        @SerializedName("SuprtBody")
        public ResumeBody resumeBody = new ResumeBody();

        public static class ResumeBody {
            @SerializedName("ResumeDate")
            public String resumeDate;
            /**
             * Defaults to 2, where the pause body uses 1.
             */
            @SerializedName("Type")
            public int type = 2;

            public void setResumeDate(String resumeDate) {
                this.resumeDate = resumeDate;
            }

            public int getType() {
                return this.type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * A null resumeDate or supportText is dropped from the output, while the int fields,
         * including shouldSendEmail at 0 if never set, are always written.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        public ResumeBody getResumeBody() {
            return this.resumeBody;
        }

        public void setSupportSubject(String supportSubject) {
            this.supportSubject = supportSubject;
        }

        public void setSupportType(int supportType) {
            this.supportType = supportType;
        }

        public String getSupportSubject() {
            return this.supportSubject;
        }

        public void setSupportText(String supportText) {
            this.supportText = supportText;
        }

        public String getSupportText() {
            return this.supportText;
        }

        public int getSupportType() {
            return this.supportType;
        }
    }
}
