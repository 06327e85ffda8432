/*
 * Tests the local store behind DatabaseManager. Before each test, reopen closes the process-wide
 * instance and clears it by reflection, so getInstance opens the database of the current test's
 * application. The tests write through DatabaseManager or its DAOs and then read back. They check
 * that the user is kept in a single row that survives reopening, that duplicate notifications and
 * transactions are stored once, that a pending payment is deleted by its key, and that clearAll
 * empties the tables it covers.
 */
package com.zalnezo.albayan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnezo.albayan.api.model.NotificationModels;
import com.zalnezo.albayan.api.model.TransactionModels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The local store: the signed-in user, notifications, transactions and pending payments kept in
 * SQLite through greenDAO and DatabaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager database;

    @Before
    public void openDatabase() throws Exception {
        // Every test starts from a freshly opened instance, not from one left over from an earlier
        // test.
        database = reopen();
    }

    /**
     * Closes and drops the process-wide instance (it outlives each test's application), so the
     * next getInstance opens this test's database file again.
     */
    private static DatabaseManager reopen() throws Exception {
        // Reflection on the private static field named instance, so this name must match
        // DatabaseManager's field.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseManager previous = (DatabaseManager) instance.get(null);
        if (previous != null) {
            // The DAO's database is the open connection. It is closed before the instance is
            // dropped, so the old handle does not stay open on the file.
            previous.getPendingPaymentRequestDao().getDatabase().close();
        }
        // Nulling the field makes the next getInstance build a new instance.
        instance.set(null, null);
        return DatabaseManager.getInstance();
    }

    @Test
    public void userPropertiesAreStoredInOneRowThatSurvivesReopening() throws Exception {
        database.setUserProperty("email", "sara@example.com");
        database.setUserProperty("communicationEmail", "post@example.com");
        database.setUserProperty("accessToken", "token-1");
        database.setUserProperty("firstName", "Sara");
        database.setUserIntProperty("loginType", 2);
        database.setUserDoubleProperty("latitude", 25.2);

        // Reading through a reopened instance shows that the values were written to SQLite, not
        // only held in memory.
        UserProfile user = reopen().getUser();
        // All the property setters wrote to a single user row, the one with id 1.
        assertEquals(Long.valueOf(1), user.getId());
        assertEquals("sara@example.com", user.getEmail());
        assertEquals("post@example.com", user.getCommunicationEmail());
        assertEquals("token-1", user.getAccessToken());
        assertEquals("Sara", user.getFirstName());
        assertEquals(Integer.valueOf(2), user.getLoginType());
        // A delta of 0.0 demands the exact double back.
        assertEquals(25.2, user.getLatitude(), 0.0);
        assertEquals("token-1", DatabaseManager.getInstance().getUserProperty("accessToken"));
        assertEquals(2, DatabaseManager.getInstance().getUserIntProperty("loginType"));
    }

    @Test
    public void notificationsAndTransactionsAreStoredOnceEachAndCounted() {
        database.addNotification(notification(7, "second"));
        database.addNotification(notification(3, "first"));
        // A second notification with id 7 does not replace the first: the stored text is still
        // "second".
        database.addNotification(notification(7, "second again"));
        database.addTransaction(transaction("T1", 12.5, 3));
        // The same transaction added twice is stored once, so T1 and T2 give a count of 2.
        database.addTransaction(transaction("T1", 12.5, 3));
        database.addTransaction(transaction("T2", 5.0, 1));

        assertEquals(2, database.getNotificationCount());
        List<NotificationModels.LocalizedNotification> notifications = database.getNotifications();
        // Newest (highest id) first, as the server lists them.
        assertEquals(7, notifications.get(0).getId());
        assertEquals("second", notifications.get(0).getLocKey());
        assertEquals("first", notifications.get(1).getLocKey());
        assertEquals(2, database.getTransactionCount());
        TransactionModels.Transaction stored = database.getTransactions().get(0);
        assertEquals("T1", stored.getId());
        assertEquals(12.5, stored.getTransactionDetails().getAmount(), 0.0);
        assertEquals(3, stored.getTransactionDetails().getQuantity());
    }

    @Test
    public void pendingPaymentIsDeletedByItsKey() {
        PendingPaymentRequestDao dao = database.getPendingPaymentRequestDao();
        // A null key lets greenDAO assign the row id, which insert returns and deleteByKey then
        // uses.
        long id = dao.insert(new PendingPaymentRequest(null, 100, 42, "IRT123", "Wallet recharge"));

        PendingPaymentRequest pending = database.getPendingPaymentRequests().get(0);
        assertEquals(Integer.valueOf(42), pending.getMwTopUpNo());
        assertEquals("IRT123", pending.getIrtawiCardNo());
        dao.deleteByKey(id);
        // When no pending payment is left, getPendingPaymentRequests returns null, not an empty
        // list.
        assertNull(database.getPendingPaymentRequests());
    }

    @Test
    public void clearAllEmptiesTheUserNotificationTransactionAndAliasTables() {
        database.setUserProperty("firstName", "Sara");
        database.addNotification(notification(1, "key"));
        database.addTransaction(transaction("T1", 1.0, 1));
        // The Alias row is written through the DAO session's generic insert.
        database.getPendingPaymentRequestDao().getSession().insert(new Alias());

        database.clearAll();

        assertNull(database.getUser());
        assertEquals(0, database.getNotificationCount());
        assertEquals(0, database.getTransactionCount());
        // Alias rows are counted through the session's generic loadAll.
        assertEquals(0, database.getPendingPaymentRequestDao().getSession().loadAll(Alias.class).size());
    }

    private static NotificationModels.LocalizedNotification notification(int id, String locKey) {
        NotificationModels.LocalizedNotification notification = new NotificationModels.LocalizedNotification();
        notification.setId(id);
        notification.setTotalCount(2);
        notification.setLocKey(locKey);
        notification.setLocArgs(Arrays.asList("a", "b"));
        notification.setLastUpdate("2024-01-01");
        return notification;
    }

    private static TransactionModels.Transaction transaction(String id, double amount, int quantity) {
        TransactionModels.Transaction transaction = new TransactionModels.Transaction();
        transaction.setId(id);
        transaction.setTotalCount(2);
        transaction.setTransactionType(1);
        transaction.getTransactionDetails().setAmount(amount);
        transaction.getTransactionDetails().setQuantity(quantity);
        transaction.getTransactionDetails().setPostingDate("2024-01-02");
        return transaction;
    }
}
