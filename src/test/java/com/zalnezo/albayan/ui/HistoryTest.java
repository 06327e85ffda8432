package com.zalnezo.albayan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 31: the transaction history from the side menu, page by page from the stand-in backend,
 * kept for offline use.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void historyLoadsPageByPageAndStaysForOffline() throws Exception {
        SupportAreaUser user = new SupportAreaUser(backend.server);
        user.orderFirstDelivery(2);
        for (int i = 1; i <= 30; i++) {
            user.recharge(10, i);
        }

        RecyclerView list = open();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30, 10000);
        assertEquals(text(R.string.history_wallet_recharged), rowText(list, 0, R.id.txt_history_item_detail));
        assertEquals("10.00 AED", rowText(list, 0, R.id.txt_history_item_cost));
        list.scrollToPosition(29);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 31, 10000);
        list.scrollToPosition(30);
        idle();
        assertEquals(text(R.string.history_initial_bottle_delivery), rowText(list, 30, R.id.txt_history_item_detail));
        assertEquals("30.00 AED", rowText(list, 30, R.id.txt_history_item_cost));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView cached = open();
        assertEquals(31, cached.getAdapter().getItemCount());
    }

    @Test
    public void noHistoryShowsTheMessage() throws Exception {
        new SupportAreaUser(backend.server);
        RecyclerView list = open();
        View none = ((View) list.getParent()).findViewById(R.id.txt_no_history);
        TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Opens the history from the home screen's side menu. */
    private static RecyclerView open() {
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        idle();
        SupportAreaUser.openMenuItem(home, R.string.menu_history);
        return home.findViewById(R.id.recyclerview_historyList);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static String text(int stringRes) {
        return RuntimeEnvironment.getApplication().getString(stringRes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
