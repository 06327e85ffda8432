package com.zalnezo.albayan.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnezo.albayan.AlBayanApplication;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.api.model.NotificationModels;
import com.zalnezo.albayan.api.model.ProfileResponses;
import com.zalnezo.albayan.api.model.TransactionModels;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to manage the local database.
 *
 */
public class DatabaseManager {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process. Nothing
     * resets it, so clearAll empties the tables instead of discarding the instance.
     */
    private static DatabaseManager instance = null;
    private final DaoSession daoSession;


    /**
     * getWritableDatabase runs DatabaseOpenHelper.onCreate for a new file, or onUpgrade when the
     * stored version is older. Schema migration therefore happens here, on the first getInstance
     * call and on the calling thread.
     */
    private DatabaseManager() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(AlBayanApplication.getAppContext(), "albayan-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Generates the DatabaseManager instance if it does not exist and returns it. To be used
     * in all classes that need access to this class in order to ensure consistency.
     */
    public static DatabaseManager getInstance() {
        // Singleton to avoid multiple instantiation in different locations
        if (null == instance) {
            instance = new DatabaseManager();
        }

        return instance;
    }

    // DAO accessors
    private UserDao getUserDao() {
        return daoSession.getUserDao();
    }

    private AliasDao getAliasDao() {
        return daoSession.getAliasDao();
    }

    private NotificationsDao getNotificationsDao() {
        return daoSession.getNotificationsDao();
    }

    private TransactionsDao getTransactionsDao() {
        return daoSession.getTransactionsDao();
    }

    public PendingPaymentRequestDao getPendingPaymentRequestDao() {
        return daoSession.getPendingPaymentRequestDao();
    }

    /**
     * Returns the stored user, or a fresh UserProfile with every field unset when the lookup finds
     * none or throws. The exception is swallowed, so a read failure is not reported and callers
     * carry on with the empty profile.
     */
    private UserProfile loadOrCreateUser() {
        UserDao userDao = getUserDao();

        UserProfile oldUser = null;

        try {
            oldUser = userDao.queryBuilder().where(UserDao.Properties.Id.isNotNull()).unique();
        } catch (Exception e) {
            // ignored; a new user is created below
        }

        if (oldUser == null) {
            oldUser = new UserProfile();
        }

        return oldUser;
    }

    /**
     * Removes all user, alias, notification and transaction data from the database.
     */
    public void clearAll() {
        // The pending payment request table is not included here, so its rows survive this call.
        getUserDao().deleteAll();
        getAliasDao().deleteAll();
        getNotificationsDao().deleteAll();
        getTransactionsDao().deleteAll();
    }


    /**
     * Loads the stored user and gets a property from a local user data field by the name
     * specified.
     *
     * @param propertyName String containing the name of the property to be obtained
     */
    public String getUserProperty(String propertyName) {
        // Returns "" for an unknown name, no stored user, a null field, or any exception. That
        // includes the NullPointerException a null propertyName raises in the switch, so "unset"
        // and "error" look the same. The accepted names differ from setUserProperty. "lastName"
        // and "memberId" can be set but not read here.
        String dbResult = "";
        try {
            // getUserDoubleProperty, getUserIntProperty and getUser pass the same 1L key.
            UserProfile user = getUserDao().load(1L);
            if (user != null) {
                switch (propertyName) {
                    case ("firstName"):
                        dbResult = user.getFirstName() != null ? user.getFirstName() : "";
                        break;
                    case ("mobileNumber"):
                        dbResult = user.getMobileNumber() != null ? user.getMobileNumber() : "";
                        break;
                    case ("city"):
                        dbResult = user.getCity() != null ? user.getCity() : "";
                        break;
                    case ("locality"):
                        dbResult = user.getLocality() != null ? user.getLocality() : "";
                        break;
                    case ("street1"):
                        dbResult = user.getStreet1() != null ? user.getStreet1() : "";
                        break;
                    case ("street2"):
                        dbResult = user.getStreet2() != null ? user.getStreet2() : "";
                        break;
                    case ("email"):
                        dbResult = user.getEmail() != null ? user.getEmail() : "";
                        break;
                    case ("communicationEmail"):
                        dbResult = user.getCommunicationEmail() != null ? user.getCommunicationEmail() : "";
                        break;
                    case ("DB_USER_REFERENCE_CUSTOMER_NUMBER"):
                        dbResult = user.getReferenceCustomerNumber() != null ? user.getReferenceCustomerNumber() : "";
                        break;
                    case ("irtawiCard"):
                        dbResult = user.getIrtawiCardNumber() != null ? user.getIrtawiCardNumber() : "";
                        break;
                    case ("accessToken"):
                        dbResult = user.getAccessToken() != null ? user.getAccessToken() : "";
                        break;
                    case ("corporateCode"):
                        dbResult = user.getCorporateCode() != null ? user.getCorporateCode() : "";
                        break;
                    case ("arabicName"):
                        dbResult = user.getTranslatedName() != null ? user.getTranslatedName() : "";
                        break;
                    case ("arabicAddress"):
                        dbResult = user.getTranslatedAddress() != null ? user.getTranslatedAddress() : "";
                        break;
                    case ("arabicAddress2"):
                        dbResult = user.getTranslatedAddress2() != null ? user.getTranslatedAddress2() : "";
                        break;
                    case ("arabicCityName"):
                        dbResult = user.getArabicCityName() != null ? user.getArabicCityName() : "";
                        break;
                    case ("arabicLocalityName"):
                        dbResult = user.getArabicLocalityName() != null ? user.getArabicLocalityName() : "";
                        break;
                    case ("cardName"):
                        dbResult = user.getCardName() != null ? user.getCardName() : "";
                        break;
                    case ("arabicCardName"):
                        dbResult = user.getArabicCardName() != null ? user.getArabicCardName() : "";
                        break;
                    default:
                        dbResult = "";
                }
            }

        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }

        return dbResult;
    }


    /**
     * Loads the stored user and gets a Double property from a local user data field by the name
     * specified.
     *
     * @param propertyName String containing the name of the property to be obtained
     */
    public double getUserDoubleProperty(String propertyName) {
        // Only "latitude" is read. Every other name returns 0.0, including "longitude", which
        // setUserDoubleProperty accepts. A stored 0.0 cannot be told apart from a missing value.
        double dbResult = 0.0;
        try {
            UserProfile user = getUserDao().load(1L);
            if (user != null) {
                switch (propertyName) {
                    case ("latitude"):
                        if (user.getLatitude() != null)
                            dbResult = user.getLatitude();
                        break;
                }


            }

        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }

        return dbResult;
    }

    /**
     * Loads the stored user and gets an Integer property from a local user data field by the name
     * specified.
     *
     * @param propertyName String containing the name of the property to be obtained
     */
    public int getUserIntProperty(String propertyName) {
        // Returns 0 for an unknown name, a missing user, a null field or an exception, so a stored
        // 0 is ambiguous.
        int dbResult = 0;
        try {
            UserProfile user = getUserDao().load(1L);
            if (user != null) {
                switch (propertyName) {
                    case ("loginType"):
                        if (user.getLoginType() != null)
                            dbResult = user.getLoginType();
                        break;
                    case ("cardType"):
                        if (user.getCardType() != null)
                            dbResult = user.getCardType();
                        break;
                }


            }

        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }

        return dbResult;
    }

    /**
     * Returns the stored user, or null if there is none.
     *
     */
    public UserProfile getUser() {
        // Returns null both when no user is stored and when the lookup throws; the exception is
        // only logged.
        UserProfile dbUser = null;
        try {
            dbUser = getUserDao().load(1L);
        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }

        return dbUser;
    }

    private void updateUser(UserProfile user) {
        getUserDao().insertOrReplace(user);
    }

    private void updateNotification(Notification notification) {
        getNotificationsDao().insertOrReplace(notification);
    }

    private void updateTransaction(Transaction transaction) {
        getTransactionsDao().insertOrReplace(transaction);
    }


    /**
     * Loads the local DB user generated; sets a simple (String type) property to the value
     * specified; saves the updated user instance to the database.
     */
    public void setUserProperty(String propertyName, String value) {
        // An unrecognised name falls to default and the profile is still passed to updateUser
        // unchanged. A null propertyName throws NullPointerException from the switch before
        // anything is saved.
        UserProfile currentUser = loadOrCreateUser();
        switch (propertyName) {
            case ("firstName"):
                currentUser.setFirstName(value);
                break;
            case ("lastName"):
                currentUser.setLastName(value);
                break;
            case ("email"):
                currentUser.setEmail(value);
                break;
            case ("communicationEmail"):
                currentUser.setCommunicationEmail(value);
                break;
            case ("accessToken"):
                currentUser.setAccessToken(value);
                break;
            case ("mobileNumber"):
                currentUser.setMobileNumber(value);
                break;
            case ("city"):
                currentUser.setCity(value);
                break;
            case ("locality"):
                currentUser.setLocality(value);
                break;
            case ("street1"):
                currentUser.setStreet1(value);
                break;
            case ("street2"):
                currentUser.setStreet2(value);
                break;
            case ("corporateCode"):
                currentUser.setCorporateCode(value);
                break;
            case ("memberId"):
                currentUser.setMemberId(value);
                break;
            case ("DB_USER_REFERENCE_CUSTOMER_NUMBER"):
                currentUser.setReferenceCustomerNumber(value);
                break;
            case ("irtawiCard"):
                currentUser.setIrtawiCardNumber(value);
                break;
            case ("arabicName"):
                currentUser.setTranslatedName(value);
                break;
            case ("arabicAddress"):
                currentUser.setTranslatedAddress(value);
                break;
            case ("arabicAddress2"):
                currentUser.setTranslatedAddress2(value);
                break;
            case ("arabicCityName"):
                currentUser.setArabicCityName(value);
                break;
            case ("arabicLocalityName"):
                currentUser.setArabicLocalityName(value);
                break;
            case ("cardName"):
                currentUser.setCardName(value);
                break;
            case ("arabicCardName"):
                currentUser.setArabicCardName(value);
                break;
            default:
                break;
        }

        updateUser(currentUser);
    }

    /**
     * Loads the local DB user generated; sets an integer property to the value
     * specified; saves the updated user instance to the database.
     */
    public void setUserIntProperty(String propertyName, int value) {
        // Same rules as setUserProperty: unknown names still save, and a null name throws before
        // saving.
        UserProfile currentUser = loadOrCreateUser();
        switch (propertyName) {
            case ("loginType"):
                currentUser.setLoginType(value);
                break;
            case ("cardType"):
                currentUser.setCardType(value);
                break;
            default:
                break;
        }

        updateUser(currentUser);
    }

    /**
     * Loads the local DB user generated; sets a Double property to the value specified; saves the
     * updated user instance to the database.
     */
    public void setUserDoubleProperty(String propertyName, double value) {
        // Same rules as setUserProperty: unknown names still save, and a null name throws before
        // saving.
        UserProfile currentUser = loadOrCreateUser();
        switch (propertyName) {
            case ("latitude"):
                currentUser.setLatitude(value);
                break;
            case ("longitude"):
                currentUser.setLongitude(value);
                break;
            default:
                break;
        }

        updateUser(currentUser);
    }


    /**
     * Updates the stored user from the given user entity.
     */
    public void updateUserFromInfo(com.zalnezo.albayan.c.UserProfile inUserEntity) {
        // The save is inside the same try as every getter. If anything throws first, for example a
        // null getTranslation() or a card type or coordinate that does not parse, nothing from
        // this entity is persisted.
        try {
            UserProfile currentUser = loadOrCreateUser();
            currentUser.setEmail(inUserEntity.getEmail());
            currentUser.setCommunicationEmail(inUserEntity.getCommunicationEmail());
            currentUser.setFirstName(inUserEntity.getName());
            currentUser.setLastName(inUserEntity.getName2());
            currentUser.setMobileNumber(inUserEntity.getMobileNo());
            currentUser.setCity(inUserEntity.getCity());
            currentUser.setLocality(inUserEntity.getLocality());
            currentUser.setStreet1(inUserEntity.getAddress());
            currentUser.setStreet2(inUserEntity.getAddress2());
            currentUser.setCorporateCode(inUserEntity.getCorporateCard());
            currentUser.setMemberId(inUserEntity.getMemberId());
            currentUser.setCardType(Integer.valueOf(inUserEntity.getCardType()));
            currentUser.setAccessToken(inUserEntity.getAccessToken());
            currentUser.setLatitude(Double.valueOf(inUserEntity.getLatitude()));
            currentUser.setLongitude(Double.valueOf(inUserEntity.getLongitude()));
            currentUser.setArabicCityName(inUserEntity.getTranslation().getCity());
            currentUser.setArabicLocalityName(inUserEntity.getTranslation().getLocality());
            currentUser.setTranslatedName(inUserEntity.getTranslation().getName());
            currentUser.setTranslatedAddress(inUserEntity.getTranslation().getAddress1());
            currentUser.setTranslatedAddress2(inUserEntity.getTranslation().getAddress2());
            updateUser(currentUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the stored user from a profile response.
     */
    public void updateUserFromResponse(ProfileResponses.ProfileResponse response) {
        UserProfile currentUser = loadOrCreateUser();
        currentUser.setEmail(response.getEmail());
        // An empty or missing communication email falls back to the login email.
        if (TextUtils.isEmpty(response.getCommunicationEmail())) {
            currentUser.setCommunicationEmail(response.getEmail());
        } else {
            currentUser.setCommunicationEmail(response.getCommunicationEmail());
        }
        currentUser.setFirstName(response.getName());
        currentUser.setLastName(response.getName2());
        currentUser.setMobileNumber(response.getMobileNo());
        currentUser.setCity(response.getCity());
        currentUser.setLocality(response.getLocality());
        currentUser.setStreet1(response.getAddress());
        currentUser.setStreet2(response.getAddress2());
        currentUser.setIrtawiCardNumber(response.getItrawicardNo());
        currentUser.setCorporateCode(response.getCorporateCard());
        currentUser.setMemberId(response.getMemberId());
        currentUser.setCardType(Integer.valueOf(response.getCardType()));
        currentUser.setCardName(response.getCardName());
        currentUser.setArabicCardName(response.getArabicCardName());
        currentUser.setReferenceCustomerNumber(response.getCustomerNumber());
        currentUser.setAccessToken(response.getAccessToken());
        // Both coordinates must be non-null. They are parsed one after the other, so with latitude
        // "25.2" and longitude "" the latitude is set, the longitude keeps its old value, and only
        // the log records it.
        try {
            if (response.getLatitude() != null && response.getLongitude() != null) {
                currentUser.setLatitude(Double.valueOf(response.getLatitude()));
                currentUser.setLongitude(Double.valueOf(response.getLongitude()));
            }
        } catch (NumberFormatException e) {
            AppLogger.error("Location error", "Empty location");
        }


        // Null Arabic details leave the previous Arabic fields untouched. A present block with
        // null fields stores "" for those fields.
        if (response.getTranslation() != null) {
            currentUser.setTranslatedName(response.getTranslation().getName() != null ? response.getTranslation().getName() : "");
            currentUser.setTranslatedAddress(response.getTranslation().getAddress1() != null ? response.getTranslation().getAddress1() : "");
            currentUser.setTranslatedAddress2(response.getTranslation().getAddress2() != null ? response.getTranslation().getAddress2() : "");
            currentUser.setArabicCityName(response.getTranslation().getCity() != null ? response.getTranslation().getCity() : "");
            currentUser.setArabicLocalityName(response.getTranslation().getLocality() != null ? response.getTranslation().getLocality() : "");
        }

        updateUser(currentUser);
    }


    /**
     * Inserts a Notification entry to the local database if none with the same id is stored.
     *
     * @param notification LocalizedNotification notification model object
     */
    public void addNotification(NotificationModels.LocalizedNotification notification) {
        Notification currentNotification = new Notification();

        try {
            // The id goes through Integer.valueOf for both the duplicate lookup and the stored
            // code, so the two compare alike. An id that does not parse is caught below and the
            // notification is skipped.
            QueryBuilder<Notification> qb = getNotificationsDao().queryBuilder().where(NotificationsDao.Properties.Code.eq(Integer.valueOf(notification.getId())));
            if (qb.count() == 0) {
                currentNotification.setCode(Integer.valueOf(notification.getId()));
                currentNotification.setLastUpdate(notification.getLastUpdate());
                currentNotification.setLocKey(notification.getLocKey());
                currentNotification.setTotalCount(Integer.valueOf(notification.getTotalCount()));
                // Stored as toString text, so a standard list ["a", "b"] becomes "[a, b]".
                // getNotifications rebuilds it by stripping brackets and splitting on commas.
                currentNotification.setLocArgs(notification.getLocArgs().toString());
                updateNotification(currentNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Retrieves the local Notification database and returns a list of LocalizedNotification objects
     */
    public List<NotificationModels.LocalizedNotification> getNotifications() {
        // Returns null, not an empty list, when nothing is stored or any exception occurs.
        List<NotificationModels.LocalizedNotification> apiNotifications = null;

        try {
            QueryBuilder<Notification> qb = getNotificationsDao().queryBuilder().orderDesc(NotificationsDao.Properties.Code);
            List<Notification> notificationsList = qb.list();
            if (notificationsList != null && notificationsList.size() != 0) {
                apiNotifications = new ArrayList<NotificationModels.LocalizedNotification>();
                for (Notification notification : notificationsList) {
                    NotificationModels.LocalizedNotification apiNotification = new NotificationModels.LocalizedNotification();
                    apiNotification.setId(notification.getCode());
                    apiNotification.setLastUpdate(notification.getLastUpdate());
                    apiNotification.setLocKey((notification.getLocKey()));
                    apiNotification.setTotalCount(notification.getTotalCount());
                    // This only approximately reverses addNotification. "[a, b]" becomes ["a", "
                    // b"] with a leading space. An argument containing a comma or bracket is split
                    // or altered. "[]" becomes the one-element list [""].
                    String replace1 = notification.getLocArgs().replace("[", "");
                    String replace2 = replace1.replace("]", "");
                    List<String> myList = new ArrayList<String>(Arrays.asList(replace2.split(",")));
                    apiNotification.setLocArgs(myList);
                    apiNotifications.add(apiNotification);
                }
            }
        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
            apiNotifications = null;
        }

        return apiNotifications;
    }

    /**
     * Retrieves the local Notification database and returns the number of stored entries
     */
    public int getNotificationCount() {
        // An exception also yields 0, the same as an empty table.
        int notifNumber = 0;
        try {
            List<Notification> notificationsList = getNotificationsDao().loadAll();
            if (notificationsList != null && notificationsList.size() != 0) {
                notifNumber = notificationsList.size();

            }
        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }
        return notifNumber;
    }


    /**
     * Inserts a Transaction entry to the local database if none with the same id is stored.
     *
     * @param transaction Transaction model object
     */
    public void addTransaction(TransactionModels.Transaction transaction) {
        // Unlike addNotification there is no try here. A failed lookup, or a count, type or
        // quantity Integer.valueOf cannot parse, reaches the caller with nothing saved.
        Transaction currentTransaction = new Transaction();

        // Duplicates are detected by transactionId; the local id is never set here.
        QueryBuilder<Transaction> qb = getTransactionsDao().queryBuilder().where(TransactionsDao.Properties.TransactionId.eq(transaction.getId()));
        if (qb.count() == 0) {
            currentTransaction.setTransactionId(transaction.getId());
            currentTransaction.setPostingDate(transaction.getTransactionDetails().getPostingDate());
            currentTransaction.setAmount(transaction.getTransactionDetails().getAmount());
            currentTransaction.setTotalCount(Integer.valueOf(transaction.getTotalCount()));
            currentTransaction.setTransactionType(Integer.valueOf(transaction.getTransactionType()));
            currentTransaction.setQuantity(Integer.valueOf(transaction.getTransactionDetails().getQuantity()));

            updateTransaction(currentTransaction);
        }
    }


    /**
     * Retrieves the local Transaction database and returns a list of Transaction objects
     */
    public List<TransactionModels.Transaction> getTransactions() {
        // Relies on a new Transaction already having a details object. A null one throws,
        // and the catch turns the whole result into null. An empty table also gives null.
        List<TransactionModels.Transaction> apiTransactions = null;
        try {
            List<Transaction> transactionList = getTransactionsDao().loadAll();
            if (transactionList != null && transactionList.size() != 0) {
                apiTransactions = new ArrayList<TransactionModels.Transaction>();
                for (Transaction transaction : transactionList) {
                    TransactionModels.Transaction apiTransaction = new TransactionModels.Transaction();
                    apiTransaction.setId(transaction.getTransactionId());
                    apiTransaction.setTotalCount(transaction.getTotalCount());
                    apiTransaction.setTransactionType(transaction.getTransactionType());
                    apiTransaction.getTransactionDetails().setAmount(transaction.getAmount());
                    apiTransaction.getTransactionDetails().setQuantity(transaction.getQuantity());
                    apiTransaction.getTransactionDetails().setPostingDate(transaction.getPostingDate());
                    apiTransactions.add(apiTransaction);
                }
            }
        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
            apiTransactions = null;
        }

        return apiTransactions;
    }

    /**
     * Retrieves the local Transaction database and returns the number of stored entries
     */
    public int getTransactionCount() {
        int transNumber = 0;
        try {
            List<Transaction> transactionList = getTransactionsDao().loadAll();
            if (transactionList != null && transactionList.size() != 0) {
                transNumber = transactionList.size();
            }
        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }
        return transNumber;
    }


    /**
     * Retrieves stored pending payment requests, or null if there are none.
     */
    public List<PendingPaymentRequest> getPendingPaymentRequests() {
        // An empty result becomes null, and an exception also leaves null, so callers see one
        // value for "none" and "error".
        List<PendingPaymentRequest> pendingTopups = null;
        try {
            pendingTopups = getPendingPaymentRequestDao().loadAll();
            if (pendingTopups == null || pendingTopups.size() == 0) {
                pendingTopups = null;
            }

        } catch (Exception e) {
            AppLogger.error("Debug-", e.getMessage());
        }

        return pendingTopups;
    }

}
