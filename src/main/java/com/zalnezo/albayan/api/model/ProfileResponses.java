/*
 * Gson target for the user profile reply. Gson fills the private fields by reflection from the
 * named JSON keys, and the class offers only getters, so an instance holds just what the reply
 * held. Missing keys leave strings and objects null, ints 0 and the boolean false, so absence
 * cannot be told apart from those values. The nested Translation uses c.UserProfile's type, and
 * AddressDetails is a second, separately nested object.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;
import com.zalnezo.albayan.c.UserProfile;

/**
 * Reply of GET /v1/user. The keys follow the profile request models, and the Translation block
 * has the same keys as the one in c.UserProfile.
 */
public class ProfileResponses {

    /**
     * Strings stay null when their key is missing; the server always sends CommunicationEmail,
     * Language, CustomerNumber and MobileNo, because callers dereference them.
     */
    public static class ProfileResponse {

        @SerializedName(value = "AccessToken")
        private String accessToken;

        @SerializedName(value = "Email")
        private String email;

        @SerializedName(value = "CommunicationEmail")
        private String communicationEmail;

        @SerializedName(value = "Name")
        private String name;

        @SerializedName(value = "Name2")
        private String name2;

        @SerializedName(value = "MobileNo")
        private String mobileNo;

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

        /**
         * 0 both when CityId is 0 and when the key is missing.
         */
        @SerializedName(value = "CityId")
        private int cityId;

        @SerializedName(value = "Language")
        private String language;

        @SerializedName(value = "CustomerNumber")
        private String customerNumber;

        @SerializedName(value = "MemberId")
        private String memberId;

        /**
         * Same rule as cityId: a missing CardType reads as 0.
         */
        @SerializedName(value = "CardType")
        private int cardType;

        @SerializedName(value = "CardName")
        private String cardName;

        /**
         * The Java name differs from its key, CardName_Ar; search by the key when matching the
         * JSON.
         */
        @SerializedName(value = "CardName_Ar")
        private String arabicCardName;

        @SerializedName(value = "CorporateCard")
        private String corporateCard;

        @SerializedName(value = "ItrawicardNo")
        private String itrawicardNo;

        /**
         * Gson's string reading also takes a JSON number, so 25.5 arrives as "25.5"; the same
         * holds for Longitude.
         */
        @SerializedName(value = "Latitude")
        private String latitude;

        @SerializedName(value = "Longitude")
        private String longitude;

        /**
         * Key IsOtpValidated; false when missing, and read through isOtpValidated rather than a
         * get method.
         */
        @SerializedName(value = "IsOtpValidated")
        private boolean otpValidated;

        /**
         * Parsed with c.UserProfile.Translation, so a change of keys there changes what this reply
         * reads.
         */
        @SerializedName(value = "Translation")
        private UserProfile.Translation translation;

        /**
         * Null when the reply has no AddressDetails object; its names are separate from the
         * Address, City and Locality fields above.
         */
        @SerializedName(value = "AddressDetails")
        private AddressDetails addressDetails;

        /**
         * Getters return the stored values as parsed, null included; none substitute defaults.
         */
        public String getAccessToken() {
            return accessToken;
        }

        public String getEmail() {
            return email;
        }

        public String getCommunicationEmail() {
            return communicationEmail;
        }

        public String getName() {
            return name;
        }

        public String getName2() {
            return name2;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress2() {
            return address2;
        }

        public String getLocality() {
            return locality;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public int getCityId() {
            return cityId;
        }

        public String getLanguage() {
            return language;
        }

        public String getCustomerNumber() {
            return customerNumber;
        }

        public String getMemberId() {
            return memberId;
        }

        public int getCardType() {
            return cardType;
        }

        public String getCardName() {
            return cardName;
        }

        public String getArabicCardName() {
            return arabicCardName;
        }

        public String getCorporateCard() {
            return corporateCard;
        }

        public String getItrawicardNo() {
            return itrawicardNo;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public boolean isOtpValidated() {
            return otpValidated;
        }

        /**
         * Null when the reply has no Translation block; SessionManager.setTranslation accepts that
         * and then changes nothing.
         */
        public UserProfile.Translation getTranslation() {
            return translation;
        }

        public AddressDetails getAddressDetails() {
            return addressDetails;
        }
    }

    /**
     * Display names of the user's address as the server resolved them.
     */
    public static class AddressDetails {

        /**
         * Each name stays null when its key is missing.
         */
        @SerializedName(value = "CityName")
        private String cityName;

        @SerializedName(value = "LocalityName")
        private String localityName;

        @SerializedName(value = "CountryName")
        private String countryName;

        @SerializedName(value = "AddressLine")
        private String addressLine;

        @SerializedName(value = "AddressLine2")
        private String addressLine2;

        public String getCityName() {
            return cityName;
        }

        public String getLocalityName() {
            return localityName;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getAddressLine() {
            return addressLine;
        }

        public String getAddressLine2() {
            return addressLine2;
        }
    }
}
