/*
 * JSON shapes for sending a mobile number with an access token and reading back a Status string.
 * The status defaults to "" when the reply lacks the key.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MobileRequests {

    public static class MobileStatus {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

    public static class MobileNumberRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "MobileNumber")
        private String mobileNumber;

        /**
         * Both fields are strings dropped while null, so an unset request serializes to {}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }
    }

}
