/*
 * Process-wide singleton that holds the signed-in user's profile, tokens, address in several
 * forms, unsaved screen edits and a few static flags. getInstance creates it on first use, and
 * clearSessionData resets every field in place, so each string starts as "" and the Address starts
 * at 0,0. Values change only through plain setters, except setTranslation, which copies five
 * Arabic values from a profile reply. Three helpers build display addresses by joining the
 * non-blank parts with commas.
 */
package com.zalnezo.albayan.c;

import android.location.Address;

import java.util.Locale;

/**
 * In-memory copy of the signed-in user for the running process. Its fields follow the stored
 * database.UserProfile; SplashActivity fills it from the database at start, the API layer and the
 * screens update it, and clearSessionData empties it on logout. Strings are "" when unset, never
 * null, because callers compare them with equals("").
 */
public class SessionManager {

    /**
     * Created by getInstance on first use and never set back to null, so every caller shares one
     * object for the whole process.
     */
    private static SessionManager instance = null;

    /**
     * Set for an existing user who signs in again, so the profile screens skip the first-time
     * thank-you screen.
     */
    public static boolean isReturningUser;
    /**
     * Set while the profile screen's unsaved name, email and mobile are held in the edited values.
     */
    public static boolean inputsSaved;
    /**
     * Set once the address screen has stored an edited address in the edited values.
     */
    public static boolean addressEdited;
    /**
     * These statics, like those above, sit outside the instance, yet clearSessionData resets them
     * with everything else.
     */
    public static boolean signUpPending;
    public static boolean finishOnSignUp;
    public static boolean isArabicMode;
    public static boolean useSessionAddress;

    /**
     * Every string field below starts as "" from clearSessionData. Setters store any value given,
     * null included, so the no-null rule holds only while callers pass non-null values.
     */
    private String accessToken;
    /**
     * Kept apart from accessToken; setting either one never changes the other.
     */
    private String forgotPasswordAccessToken;
    private String forgotPasswordEmail;
    private int loginType;
    private String email;
    private String communicationEmail;
    private String firstName;
    private String lastName;
    private String translatedName;
    private String mobileNumber;
    private String city;
    private String arabicCityName;
    private int cityId;
    private String country;
    private String language;
    private String locality;
    private String arabicLocalityName;
    private String street1;
    private String street2;
    /**
     * Filled by setTranslation from a Translation block, together with translatedName,
     * arabicCityName and arabicLocalityName.
     */
    private String translatedAddress;
    private String translatedAddress2;
    /**
     * Never null straight after clearSessionData, but setLocation stores null too if it is given
     * null.
     */
    private Address location;
    private String irtawiCardNumber;
    private String referenceCustomerNumber;
    private String corporateCode;
    private String memberId;
    /**
     * 0 after a reset, like cityId and loginType.
     */
    private int cardType;
    private String cardName;
    private String arabicCardName;

    /**
     * The address as the server resolved it (ProfileResponse's AddressDetails).
     */
    private String cityName;
    /**
     * These names are kept beside city, locality and street1, which getFullAddress uses; none of
     * the server-resolved names feed a join here.
     */
    private String localityName;
    private String countryName;
    private String addressLine;
    private String addressLine2;

    /**
     * Values typed on the profile and address screens that are not saved yet.
     */
    private String editedName;
    private String editedEmail;
    private String editedMobile;
    private String editedAddressLine1;
    private String editedAddressLine2;
    private String editedAddressCity;
    private String editedAddressArea;
    /**
     * Unlike the strings, this starts as null and is set back to null on every reset.
     */
    private UserProfile pendingUser;

    private String friendName;
    private String friendCardNo;
    private boolean usingDefaultBottlePrice;

    private SessionManager() {
        // Running the reset here is what gives a new instance "" strings instead of Java's null
        // defaults.
        clearSessionData();
    }

