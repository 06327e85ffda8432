/*
 * ProfileRequest builds the JSON for a profile submission, including a nested "Translation" object
 * with its own "Name"; ProfileStatusResponse reads the "Status" of the reply. The constructor
 * picks OTPKind from a forgot-password flag, then callers fill fields by setter before toJson.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileModels {

    public static class ProfileStatusResponse {
        @SerializedName("Status")
        private String status = "";

        public String getStatus() {
            return this.status;
        }
    }

    public static class ProfileRequest {
        /**
         * A boolean, so "HasIrtwai" is always written, as false unless set.
         */
        @SerializedName("HasIrtwai")
        private boolean hasIrtwai;
        /**
         * The string fields start as "", so unset ones are sent as empty strings rather than left
         * out, unlike most other requests here.
         */
        @SerializedName("AccessToken")
        private String accessToken = "";
        @SerializedName("Name")
        private String name = "";
        @SerializedName("Name2")
        private String name2 = "";
        @SerializedName("MobileNumber")
        private String mobileNumber = "";
        @SerializedName("OTPKind")
        private int otpKind = 0;
        /**
         * The nested name has no default, so if setName is never called on it the output holds an
         * empty "Translation" object.
         */
        @SerializedName("Translation")
        private ProfileTranslation translation = new ProfileTranslation();

        /**
         * true gives OTPKind 1 and false gives 0; with no no-arg constructor, every caller must
         * choose.
         */
        public ProfileRequest(boolean isForgotPassword) {
            setOtpKind(isForgotPassword ? 1 : 0);
        }

        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String AccessToken) {
            this.accessToken = AccessToken;
        }

        public void setHasIrtwai(boolean HasIrtwai) {
            this.hasIrtwai = HasIrtwai;
        }

        public void setName(String Name) {
            this.name = Name;
        }

        public void setName2(String Name2) {
            this.name2 = Name2;
        }

        public void setMobileNumber(String MobileNo) {
            this.mobileNumber = MobileNo;
        }

        public void setOtpKind(int OTPKind) {
            this.otpKind = OTPKind;
        }

        /**
         * Returns the live nested instance, so setting its name changes what toJson sends.
         */
        public ProfileTranslation getTranslation() {
            return this.translation;
        }

        public static class ProfileTranslation {
            @SerializedName("Name")
            private String name;

            public void setName(String Name) {
                this.name = Name;
            }
        }
    }
}
