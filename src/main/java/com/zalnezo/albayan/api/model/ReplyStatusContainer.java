/*
 * Gson-mapped reply with one Status string; with no default it reads as null when the key is
 * missing.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

public class ReplyStatusContainer {

    public static class ReplyStatusResponse {

        @SerializedName(value = "Status")
        private String status;

        public String getStatus() {
            return status;
        }
    }

}
