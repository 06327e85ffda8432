/*
 * JSON shapes for linking a card number to an access token: CardLinkRequest is filled through two
 * setters and serialized by toJson, and CardLinkEmptyResponse takes a reply whose content is not
 * kept.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CardLinkApi {

    /**
     * No fields, so every key in the reply is dropped on parsing.
     */
    public static class CardLinkEmptyResponse {}

    public static class CardLinkRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "ItrawicardNo")
        private String itrawicardNo;

        public CardLinkRequest() {

        }

        /**
         * Either field left unset is omitted, so a request with neither set serializes to {}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setItrawicardNo(String itrawicardNo) {
            this.itrawicardNo = itrawicardNo;
        }
    }

}
