package com.zalnezo.albayan.database;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.a.d;
import b.a.a.a_2;
import b.a.a.c_2;

import java.util.Map;

/**
 * Class that allows query and persist instances of the DAO
 */
public class DaoSession extends c_2 {

    private final b.a.a.b.a_2 userConfig;
    private final b.a.a.b.a_2 aliasConfig;
    private final b.a.a.b.a_2 notificationsConfig;
    private final b.a.a.b.a_2 transactionsConfig;
    private final b.a.a.b.a_2 pendingPaymentConfig;

    private final UserDao userDao;
    private final AliasDao aliasDao;
    private final NotificationsDao notificationsDao;
    private final TransactionsDao transactionsDao;
    private final PendingPaymentRequestDao pendingPaymentRequestDao;

    /**
     * daoConfigMap needs an entry for each of the five DAO classes. A missing key makes get return
     * null, and the following call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a_2<?, ?>>, b.a.a.b.a_2> daoConfigMap) {
        super(db);

        // Configs are prepared first because each DAO constructor below takes its config.
        userConfig = daoConfigMap.get(UserDao.class).a();
        userConfig.a(type);

        aliasConfig = daoConfigMap.get(AliasDao.class).a();
        aliasConfig.a(type);

        notificationsConfig = daoConfigMap.get(NotificationsDao.class).a();
        notificationsConfig.a(type);

        transactionsConfig = daoConfigMap.get(TransactionsDao.class).a();
        transactionsConfig.a(type);

        pendingPaymentConfig = daoConfigMap.get(PendingPaymentRequestDao.class).a();
        pendingPaymentConfig.a(type);

        userDao = new UserDao(userConfig, this);
        aliasDao = new AliasDao(aliasConfig, this);
        notificationsDao = new NotificationsDao(notificationsConfig, this);
        transactionsDao = new TransactionsDao(transactionsConfig, this);
        pendingPaymentRequestDao = new PendingPaymentRequestDao(pendingPaymentConfig, this);

        // Each entity class is paired with its own DAO. UserProfile belongs with UserDao, and
        // Notification and Transaction with the plural-named DAOs.
        a(UserProfile.class, userDao);
        a(Alias.class, aliasDao);
        a(Notification.class, notificationsDao);
        a(Transaction.class, transactionsDao);
        a(PendingPaymentRequest.class, pendingPaymentRequestDao);
    }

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
