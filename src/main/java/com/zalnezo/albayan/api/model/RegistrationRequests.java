/*
 * JSON shapes for sending a RegId and OsType with an access token, and for reading back a Status
 * string that is "" when absent.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RegistrationRequests {

    public static class RegistrationStatus {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

    public static class RegistrationRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "RegId")
        private String regId;

        @SerializedName(value = "OsType")
        private String osType;

        /**
         * All three fields are strings dropped while null, so a request with nothing set becomes
         * {}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRegId(String regId) {
            this.regId = regId;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }
    }

}
