/*
 * Gson-mapped pair for a bottle-count call: BottleCountRequest is filled by its setters and
 * serialized by toJson, and BottleStatusResponse reads back a "Status" string.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BottleModels {

    public static class BottleStatusResponse {
        @SerializedName("Status")
        private String status;

        /**
         * Returns null when the reply has no "Status" key, because this field has no initial
         * value.
         */
        public String getStatus() {
            return this.status;
        }
    }

    public static class BottleCountRequest {
        @SerializedName("AccessToken")
        private String accessToken;
        @SerializedName("BottleCount")
        private int bottleCount;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBottleCount(int bottleCount) {
            this.bottleCount = bottleCount;
        }

        /**
         * bottleCount is always written, as 0 if unset, while a null access token is omitted.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