    /**
     * The first call builds the instance, which runs clearSessionData; every later call returns
     * that same object.
     */
    public static SessionManager getInstance() {
        if (null == instance) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Empties every value and flag. The instance is kept, because the screens and the API layer
     * hold it in fields.
     */
    public void clearSessionData() {
        // Static flags are reset first, so a reset also affects code that reads them without the
        // instance.
        isReturningUser = false;
        inputsSaved = false;
        addressEdited = false;
        signUpPending = false;
        finishOnSignUp = false;
        isArabicMode = false;
        useSessionAddress = false;
        accessToken = "";
        forgotPasswordAccessToken = "";
        forgotPasswordEmail = "";
        // Ints go to 0 and booleans to false, the Java defaults, while strings get "" rather than
        // null.
        loginType = 0;
        email = "";
        communicationEmail = "";
        firstName = "";
        lastName = "";
        translatedName = "";
        mobileNumber = "";
        city = "";
        arabicCityName = "";
        cityId = 0;
        country = "";
        language = "";
        locality = "";
        arabicLocalityName = "";
        street1 = "";
        street2 = "";
        translatedAddress = "";
        translatedAddress2 = "";
        // A fresh Address is made each time, so an Address handed out earlier by getLocation keeps
        // its old values.
        location = new Address(Locale.ENGLISH);
        // 0,0 marks a location not set yet; the profile then geocodes the address.
        location.setLatitude(0);
        location.setLongitude(0);
        irtawiCardNumber = "";
        referenceCustomerNumber = "";
        corporateCode = "";
        memberId = "";
        cardType = 0;
        cardName = "";
        arabicCardName = "";
        cityName = "";
        localityName = "";
        countryName = "";
        addressLine = "";
        addressLine2 = "";
        editedName = "";
        editedEmail = "";
        editedMobile = "";
        editedAddressLine1 = "";
        editedAddressLine2 = "";
        editedAddressCity = "";
        editedAddressArea = "";
        pendingUser = null;
        friendName = "";
        friendCardNo = "";
        usingDefaultBottlePrice = false;
    }

    /**
     * Called when the profile screen has been set up. The session keeps no state for it.
     */
    public void onProfileScreenOpened() {
    }

    /**
     * Getters hand back the stored value as is, with no null check.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getForgotPasswordAccessToken() {
        return forgotPasswordAccessToken;
    }

    public void setForgotPasswordAccessToken(String forgotPasswordAccessToken) {
        this.forgotPasswordAccessToken = forgotPasswordAccessToken;
    }

    public String getForgotPasswordEmail() {
        return forgotPasswordEmail;
    }

    public void setForgotPasswordEmail(String forgotPasswordEmail) {
        this.forgotPasswordEmail = forgotPasswordEmail;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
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

    /**
     * The Arabic first name.
     */
    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArabicCityName() {
        return arabicCityName;
    }

    public void setArabicCityName(String arabicCityName) {
        this.arabicCityName = arabicCityName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getArabicLocalityName() {
        return arabicLocalityName;
    }

    public void setArabicLocalityName(String arabicLocalityName) {
        this.arabicLocalityName = arabicLocalityName;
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

    public String getTranslatedAddress() {
        return translatedAddress;
    }

    public void setTranslatedAddress(String translatedAddress) {
        this.translatedAddress = translatedAddress;
    }

    public String getTranslatedAddress2() {
        return translatedAddress2;
    }

    public void setTranslatedAddress2(String translatedAddress2) {
        this.translatedAddress2 = translatedAddress2;
    }

    /**
     * Takes the Arabic values of a profile reply. Missing values are stored as "".
     */
    public void setTranslation(UserProfile.Translation translation) {
        // A null translation changes nothing, so earlier Arabic values stay. A non-null one
        // overwrites all five, turning each missing value into "". Example: a name "X" with no
        // address1 sets translatedName to "X" and translatedAddress to "".
        if (translation != null) {
            translatedName = translation.getName() != null ? translation.getName() : "";
            translatedAddress = translation.getAddress1() != null ? translation.getAddress1() : "";
            translatedAddress2 = translation.getAddress2() != null ? translation.getAddress2() : "";
            arabicCityName = translation.getCity() != null ? translation.getCity() : "";
            arabicLocalityName = translation.getLocality() != null ? translation.getLocality() : "";
        }
    }

    /**
     * The address lines, locality and city, joined with commas; used for display and geocoding.
     */
    public String getFullAddress() {
        // Example: " 12 Main St ", "", "North", "Town" gives "12 Main St, North, Town".
        return joinAddress(street1, street2, locality, city);
    }

    /**
     * "city, locality", as chosen during account creation.
     */
    public String getSelectedCityLocality() {
        // City comes first here, unlike getFullAddress; two blank parts give "".
        return joinAddress(city, locality);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * Returns the stored object itself, so changing it changes the session's location.
     */
    public Address getLocation() {
        return location;
    }

    public void setLocation(Address location) {
        // Replaces the object outright rather than copying its coordinates.
        this.location = location;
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

    public String getCorporateCode() {
        return corporateCode;
    }

    public void setCorporateCode(String corporateCode) {
        this.corporateCode = corporateCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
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

    public String getEditedName() {
        return editedName;
    }

    /**
     * The edited values are separate from the saved ones; setting one never updates firstName,
     * email or mobileNumber.
     */
    public void setEditedName(String editedName) {
        this.editedName = editedName;
    }

    public String getEditedEmail() {
        return editedEmail;
    }

    public void setEditedEmail(String editedEmail) {
        this.editedEmail = editedEmail;
    }

    public String getEditedMobile() {
        return editedMobile;
    }

    public void setEditedMobile(String editedMobile) {
        this.editedMobile = editedMobile;
    }

    public String getEditedAddressLine1() {
        return editedAddressLine1;
    }

    public void setEditedAddressLine1(String editedAddressLine1) {
        this.editedAddressLine1 = editedAddressLine1;
    }

    public String getEditedAddressLine2() {
        return editedAddressLine2;
    }

    public void setEditedAddressLine2(String editedAddressLine2) {
        this.editedAddressLine2 = editedAddressLine2;
    }

    public String getEditedAddressCity() {
        return editedAddressCity;
    }

    public void setEditedAddressCity(String editedAddressCity) {
        this.editedAddressCity = editedAddressCity;
    }

    public String getEditedAddressArea() {
        return editedAddressArea;
    }

    public void setEditedAddressArea(String editedAddressArea) {
        this.editedAddressArea = editedAddressArea;
    }

    /**
     * The edited address, composed like getFullAddress.
     */
    public String getEditedFullAddress() {
        // Reads only the edited fields, never street1 or city.
        return joinAddress(editedAddressLine1, editedAddressLine2, editedAddressArea, editedAddressCity);
    }

    public UserProfile getPendingUser() {
        // Null unless setPendingUser has been called since the last reset.
        return pendingUser;
    }

    /**
     * Keeps the profile whose sign-up waits for the mobile number's OTP.
     */
    public void setPendingUser(UserProfile pendingUser) {
        // Held until it is replaced or until clearSessionData sets it to null.
        this.pendingUser = pendingUser;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendCardNo() {
        return friendCardNo;
    }

    public void setFriendCardNo(String friendCardNo) {
        this.friendCardNo = friendCardNo;
    }

    public void setUsingDefaultBottlePrice(boolean usingDefaultBottlePrice) {
        this.usingDefaultBottlePrice = usingDefaultBottlePrice;
    }

    /**
     * Skips null and blank parts, trims the rest and puts ", " only between kept parts, so no
     * leading, trailing or doubled commas appear; all blank gives "".
     */
    private static String joinAddress(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(part.trim());
            }
        }
        return joined.toString();
    }
}
