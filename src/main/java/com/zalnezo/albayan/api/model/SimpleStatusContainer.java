/*
 * Gson-mapped reply with one Status string that stays "" when the key is missing.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

public class SimpleStatusContainer {

    public static class SimpleStatusResponse {

        @SerializedName(value = "Status")
        private String status = "";

        public String getStatus() {
            return status;
        }

    }

}
