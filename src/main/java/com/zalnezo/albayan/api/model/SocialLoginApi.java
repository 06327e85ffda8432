/*
 * JSON shapes for a social login. SocialLoginRequest takes its login type in the constructor, gets
 * the social id, token and other values through setters, and is serialized by toJson;
 * SocialLoginResponse reads back an AccessToken that is null if absent.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SocialLoginApi {

    public static class SocialLoginResponse {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class SocialLoginRequest {

        @SerializedName(value = "SocialUserId")
        private String socialUserId;

        @SerializedName(value = "SocialAccessToken")
        private String socialAccessToken;

        /**
         * Email and locale start as "", so both keys are written even when never set, unless a
         * setter passes null.
         */
        @SerializedName(value = "Email")
        private String email = "";

        @SerializedName(value = "Locale")
        private String locale = "";

        @SerializedName(value = "OsType")
        private String osType;

        @SerializedName(value = "Password")
        private String password;

        @SerializedName(value = "LoginType")
        private int    loginType;

        /**
         * The only constructor, so every request states its login type up front.
         */
        public SocialLoginRequest(int loginType) {
            setLoginType(loginType);
        }

        /**
         * new SocialLoginRequest(2) with nothing else set serializes to Email "", Locale "" and
         * LoginType 2; the other four strings are omitted while null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSocialAccessToken(String socialAccessToken) {
            this.socialAccessToken = socialAccessToken;
        }

        public void setSocialUserId(String socialUserId) {
            this.socialUserId = socialUserId;
        }
    }

}
