/*
 * JSON shapes for a general support request and its Status reply. A request is built by assigning
 * or setting the outer fields and the nested SupportBody from getSupportBody, then serialized by
 * toJson; the reply's status stays "" when absent.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SupportRequests {

    public static class SupportStatusResponse {
        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }
    }

    /**
     * The fields are public, so they can be set directly without the setters. shouldSendEmail and
     * supportType are ints, so they are always written, as 0 and 6 unless set.
     */
    public static class SupportRequest {

        @SerializedName(value = "AccessToken")
        public String accessToken;

        @SerializedName(value = "ShouldSendEmail")
        public int    shouldSendEmail;

        /**
         * Non-null default, so SupportSubject and SupportText are written even when never set.
         */
        @SerializedName(value = "SupportSubject")
        public String supportSubject = "Support";

        @SerializedName(value = "SupportText")
        public String supportText = "";

        @SerializedName(value = "SupportType")
        public int    supportType = 6;

        /**
         * Sent under the key SuprtBody as spelled here, always present since the body exists from
         * construction.
         */
        @SerializedName(value = "SuprtBody")
        public SupportBody supportBody = new SupportBody();

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        public SupportBody getSupportBody() {
            return supportBody;
        }

        public String getSupportSubject() {
            return supportSubject;
        }

        public void setSupportSubject(String supportSubject) {
            this.supportSubject = supportSubject;
        }

        public String getSupportText() {
            return supportText;
        }

        public void setSupportText(String supportText) {
            this.supportText = supportText;
        }

        public int getSupportType() {
            return supportType;
        }

        public void setSupportType(int supportType) {
            this.supportType = supportType;
        }

        /**
         * A fresh request with only accessToken "t" gives AccessToken "t", ShouldSendEmail 0,
         * SupportSubject "Support", SupportText "", SupportType 6 and SuprtBody {}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        /**
         * Its SupportType is a String inside SuprtBody, separate from the outer int SupportType;
         * setting one leaves the other unchanged.
         */
        public static class SupportBody {
            @SerializedName(value = "SupportType")
            public String supportType;

            @SerializedName(value = "UserComment")
            public String userComment;

            public void setSupportType(String supportBodyType) {
                this.supportType = supportBodyType;
            }

            public void setUserComment(String userComment) {
                this.userComment = userComment;
            }
        }

    }

}
