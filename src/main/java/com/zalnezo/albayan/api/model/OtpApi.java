/*
 * JSON shapes for an OTP exchange. An OtpRequest takes its kind from the constructor flag, then
 * gets token, number and code through setters before toJson; OtpResponse reads back a Status that
 * is "" when the key is missing.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OtpApi {

    public static class OtpResponse {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

    public static class OtpRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "MobileNumber")
        private String mobileNumber;

        /**
         * Written on every call to toJson; the constructor already sets it, so it is 0 or 1 unless
         * setOtpKind overrides it.
         */
        @SerializedName(value = "OTPKind")
        private int otpKind;

        @SerializedName(value = "OTP")
        private String otp;

        /**
         * true becomes OTPKind 1 and false becomes 0. There is no no-arg constructor, so every
         * caller must choose the flag.
         */
        public OtpRequest(boolean isForgotPassword) {
            setOtpKind(isForgotPassword ? 1 : 0);
        }

        /**
         * A request built with new OtpRequest(true) and nothing else serializes to just OTPKind 1,
         * since the three null strings are omitted.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setOtpKind(int otpKind) {
            this.otpKind = otpKind;
        }
    }

}
