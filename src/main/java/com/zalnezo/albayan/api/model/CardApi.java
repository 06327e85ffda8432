/*
 * JSON shapes for a card request and its empty reply. CardRequest is filled field by field through
 * setters, plus a nested CardAddress reached through getTranslation, and toJson turns the lot into
 * one JSON string. Fields left null are dropped by the default Gson, while cardType, an int, and
 * the always-created translation object are written on every call.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CardApi {


    /**
     * Has no fields, so reading any reply into it drops every key; only whether parsing succeeds
     * can be learned from it.
     */
    public static class EmptyCardResponse {}

    public static class CardRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "MemberId")
        private String memberId;

        @SerializedName(value = "Name")
        private String name;

        @SerializedName(value = "Name2")
        private String name2;

        @SerializedName(value = "Address")
        private String address;

        @SerializedName(value = "Address2")
        private String address2;

        @SerializedName(value = "Locality")
        private String locality;

        @SerializedName(value = "City")
        private String city;

        @SerializedName(value = "Country")
        private String country;

        @SerializedName(value = "CommunicationEmail")
        private String communicationEmail;

        @SerializedName(value = "MobileNo")
        private String mobileNo;

        @SerializedName(value = "Locale")
        private String locale;

        /**
         * Written on every call to toJson, as 0 if setCardType was never called.
         */
        @SerializedName(value = "CardType")
        private int cardType;

        @SerializedName(value = "CorporateCard")
        private String corporateCard;

        /**
         * Coordinates are kept as strings, so the JSON carries exactly the text passed in, with no
         * numeric formatting or range check here.
         */
        @SerializedName(value = "Latitude")
        private String latitude;

        @SerializedName(value = "Longitude")
        private String longitude;

        /**
         * Created with the request, so toJson writes a Translation object even when none of its
         * setters was called; with nothing set it comes out as an empty object {}.
         */
        @SerializedName(value = "Translation")
        private CardAddress translation = new CardAddress();

        /**
         * With only setAccessToken("t") and setCardType(2) called, the output holds AccessToken
         * "t", CardType 2 and Translation {}; every other key is absent.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCommunicationEmail(String communicationEmail) {
            this.communicationEmail = communicationEmail;
        }

        public void setCorporateCard(String corporateCard) {
            this.corporateCard = corporateCard;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setLocality(String locality) {
            this.locality = locality;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName2(String name2) {
            this.name2 = name2;
        }

        /**
         * Returns the live nested object, so the caller fills the translated address in place
         * before calling toJson.
         */
        public CardAddress getTranslation() {
            return translation;
        }

        /**
         * Its first address line goes out as Address1, while the outer request uses Address; the
         * two keys are distinct. Every field here is a String left out of the JSON while null.
         */
        public static class CardAddress {
            @SerializedName(value = "Name")
            private String name;

            @SerializedName(value = "Address1")
            private String address1;

            @SerializedName(value = "Address2")
            private String address2;

            @SerializedName(value = "City")
            private String city;

            @SerializedName(value = "Locality")
            private String locality;

            public void setName(String name) {
                this.name = name;
            }

            public void setAddress1(String address1) {
                this.address1 = address1;
            }

            public void setAddress2(String address2) {
                this.address2 = address2;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setLocality(String locality) {
                this.locality = locality;
            }
        }

    }

}
