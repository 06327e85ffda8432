/*
 * Gson shapes for push registration: PushRegistrationRequest is filled with a token, registration
 * id and OS type before toJson, and PushRegistrationResponse reads a "Count" and a "Status".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PushRegistrationModels {

    public static class PushRegistrationResponse {
        /**
         * An int, so a reply without "Count" reads 0.
         */
        @SerializedName("Count")
        private int count;
        /**
         * No default, so a missing "Status" gives null.
         */
        @SerializedName("Status")
        private String status;

        public int getCount() {
            return this.count;
        }

        public String getStatus() {
            return this.status;
        }
    }

    public static class PushRegistrationRequest {
        @SerializedName("AccessToken")
        private String accessToken;
        @SerializedName("RegId")
        private String regId;
        @SerializedName("OsType")
        private String osType;

        public void setRegId(String regId) {
            this.regId = regId;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        /**
         * Any of the three strings left unset is omitted from the JSON rather than sent as null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
