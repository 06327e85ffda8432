/*
 * JSON shapes for checking an OTP: OtpVerifyRequest carries token, mobile number and code, and
 * OtpStatus reads back a Status string that is "" if missing.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OtpRequests {

    public static class OtpStatus {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

    public static class OtpVerifyRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "MobileNumber")
        private String mobileNumber;

        @SerializedName(value = "OTP")
        private String otp;

        /**
         * No int fields, so each key appears only if its setter was called with a non-null value;
         * a request with nothing set is {}.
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

        public void setOtp(String otp) {
            this.otp = otp;
        }
    }

}
