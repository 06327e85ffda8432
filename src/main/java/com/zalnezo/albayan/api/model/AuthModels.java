/*
 * Gson-mapped shapes for two calls: AccessTokenResponse takes its token from an "AccessToken" key,
 * and EmailOtpRequest is filled through its setters and then turned into JSON by toJson.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthModels {

    public static class AccessTokenResponse {
        @SerializedName("AccessToken")
        private String accessToken;

        public String getAccessToken() {
            return this.accessToken;
        }
    }

    public static class EmailOtpRequest {
        @SerializedName("EmailId")
        private String emailId;
        @SerializedName("OTPKind")
        private int otpKind;

        /**
         * Builds a new Gson on each call; otpKind is an int, so it is always written, as 0 if
         * never set, while a null emailId is left out.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setEmailId(String EmailId) {
            this.emailId = EmailId;
        }

        public void setOtpKind(int OTPKind) {
            this.otpKind = OTPKind;
        }
    }
}
