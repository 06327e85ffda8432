/*
 * Persists UserProfile objects in the 28-column USER table through greenDAO's AbstractDao. The
 * static createTable and dropTable run DDL on the given database. bindValues copies an entity into
 * an insert statement, the two readEntity methods build or refill a profile from a cursor row, and
 * updateKeyAfterInsert writes the assigned row id back. Each column has the same index in
 * Properties, in CREATE TABLE and as a cursor offset, and that index plus one as a bind position,
 * so a new column needs matching edits in all of these places and in the UserProfile constructor's
 * argument order.
 */
package com.zalnezo.albayan.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table 'USER': the signed-in user, one row with id 1.
 */
public class UserDao extends AbstractDao<UserProfile, Long> {

    /**
     * Table name as a constant; it is the same name the DDL strings below quote.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only Id
         * is flagged as primary key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FirstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        /**
         * CommunicationEmail is a separate column from Email; neither is checked or derived from
         * the other here.
         */
        public final static Property CommunicationEmail = new Property(4, String.class, "communicationEmail", false, "COMMUNICATION_EMAIL");
        /**
         * MobileNumber is TEXT, so a leading plus sign or zeros survive storage.
         */
        public final static Property MobileNumber = new Property(5, String.class, "mobileNumber", false, "MOBILE_NUMBER");
        public final static Property AccessToken = new Property(6, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property Locale = new Property(7, String.class, "locale", false, "LOCALE");
        public final static Property CorporateCode = new Property(8, String.class, "corporateCode", false, "CORPORATE_CODE");
        public final static Property MemberId = new Property(9, String.class, "memberId", false, "MEMBER_ID");
        public final static Property CardName = new Property(10, String.class, "cardName", false, "CARD_NAME");
        public final static Property ArabicCardName = new Property(11, String.class, "arabicCardName", false, "ARABIC_CARD_NAME");
        public final static Property Locality = new Property(12, String.class, "locality", false, "LOCALITY");
        public final static Property City = new Property(13, String.class, "city", false, "CITY");
        public final static Property Street1 = new Property(14, String.class, "street1", false, "STREET1");
        public final static Property Street2 = new Property(15, String.class, "street2", false, "STREET2");
        /**
         * IrtawiCardNumber (ordinal 16) and ReferenceCustomerNumber (17) are identifiers stored as
         * TEXT, never as numbers.
         */
        public final static Property IrtawiCardNumber = new Property(16, String.class, "irtawiCardNumber", false, "IRTAWI_CARD_NUMBER");
        public final static Property ReferenceCustomerNumber = new Property(17, String.class, "referenceCustomerNumber", false, "REFERENCE_CUSTOMER_NUMBER");
        /**
         * Latitude and Longitude are the only Double properties, stored in REAL columns and moved
         * with bindDouble and getDouble.
         */
        public final static Property Latitude = new Property(18, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(19, Double.class, "longitude", false, "LONGITUDE");
        public final static Property DeviceRegId = new Property(20, String.class, "deviceRegId", false, "DEVICE_REG_ID");
        /**
         * LoginType and CardType are the only Integer properties, kept in INTEGER columns through
         * bindLong and getInt.
         */
        public final static Property LoginType = new Property(21, Integer.class, "loginType", false, "LOGIN_TYPE");
        public final static Property CardType = new Property(22, Integer.class, "cardType", false, "CARD_TYPE");
        /**
         * The translated and Arabic variants have columns of their own; nothing here derives them
         * from the plain fields.
         */
        public final static Property TranslatedName = new Property(23, String.class, "translatedName", false, "TRANSLATED_NAME");
        public final static Property TranslatedAddress = new Property(24, String.class, "translatedAddress", false, "TRANSLATED_ADDRESS");
        public final static Property TranslatedAddress2 = new Property(25, String.class, "translatedAddress2", false, "TRANSLATED_ADDRESS2");
        public final static Property ArabicCityName = new Property(26, String.class, "arabicCityName", false, "ARABIC_CITY_NAME");
        public final static Property ArabicLocalityName = new Property(27, String.class, "arabicLocalityName", false, "ARABIC_LOCALITY_NAME");
    }

    /**
     * Config-only constructor: no DaoSession is passed to AbstractDao.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Hands both the config and the owning DaoSession to AbstractDao.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes a repeated call harmless; passing false makes execSQL throw once the
        // table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes each ordinal; inserting a column in the middle shifts every
        // later ordinal, offset and bind position by one.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FIRST_NAME' TEXT," + // 1: firstName
                "'LAST_NAME' TEXT," + // 2: lastName
                "'EMAIL' TEXT," + // 3: email
                "'COMMUNICATION_EMAIL' TEXT," + // 4: communicationEmail
                "'MOBILE_NUMBER' TEXT," + // 5: mobileNumber
                "'ACCESS_TOKEN' TEXT," + // 6: accessToken
                "'LOCALE' TEXT," + // 7: locale
                "'CORPORATE_CODE' TEXT," + // 8: corporateCode
                "'MEMBER_ID' TEXT," + // 9: memberId
                "'CARD_NAME' TEXT," + // 10: cardName
                "'ARABIC_CARD_NAME' TEXT," + // 11: arabicCardName
                "'LOCALITY' TEXT," + // 12: locality
                "'CITY' TEXT," + // 13: city
                "'STREET1' TEXT," + // 14: street1
                "'STREET2' TEXT," + // 15: street2
                "'IRTAWI_CARD_NUMBER' TEXT," + // 16: irtawiCardNumber
                "'REFERENCE_CUSTOMER_NUMBER' TEXT," + // 17: referenceCustomerNumber
                "'LATITUDE' REAL," + // 18: latitude
                "'LONGITUDE' REAL," + // 19: longitude
                "'DEVICE_REG_ID' TEXT," + // 20: deviceRegId
                "'LOGIN_TYPE' INTEGER," + // 21: loginType
                "'CARD_TYPE' INTEGER," + // 22: cardType
                "'TRANSLATED_NAME' TEXT," + // 23: translatedName
                "'TRANSLATED_ADDRESS' TEXT," + // 24: translatedAddress
                "'TRANSLATED_ADDRESS2' TEXT," + // 25: translatedAddress2
                "'ARABIC_CITY_NAME' TEXT," + // 26: arabicCityName
                "'ARABIC_LOCALITY_NAME' TEXT);"); // 27: arabicLocalityName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored profile along with the table; ifExists false makes a
        // missing table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // A reused statement keeps earlier bindings, and every null field below is skipped rather
        // than bound, so clearing first is what makes those fields NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so SQLite assigns a row id to the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            // Bind positions are ordinals plus one: firstName has ordinal 1 and binds at 2.
            stmt.bindString(2, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String communicationEmail = entity.getCommunicationEmail();
        if (communicationEmail != null) {
            stmt.bindString(5, communicationEmail);
        }

        String mobileNumber = entity.getMobileNumber();
        if (mobileNumber != null) {
            // mobileNumber binds at 6 because its ordinal is 5.
            stmt.bindString(6, mobileNumber);
        }

        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            // accessToken, ordinal 6, binds at position 7 like any other string field.
            stmt.bindString(7, accessToken);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(8, locale);
        }

        String corporateCode = entity.getCorporateCode();
        if (corporateCode != null) {
            // corporateCode and memberId follow at 9 and 10.
            stmt.bindString(9, corporateCode);
        }

        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(10, memberId);
        }

        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(11, cardName);
        }

        String arabicCardName = entity.getArabicCardName();
        if (arabicCardName != null) {
            // arabicCardName (ordinal 11) binds at 12, right after cardName at 11.
            stmt.bindString(12, arabicCardName);
        }

        String locality = entity.getLocality();
        if (locality != null) {
            stmt.bindString(13, locality);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }

        String street1 = entity.getStreet1();
        if (street1 != null) {
            // The street lines bind at 15 and 16, after city at 14.
            stmt.bindString(15, street1);
        }

        String street2 = entity.getStreet2();
        if (street2 != null) {
            stmt.bindString(16, street2);
        }

        String irtawiCardNumber = entity.getIrtawiCardNumber();
        if (irtawiCardNumber != null) {
            // irtawiCardNumber is bound as text, so its characters are stored exactly as given.
            stmt.bindString(17, irtawiCardNumber);
        }

        String referenceCustomerNumber = entity.getReferenceCustomerNumber();
        if (referenceCustomerNumber != null) {
            // referenceCustomerNumber is the last plain string before the coordinates, at position
            // 18.
            stmt.bindString(18, referenceCustomerNumber);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // The coordinates bind as doubles at positions 19 and 20 to match the REAL columns.
            stmt.bindDouble(19, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(20, longitude);
        }

        String deviceRegId = entity.getDeviceRegId();
        if (deviceRegId != null) {
            // deviceRegId, ordinal 20, binds at 21, between the coordinates and loginType.
            stmt.bindString(21, deviceRegId);
        }

        Integer loginType = entity.getLoginType();
        if (loginType != null) {
            // Integer values are widened to long because SQLiteStatement binds whole numbers only
            // through bindLong.
            stmt.bindLong(22, loginType);
        }

        Integer cardType = entity.getCardType();
        if (cardType != null) {
            // cardType, ordinal 22, binds at 23 after loginType at 22.
            stmt.bindLong(23, cardType);
        }

        String translatedName = entity.getTranslatedName();
        if (translatedName != null) {
            // The three translated fields take positions 24 to 26.
            stmt.bindString(24, translatedName);
        }

        String translatedAddress = entity.getTranslatedAddress();
        if (translatedAddress != null) {
            stmt.bindString(25, translatedAddress);
        }

        String translatedAddress2 = entity.getTranslatedAddress2();
        if (translatedAddress2 != null) {
            stmt.bindString(26, translatedAddress2);
        }

        String arabicCityName = entity.getArabicCityName();
        if (arabicCityName != null) {
            // arabicCityName binds at 27, leaving 28 for arabicLocalityName.
            stmt.bindString(27, arabicCityName);
        }

        String arabicLocalityName = entity.getArabicLocalityName();
        if (arabicLocalityName != null) {
            // Position 28 is the last one; it must equal the column count of the CREATE TABLE
            // above.
            stmt.bindString(28, arabicLocalityName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of the block; null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserProfile readEntity(Cursor cursor, int offset) {
        // Arguments must follow the ordinals exactly; with offset 0, column 18 becomes latitude
        // and column 27 arabicLocalityName, and a nonzero offset shifts all 28 reads together.
        UserProfile entity = new UserProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // communicationEmail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobileNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // accessToken
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locale
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // corporateCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // memberId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cardName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // arabicCardName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // locality
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // street1
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // street2
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // irtawiCardNumber
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // referenceCustomerNumber
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // latitude
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // longitude
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // deviceRegId
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // loginType
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // cardType
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // translatedName
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // translatedAddress
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // translatedAddress2
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // arabicCityName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // arabicLocalityName
        );
        // A new instance on each call; the refill overload below reuses one instead.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Refills an existing profile in place, so whoever holds it sees the row's values, with
        // null for every NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommunicationEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobileNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // accessToken is refreshed from column 6 like every other string.
        entity.setAccessToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCorporateCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMemberId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCardName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArabicCardName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocality(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStreet1(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStreet2(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIrtawiCardNumber(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReferenceCustomerNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // The isNull test keeps a missing coordinate null instead of depending on what getDouble
        // yields for NULL.
        entity.setLatitude(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setLongitude(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setDeviceRegId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // The same holds for the Integer fields: a NULL login or card type stays null rather than
        // becoming a number.
        entity.setLoginType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setCardType(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setTranslatedName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setTranslatedAddress(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTranslatedAddress2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setArabicCityName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // The last setter reads column 27, the final one of the 28-column block.
        entity.setArabicLocalityName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
    }

    @Override
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // Receives the row id SQLite assigned on insert, stores it in the profile and returns it
        // as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserProfile entity) {
        if (entity != null) {
            // Null for a null profile, and also null when the profile has no id yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
