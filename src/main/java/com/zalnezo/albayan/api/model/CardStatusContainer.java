/*
 * Gson-mapped reply carrying a general Status and a separate CardStatus string. Neither field has
 * a default, so each getter returns null when its key is missing from the reply.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

public class CardStatusContainer {

    public static class CardStatusResponse {

        @SerializedName(value = "Status")
        private String status;

        @SerializedName(value = "CardStatus")
        private String cardStatus;

        public String getStatus() {
            return status;
        }

        public String getCardStatus() {
            return cardStatus;
        }
    }

}
