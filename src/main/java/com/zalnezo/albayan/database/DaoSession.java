/*
 * Gives one session its own DAO for each of the five tables. The constructor clones each config
 * from the master's map and sets the identity scope on the copy, so sessions do not share caches
 * and the master's configs stay untouched. It then builds the DAOs on those copies and registers
 * each under its entity class, which lets the base session route entity-level calls to the right
 * DAO.
 */
package com.zalnezo.albayan.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Class that allows query and persist instances of the DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userConfig;
    private final DaoConfig aliasConfig;
    private final DaoConfig notificationsConfig;
    private final DaoConfig transactionsConfig;
    private final DaoConfig pendingPaymentConfig;

    private final UserDao userDao;
    private final AliasDao aliasDao;
    private final NotificationsDao notificationsDao;
    private final TransactionsDao transactionsDao;
    private final PendingPaymentRequestDao pendingPaymentRequestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a class the master did not register, and the clone call then
        // throws, so these five lookups must match DaoMaster's registerDaoClass calls.
        userConfig = daoConfigMap.get(UserDao.class).clone();
        userConfig.initIdentityScope(type);

        aliasConfig = daoConfigMap.get(AliasDao.class).clone();
        aliasConfig.initIdentityScope(type);

        notificationsConfig = daoConfigMap.get(NotificationsDao.class).clone();
        notificationsConfig.initIdentityScope(type);

        transactionsConfig = daoConfigMap.get(TransactionsDao.class).clone();
        transactionsConfig.initIdentityScope(type);

        pendingPaymentConfig = daoConfigMap.get(PendingPaymentRequestDao.class).clone();
        pendingPaymentConfig.initIdentityScope(type);

        userDao = new UserDao(userConfig, this);
        aliasDao = new AliasDao(aliasConfig, this);
        notificationsDao = new NotificationsDao(notificationsConfig, this);
        transactionsDao = new TransactionsDao(transactionsConfig, this);
        pendingPaymentRequestDao = new PendingPaymentRequestDao(pendingPaymentConfig, this);

        // The key is the entity class, not the DAO class; UserDao serves UserProfile.
        registerDao(UserProfile.class, userDao);
        registerDao(Alias.class, aliasDao);
        registerDao(Notification.class, notificationsDao);
        registerDao(Transaction.class, transactionsDao);
        registerDao(PendingPaymentRequest.class, pendingPaymentRequestDao);
    }

    /**
     * DatabaseManager reaches every table through these getters on the one session it creates.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public AliasDao getAliasDao() {
        return aliasDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    public TransactionsDao getTransactionsDao() {
        return transactionsDao;
    }

    public PendingPaymentRequestDao getPendingPaymentRequestDao() {
        return pendingPaymentRequestDao;
    }
}
