/*
 * Gson shapes for registering a device: DeviceRegistrationRequest is filled by three string
 * setters and serialized by toJson, and DeviceRegistrationResponse reads back a "Status" string.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationModels {

    public static class DeviceRegistrationResponse {
        @SerializedName("Status")
        private String status;

        /**
         * Returns null when the reply has no "Status" key, as the field has no initial value.
         */
        public String getStatus() {
            return this.status;
        }
    }

    public static class DeviceRegistrationRequest {
        @SerializedName("AccessToken")
        private String accessToken;
        @SerializedName("OsType")
        private String osType;
        @SerializedName("RegId")
        private String regId;

        /**
         * All three fields are strings, so any left unset are omitted from the JSON rather than
         * sent as null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String AccessToken) {
            this.accessToken = AccessToken;
        }

        public void setOsType(String OsType) {
            this.osType = OsType;
        }

        public void setRegId(String RegId) {
            this.regId = RegId;
        }
    }
}
