/*
 * Gson-mapped identity card entries with an id, two text forms and a Flow number. IdentityCardList
 * wraps a list of those entries.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IdentityCardInfo {

    public static class IdentityCardDetails {

        /**
         * cardId and flow are ints, so a missing key reads as 0; the two strings read as null.
         */
        @SerializedName(value = "CardId")
        private int cardId;

        @SerializedName(value = "IdentityCard")
        private String identityCard;

        @SerializedName(value = "IdentityCard_Ar")
        private String identityCardAr;

        @SerializedName(value = "Flow")
        private int flow;

        public int getCardId() {
            return cardId;
        }

        public int getFlow() {
            return flow;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public String getIdentityCardAr() {
            return identityCardAr;
        }

    }

    public static class IdentityCardList {

        private List<IdentityCardDetails> identityCards = new ArrayList<>(1);

        public List<IdentityCardDetails> getIdentityCards() {
            return identityCards;
        }

    }

}
