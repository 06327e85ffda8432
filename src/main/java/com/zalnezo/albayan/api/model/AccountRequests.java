/*
 * Gson-mapped JSON shapes for a login exchange: LoginRequest is filled through its setters and
 * turned into a JSON string by toJson, and AccessTokenResponse holds the token read back from a
 * reply. Every field carries a @SerializedName, so the JSON keys are the capitalized names, not
 * the Java field names.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AccountRequests {

    public static class AccessTokenResponse {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class LoginRequest {

        @SerializedName(value = "EmailID")
        private String email;

        @SerializedName(value = "Password")
        private String password;

        @SerializedName(value = "Locale")
        private String locale;

        @SerializedName(value = "OsType")
        private String osType;

        @SerializedName(value = "RegId")
        private String regId;

        /**
         * Being an int, LoginType is written by toJson on every call, as 0 when setLoginType was
         * never called.
         */
        @SerializedName(value = "LoginType")
        private int loginType;

        /**
         * A default Gson drops null fields, so an unset string never appears; with only email and
         * password set the output holds EmailID, Password and LoginType 0.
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

        public void setRegId(String regId) {
            this.regId = regId;
        }
    }

}
