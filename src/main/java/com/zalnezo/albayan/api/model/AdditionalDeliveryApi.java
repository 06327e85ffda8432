/*
 * JSON shapes for an additional-delivery request and its status reply. A request is built by
 * assigning its fields or calling setters, including those of the nested body reached through
 * getSupportBody, and is then serialized by toJson. The reply is read into
 * AdditionalDeliveryStatus, whose status stays an empty string when the reply has no Status key.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AdditionalDeliveryApi {

    /**
     * Gson builds this through the implicit no-arg constructor, so the "" initializer runs first
     * and survives when Status is missing from the reply.
     */
    public static class AdditionalDeliveryStatus {
        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }
    }

    /**
     * The fields are public, so they can be assigned directly without the setters. shouldSendEmail
     * and supportType are ints, so they are always written, as 0 and 4 if never set.
     */
    public static class AdditionalDeliveryRequest {

        @SerializedName(value = "AccessToken")
        public String accessToken;

        @SerializedName(value = "ShouldSendEmail")
        public int shouldSendEmail;

        /**
         * This default and the empty supportText are non-null, so both keys are written by toJson
         * even when no setter is called.
         */
        @SerializedName(value = "SupportSubject")
        public String supportSubject = "Additional Delivery";

        @SerializedName(value = "SupportText")
        public String supportText = "";

        @SerializedName(value = "SupportType")
        public int supportType = 4;

        /**
         * Written under the key SuprtBody, spelled exactly as here, as a nested JSON object; the
         * field starts non-null, so the object is always present.
         */
        @SerializedName(value = "SuprtBody")
        public AdditionalDeliveryBody supportBody = new AdditionalDeliveryBody();

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        /**
         * Returns the same instance the request holds, so setting values on it changes what toJson
         * writes; no copy is made.
         */
        public AdditionalDeliveryBody getSupportBody() {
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
         * A fresh request with only accessToken "t" serializes to AccessToken "t", ShouldSendEmail
         * 0, SupportSubject "Additional Delivery", SupportText "", SupportType 4 and a SuprtBody
         * holding Type 1 and AdditionalBottles 0.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        /**
         * Type starts at 1 and additionalBottles at 0, and both are ints, so they are always
         * written; requestDate and requestKind are left out while null.
         */
        public static class AdditionalDeliveryBody {
            @SerializedName(value = "Type")
            public int type = 1;

            @SerializedName(value = "AdditionalBottles")
            public int additionalBottles;

            @SerializedName(value = "RequestDate")
            public String requestDate;

            @SerializedName(value = "RequestKind")
            public String requestKind;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setAdditionalBottles(int additionalBottles) {
                this.additionalBottles = additionalBottles;
            }

            public void setRequestDate(String requestDate) {
                this.requestDate = requestDate;
            }

            public void setRequestKind(String requestKind) {
                this.requestKind = requestKind;
            }
        }

    }

}
