/*
 * Maps a user profile JSON object onto fields through Gson, with each field bound by
 * @SerializedName to a capitalized key, and with a second set of address and name strings held in
 * a nested Translation object. Gson fills the fields directly, and the accessors let code read and
 * change them afterwards. A key missing from the JSON leaves its field at the Java default: null
 * for strings, 0 for CardType, 0.0 for Latitude and Longitude, so a profile without coordinates
 * cannot be told apart by value from one at 0,0.
 */
package com.zalnezo.albayan.c;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("AccessToken")
    private String accessToken;
    @SerializedName("Address")
    private String address;
    @SerializedName("Address2")
    private String address2;
    @SerializedName("CardType")
    private int cardType;
    @SerializedName("City")
    private String city;
    @SerializedName("CommunicationEmail")
    private String communicationEmail;
    @SerializedName("CorporateCard")
    private String corporateCard;
    @SerializedName("Email")
    private String email;
    /**
     * Written only through setItrawicardNo or by Gson; the class offers no getter for this value.
     */
    @SerializedName("ItrawicardNo")
    private String itrawicardNo;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Locality")
    private String locality;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("MemberId")
    private String memberId;
    @SerializedName("MobileNo")
    private String mobileNo;
    @SerializedName("Name")
    private String name;
    @SerializedName("Name2")
    private String name2;
    /**
     * Holds name and address strings under the Translation key; note that its first address key is
     * Address1, while the outer profile uses Address.
     */
    @SerializedName("Translation")
    private Translation translation;

    /**
     * Gson calls this no-arg constructor when parsing, so translation starts as an empty object;
     * if the JSON has no Translation key, getTranslation returns that empty object with all fields
     * null rather than returning null.
     */
    public UserProfile() {
        this.translation = new Translation();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String AccessToken) {
        this.accessToken = AccessToken;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String Address) {
        this.address = Address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String Address2) {
        this.address2 = Address2;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int CardType) {
        this.cardType = CardType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String City) {
        this.city = City;
    }

    public String getCommunicationEmail() {
        return communicationEmail;
    }

    public void setCommunicationEmail(String CommunicationEmail) {
        this.communicationEmail = CommunicationEmail;
    }

    public String getCorporateCard() {
        return corporateCard;
    }

    public void setCorporateCard(String CorporateCard) {
        this.corporateCard = CorporateCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String Email) {
        this.email = Email;
    }

    public void setItrawicardNo(String ItrawicardNo) {
        this.itrawicardNo = ItrawicardNo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double Latitude) {
        this.latitude = Latitude;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String Locality) {
        this.locality = Locality;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double Longitude) {
        this.longitude = Longitude;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String MemberId) {
        this.memberId = MemberId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String MobileNo) {
        this.mobileNo = MobileNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String Name2) {
        this.name2 = Name2;
    }

    /**
     * Returns the field itself, not a copy, so callers change the translation through its own
     * setters; the class has no setter that replaces it.
     */
    public Translation getTranslation() {
        return translation;
    }



    /**
     * Being static, it can be created by Gson without an enclosing UserProfile; each field maps to
     * a capitalized key inside the Translation JSON object.
     */
    public static class Translation {

        @SerializedName("Address1")
        private String address1;
        @SerializedName("Address2")
        private String address2;
        @SerializedName("City")
        private String city;
        @SerializedName("Locality")
        private String locality;
        @SerializedName("Name")
        private String name;

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String Address1) {
            this.address1 = Address1;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String Address2) {
            this.address2 = Address2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String City) {
            this.city = City;
        }

        public String getLocality() {
            return locality;
        }

        public void setLocality(String Locality) {
            this.locality = Locality;
        }

        public String getName() {
            return name;
        }

        public void setName(String Name) {
            this.name = Name;
        }
    }
}
