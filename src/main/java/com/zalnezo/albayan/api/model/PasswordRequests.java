/*
 * JSON shapes for sending a new password with an access token and reading back a Status string, ""
 * when the reply has no Status key.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PasswordRequests {

    public static class PasswordStatus {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

    public static class PasswordChangeRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "Password")
        private String password;

        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

}
