/*
 * JSON shapes for a profile update and for a reply carrying an ItrawicardNo string.
 * UpdateProfileRequest is filled through setters, plus a nested ProfileTranslation reached through
 * getTranslation, and is serialized by toJson. Every request field is a String or the translation
 * object, so no key is forced into the output except Translation.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileRequests {

    public static class ItrawicardNoResponse {

        /**
         * Null when the reply has no ItrawicardNo key, since there is no default.
         */
        @SerializedName(value = "ItrawicardNo")
        private String itrawicardNo;

        public String getItrawicardNo() {
            return itrawicardNo;
        }
    }

    /**
     * Holds the same address, contact and coordinate keys as the card request, without MemberId,
     * CardType and CorporateCard but with OsType and RegId.
     */
    public static class UpdateProfileRequest {

        @SerializedName(value = "AccessToken")
        private String accessToken;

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

        @SerializedName(value = "OsType")
        private String osType;

        @SerializedName(value = "RegId")
        private String regId;

        @SerializedName(value = "MobileNo")
        private String mobileNo;

        @SerializedName(value = "Locale")
        private String locale;

        @SerializedName(value = "CommunicationEmail")
        private String communicationEmail;

        /**
         * Coordinates are strings and go out exactly as passed, with no numeric conversion or
         * check.
         */
        @SerializedName(value = "Latitude")
        private String latitude;

        @SerializedName(value = "Longitude")
        private String longitude;

        /**
         * Exists from construction, so the output always carries a Translation object, {} when
         * none of its setters was called.
         */
        @SerializedName(value = "Translation")
        private ProfileTranslation translation = new ProfileTranslation();

        /**
         * With only setAccessToken("t") and setName("n") called, the JSON holds AccessToken "t",
         * Name "n" and Translation {}; a null setter argument removes that key again.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setCommunicationEmail(String communicationEmail) {
            this.communicationEmail = communicationEmail;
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

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setLocality(String locality) {
            this.locality = locality;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName2(String name2) {
            this.name2 = name2;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setRegId(String regId) {
            this.regId = regId;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Returns the held object, so values set on it are what toJson writes.
         */
        public ProfileTranslation getTranslation() {
            return translation;
        }

        /**
         * Uses Address1 for the first line where the outer request uses Address; the other keys
         * match. Each field is left out while null.
         */
        public static class ProfileTranslation {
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
