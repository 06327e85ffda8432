/*
 * Holds one user's account, contact, card, address, location and device details as a mutable bean
 * with no behaviour beyond plain getters and setters. Every field is a reference type (Long,
 * Double, Integer or String), so null stands for a value that was never set. Nothing here
 * validates, trims or copies what is stored. Instances come either from the no-argument
 * constructor, which leaves all fields null for the setters to fill, or from the all-fields
 * constructor.
 */
package com.zalnezo.albayan.database;

public class UserProfile {

    /**
     * Boxed Long, so null is a legal value here, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long id;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Kept apart from email, so the two addresses can differ; neither one is checked for format.
     */
    private String communicationEmail;
    private String mobileNumber;
    private String accessToken;
    private String locale;
    private String corporateCode;
    private String memberId;
    private String cardName;
    private String arabicCardName;
    private String locality;
    private String city;
    private String street1;
    private String street2;
    private String irtawiCardNumber;

    private String referenceCustomerNumber;
    /**
     * Latitude and longitude are boxed Doubles, so a missing position is null and callers must
     * null-check before unboxing; no range is enforced on either.
     */
    private Double latitude;
    private Double longitude;
    private String deviceRegId;
    /**
     * Integer codes whose meanings are not defined in this class; any int or null is accepted and
     * returned unchanged.
     */
    private Integer loginType;
    private Integer cardType;
    /**
     * The translated and Arabic variants are independent fields beside their originals; setting
     * one never updates its counterpart.
     */
    private String translatedName;
    private String translatedAddress;
    private String translatedAddress2;
    private String arabicCityName;
    private String arabicLocalityName;

    /**
     * Leaves every field null; callers populate the object through the setters.
     */
    public UserProfile() {

    }

    /**
     * Parameters follow the field declaration order exactly. Most of them are adjacent Strings, so
     * passing two in the wrong order still compiles and is stored without complaint.
     */
    public UserProfile(Long id, String firstName, String lastName, String email,
            String communicationEmail, String mobileNumber, String accessToken, String locale,
            String corporateCode, String memberId, String cardName, String arabicCardName,
            String locality, String city, String street1, String street2,
            String irtawiCardNumber, String referenceCustomerNumber,
            Double latitude, Double longitude, String deviceRegId, Integer loginType,
            Integer cardType, String translatedName, String translatedAddress, String translatedAddress2,
            String arabicCityName, String arabicLocalityName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.communicationEmail = communicationEmail;
        this.mobileNumber = mobileNumber;
        this.accessToken = accessToken;
        this.locale = locale;
        this.corporateCode = corporateCode;
        this.memberId = memberId;
        this.cardName = cardName;
        this.arabicCardName = arabicCardName;
        this.locality = locality;
        this.city = city;
        this.street1 = street1;
        this.street2 = street2;
        this.irtawiCardNumber = irtawiCardNumber;
        this.referenceCustomerNumber = referenceCustomerNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceRegId = deviceRegId;
        this.loginType = loginType;
        this.cardType = cardType;
        this.translatedName = translatedName;
        this.translatedAddress = translatedAddress;
        this.translatedAddress2 = translatedAddress2;
        this.arabicCityName = arabicCityName;
        this.arabicLocalityName = arabicLocalityName;

    }

    /**
     * Tells the IDE's unused-declaration inspection not to flag this accessor; the annotation has
     * no effect at run time.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCommunicationEmail() {
        return communicationEmail;
    }

    public void setCommunicationEmail(String communicationEmail) {
        this.communicationEmail = communicationEmail;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCorporateCode() {
        return corporateCode;
    }

    /**
     * Same inspection suppression as on getId.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setCorporateCode(String corporateCode) {
        this.corporateCode = corporateCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getArabicCardName() {
        return arabicCardName;
    }

    public void setArabicCardName(String arabicCardName) {
        this.arabicCardName = arabicCardName;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getIrtawiCardNumber() {
        return irtawiCardNumber;
    }

    public void setIrtawiCardNumber(String irtawiCardNumber) {
        this.irtawiCardNumber = irtawiCardNumber;
    }

    public String getReferenceCustomerNumber() {
        return referenceCustomerNumber;
    }

    public void setReferenceCustomerNumber(String referenceCustomerNumber) {
        this.referenceCustomerNumber = referenceCustomerNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Same inspection suppression as on getId.
     */
    @SuppressWarnings("UnusedDeclaration")
    public String getDeviceRegId() {
        return deviceRegId;
    }

    public void setDeviceRegId(String deviceRegId) {
        this.deviceRegId = deviceRegId;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    /**
     * Same inspection suppression as on getId.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public String getTranslatedAddress() {
        return translatedAddress;
    }

    public void setTranslatedAddress(String translatedAddress) {
        this.translatedAddress = translatedAddress;
    }

    /**
     * Same inspection suppression as on getId.
     */
    @SuppressWarnings("UnusedDeclaration")
    public String getTranslatedAddress2() {
        return translatedAddress2;
    }

    public void setTranslatedAddress2(String translatedAddress2) {
        this.translatedAddress2 = translatedAddress2;
    }

    public String getArabicCityName() {
        return arabicCityName;
    }

    public void setArabicCityName(String arabicCityName) {
        this.arabicCityName = arabicCityName;
    }

    public String getArabicLocalityName() {
        return arabicLocalityName;
    }

    public void setArabicLocalityName(String arabicLocalityName) {
        this.arabicLocalityName = arabicLocalityName;
    }
}
