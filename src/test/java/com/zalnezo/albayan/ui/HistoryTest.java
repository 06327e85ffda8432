/*
 * Robolectric tests of the transaction history opened from the home screen's side menu.
 * userWithRecharges seeds the backend with a user who has one first delivery and a number of 10
 * AED recharges. The tests open the list with open or openShowing and scroll to the last loaded
 * row, which loads the next page. They then check row counts and texts, or call offline() and
 * reopen the list to show what was stored. In these tests a page holds 30 rows, the newest
 * transaction comes first, and the first delivery comes last.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.offline;
import static com.zalnezo.albayan.TestSupport.openMenuItem;
import static com.zalnezo.albayan.TestSupport.rowText;
import static com.zalnezo.albayan.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.database.DatabaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 31: the transaction history from the side menu, page by page from the stand-in backend,
 * kept for offline use.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * As an instance field rule, JUnit builds a new backend for each test method, so no test sees
     * another's users or transactions.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void historyLoadsPageByPageAndStaysForOffline() throws Exception {
        // 30 recharges plus the first delivery make 31 transactions, one more than a page, so the
        // delivery can only arrive on the second page.
        userWithRecharges(30);
        RecyclerView list = openShowing(30);
        assertEquals(text(R.string.history_wallet_recharged), rowText(list, 0, R.id.txt_history_item_detail));
        assertEquals("10.00 AED", rowText(list, 0, R.id.txt_history_item_cost));
        // Scrolling to the last row of the first page is what asks for the next page; idleUntil
        // waits up to 10000 ms for the 31st row.
        list.scrollToPosition(29);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 31, 10000);
        // The new row is scrolled into view and the looper idled so the row is bound before its
        // text is read.
        list.scrollToPosition(30);
        idle();
        assertEquals(text(R.string.history_initial_bottle_delivery), rowText(list, 30, R.id.txt_history_item_detail));
        assertEquals("30.00 AED", rowText(list, 30, R.id.txt_history_item_cost));

        // Once offline, the reopened list can get its 31 rows only from what the two online pages
        // stored.
        offline();
        RecyclerView cached = open();
        assertEquals(31, cached.getAdapter().getItemCount());
    }

    @Test
    public void laterPagesRepeatNoStoredTransactions() throws Exception {
        RegisteredUser user = userWithRecharges(30);
        RecyclerView first = openShowing(30);
        first.scrollToPosition(29);
        TestSupport.idleUntil(() -> first.getAdapter().getItemCount() == 31, 10000);
        // Recharge 31 is added on the server after both pages were stored, so the server now holds
        // 32 transactions.
        user.recharge(10, 31);

        // The second page's total matches the stored count, so it comes from the store.
        RecyclerView list = openShowing(30);
        list.scrollToPosition(29);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 30, 10000);
        // Exactly 32: the new recharge plus the 31 already known; any repeated stored transaction
        // would push the count above 32.
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineTheStoredPageIsAllThereIs() throws Exception {
        userWithRecharges(30);
        openShowing(30);

        offline();
        RecyclerView cached = open();
        cached.scrollToPosition(29);
        idle();
        // Only the first page of 30 was stored before going offline, so reaching its end adds no
        // row.
        assertEquals(30, cached.getAdapter().getItemCount());
    }

    @Test
    public void aLaterPageOfUnlistedTransactionsKeepsTheList() throws Exception {
        // 29 recharges plus the first delivery give exactly one full page of 30 listed rows.
        userWithRecharges(29);
        // Type 1 is not listed in the history.
        backend.server.addOlderTransactions(RegisteredUser.EMAIL, 1, 2);

        RecyclerView list = openShowing(30);
        list.scrollToPosition(29);
        // The wait is on the stored count, not the adapter, because the second page adds no
        // visible rows to wait for.
        TestSupport.idleUntil(() -> DatabaseManager.getInstance().getTransactionCount() == 32, 10000);
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void noHistoryShowsTheMessage() throws Exception {
        // A user with no order or recharge has no transactions at all.
        new RegisteredUser(backend);
        RecyclerView list = open();
        // The empty message is a sibling of the list, so it is looked up from the list's parent
        // view.
        View none = ((View) list.getParent()).findViewById(R.id.txt_no_history);
        TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A user with a first delivery and that many recharges of 10 AED. */
    private RegisteredUser userWithRecharges(int count) throws Exception {
        // Recharges are numbered from 1 to count through their second argument; with a count of 0
        // only the delivery exists.
        RegisteredUser user = new RegisteredUser(backend);
        user.orderFirstDelivery(2);
        for (int i = 1; i <= count; i++) {
            user.recharge(10, i);
        }
        return user;
    }

    /** Opens the history and waits for its first page of that many rows. */
    private static RecyclerView openShowing(int rows) {
        RecyclerView list = open();
        // The adapter may still be null right after opening, so it is checked before counting
        // rows.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 10000);
        return list;
    }

    /** Opens the history from the home screen's side menu. */
    private static RecyclerView open() {
        // Each call builds a fresh home activity, so reopening after offline() starts a new
        // history screen rather than reusing the loaded one.
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        idle();
        openMenuItem(home, R.string.menu_history);
        return home.findViewById(R.id.recyclerview_historyList);
    }
}
