/*
 * These tests drive the wallet and payment screens in Robolectric against the backend that the
 * TestSupport.Backend rule runs, with a freshly registered user for every test. Each test opens a
 * screen from the side menu of the user's home screen and clicks through it. Where a payment
 * should succeed, it first calls FortSdk.answerNextPaymentPaid. It then builds
 * PaymentSuccessfulActivity by hand from the Intent the screen started. Server outcomes are set
 * and read through backend.server. PendingPaymentService is run directly on an Intent, and
 * TestSupport.idleUntil polls until the pending-payment table or a view reaches the expected
 * state.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.assertStarted;
import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.payfort.fort.android.sdk.base.FortSdk;
import com.zalnezo.albayan.PendingPaymentService;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.database.PendingPaymentRequest;
import com.zalnezo.albayan.gcm.AGGcmListenerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The wallet and payments against the stand-in backend and the payment SDK's stand-in: recharge
 * my wallet (job 21), recharge a friend's card (job 22), the payment result (job 23) and the
 * pending payments retried in the background (job 24).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * JUnit makes a new test instance, and so a new Backend, for every test; the registered user,
     * the orders and the card balances all live in it.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its cardNo is the card that wallet top-ups credit, and its home screen is where openWallet
     * and openFriendRecharge start.
     */
    private RegisteredUser user;

    @Before
    public void signIn() throws Exception {
        // Registration runs before every test, so each test begins with no pending payments and
        // from the home screen that sign-in opened.
        user = new RegisteredUser(backend);
    }

    @Test
    public void rechargeMyWalletByCard() throws Exception {
        // The wallet opens as a DeliveryHomeActivity, which holds the amount radio buttons and the
        // pay button.
        DeliveryHomeActivity home = openWallet();
        home.findViewById(R.id.radiobtn_reacharge_amt_200).performClick();
        // This must come before the pay click, because that click starts the payment the SDK
        // answers.
        FortSdk.answerNextPaymentPaid();
        home.findViewById(R.id.btn_recharge_wallet_pay).performClick();

        // assertStarted returns the Intent of the next started screen. The default of true passed
        // to getBooleanExtra means a missing isForFriend extra also fails the check.
        Intent result = assertStarted(PaymentSuccessfulActivity.class);
        assertFalse(result.getBooleanExtra("isForFriend", true));
        // The top-up that the gateway took waits as a pending payment until the service sends it.
        PendingPaymentRequest topUp = DatabaseManager.getInstance().getPendingPaymentRequests().get(0);
        // The amount is the 200 of the chosen radio button, and the request names the signed-in
        // user's card.
        assertEquals(200, topUp.getAmount().intValue());
        assertEquals(user.cardNo, topUp.getIrtawiCardNo());
        // The service that the paid top-up started is taken from the shadow application and run on
        // it; the wait then holds until the service has emptied the table.
        runPendingPaymentService(shadowOf(app).getNextStartedService());
        TestSupport.idleUntil(() -> DatabaseManager.getInstance().getPendingPaymentRequestDao().count() == 0, 10000);

        // The order is marked paid only after the top-up went through. The worked numbers: 0
        // before, plus 200 from the top-up, gives 200; had the confirmation credited too, the
        // balance would be 400.
        backend.server.markOrderPaid(result.getStringExtra("orderId"), 200);
        // Building the screen from the captured Intent replays the orderId and isForFriend extras
        // the wallet sent.
        TextView amount = Robolectric.buildActivity(PaymentSuccessfulActivity.class, result).setup().get()
                .findViewById(R.id.payment_successful_amount);
        // The amount view only turns visible once the screen's check of the order has come back,
        // so this waits instead of asserting at once.
        TestSupport.idleUntil(() -> amount.getVisibility() == View.VISIBLE, 10000);
        assertEquals("200 AED has been added to your wallet.", amount.getText().toString());
        // The app's recharge credited the order; the gateway's confirmation adds nothing more.
        assertEquals(200, backend.server.cardBalance(user.cardNo), 1e-9);

        // 50 AED more reach the card outside the app; the push's wallet shows the server's balance.
        user.recharge(50, 9002);
        // The push payload carries a loc-key and loc-args as a JSON array string: the amount, then
        // the balance with three decimals.
        Bundle push = new Bundle();
        push.putString("loc-key", "WALLET_RECHARGE_SUCCESS");
        push.putString("loc-args", "[\"50\",\"250.000\"]");
        // The listener is built as a service and its message handler called directly, as the push
        // arriving.
        Robolectric.setupService(AGGcmListenerService.class).onMessageReceived("0", push);
        // The notification with id 7 is read from the shadow NotificationManager, and its
        // PendingIntent's saved Intent is what a tap would start.
        Intent tap = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7)
                .contentIntent).getSavedIntent();
        TextView balance = Robolectric.buildActivity(DeliveryHomeActivity.class, tap).setup().get()
                .findViewById(R.id.txt_wallet_balance);
        // 200 from the app plus the 50 from user.recharge gives 250 on the server, shown with two
        // decimals.
        TestSupport.idleUntil(() -> balance.getText().toString().equals("250.00 AED"), 10000);
    }

    @Test
    public void rechargeAFriendsCard() {
        // The friend's card is entered on RechargeForFriendActivity, which fills in the owner's
        // name and masked phone after the lookup.
        RechargeForFriendActivity screen = openFriendRecharge();
        submitCardNo(screen, "AB00000102");
        // The name view does not exist until the lookup returns, so the wait is for it to be found
        // at all.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.txt_name_of_friend_recharge) != null, 10000);
        assertEquals("Mariam", ((TextView) screen.findViewById(R.id.txt_name_of_friend_recharge)).getText().toString());
        assertEquals("+9715XXXXXX02", ((TextView) screen.findViewById(R.id.txt_phone_no_of_friend)).getText().toString());
        // The pay button stays disabled until an amount is chosen.
        assertFalse(screen.findViewById(R.id.btn_recharge_friend_wallet).isEnabled());
        screen.findViewById(R.id.radiobtn_reacharge_amt_300).performClick();
        FortSdk.answerNextPaymentPaid();
        screen.findViewById(R.id.btn_recharge_friend_wallet).performClick();

        // nextScreen returns the next started Intent without checking its class.
        Intent result = nextScreen();
        assertTrue(result.getBooleanExtra("isForFriend", false));
        // The credit follows the amount passed here rather than the radio button: 35.50 + 500 =
        // 535.5.
        backend.server.markOrderPaid(result.getStringExtra("orderId"), 500);
        PaymentSuccessfulActivity done = Robolectric.buildActivity(PaymentSuccessfulActivity.class, result).setup().get();
        View friendBox = done.findViewById(R.id.box_payment_successful_friend);
        // The friend's box appears only after the screen has checked the order.
        TestSupport.idleUntil(() -> friendBox.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Mariam", ((TextView) done.findViewById(R.id.payment_successful_friend_name)).getText().toString());
        assertEquals("Water card no. AB00000102",
                ((TextView) done.findViewById(R.id.payment_successful_friend_card_no)).getText().toString());
        // The gateway's confirmation credits the friend's card (35.50 AED before).
        assertEquals(535.5, backend.server.cardBalance("AB00000102"), 1e-9);
    }

    @Test
    public void ownCardNumberAsksToConfirmAndAnUnknownOneIsRefused() {
        // A card number equal to the user's own opens a confirm dialog; an unknown one ends in
        // another dialog and no lookup result.
        RechargeForFriendActivity screen = openFriendRecharge();
        submitCardNo(screen, user.cardNo);
        // getLatestDialog is the last dialog shown. The cast assumes it is the support library's
        // AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.recharge_txt_same_irtawi_alert),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button declines, and the card field is cleared.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", ((EditText) screen.findViewById(R.id.edittxt_irtawi_no)).getText().toString());

        submitCardNo(screen, "AB99999999");
        // The refusal comes only after the lookup returns. Requiring a dialog other than confirm
        // keeps the older dialog from satisfying the wait.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != confirm, 10000);
        // The name view is never added, so the screen stays on card entry.
        assertNull(screen.findViewById(R.id.txt_name_of_friend_recharge));

        // Yes looks the user's own card up: the amount screen names her.
        submitCardNo(screen, user.cardNo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes goes on to the same lookup as a friend's card.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.txt_name_of_friend_recharge) != null, 10000);
        assertEquals("Nora", ((TextView) screen.findViewById(R.id.txt_name_of_friend_recharge)).getText().toString());
        assertEquals("+9715XXXXXX67", ((TextView) screen.findViewById(R.id.txt_phone_no_of_friend)).getText().toString());
    }

    @Test
    public void aFailedPaymentSaysSo() {
        // A null status leaves the order unpaid on the server, so the screen shows the failure
        // text.
        TextView message = paymentResult(null, 0);
        assertEquals(app.getString(R.string.payment_failure), message.getText().toString());
    }

    @Test
    public void aPendingPaymentIsAskedAgainAfterTenSecondsThenShownPending() {
        // The pending path returns with the retry warning shown and the message still hidden.
        TextView message = paymentResult("PENDING", 100);
        // Advancing the main looper's clock by 11 seconds passes the 10-second wait before the
        // screen asks the server again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Your recharge of 100 AED is pending.", message.getText().toString());

        // Leaving the screen and coming back asks the server no more, so nothing is added twice.
        PaymentSuccessfulActivity screen = (PaymentSuccessfulActivity) message.getContext();
        // Marking the order paid now means any further request by the screen would make the amount
        // view visible.
        backend.server.markOrderPaid(screen.getIntent().getStringExtra("orderId"), 100);
        // Pause then resume is the lifecycle of leaving the screen and coming back.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        // Another 11 seconds of looper time, then about two real seconds of polling, give any
        // repeated request time to come back. The condition only watches the clock, and 2000 ms is
        // below the 5000 ms limit, so this is a fixed wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        // GONE shows that no success was taken from the later paid state.
        assertEquals(View.GONE, screen.findViewById(R.id.payment_successful_amount).getVisibility());
    }

    @Test
    public void pendingPaymentsAreSentWhenOnlineAndDroppedOnceTheServerHasThem() {
        DatabaseManager database = DatabaseManager.getInstance();
        // One 50 AED top-up for the user's card, stored before the service runs.
        database.getPendingPaymentRequestDao().insert(new PendingPaymentRequest(null, 50, 9001, user.cardNo, "Card"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline run.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is read as offline, and the service keeps the row, as the count of
        // 1 checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runPendingPaymentService(new Intent(app, PendingPaymentService.class));
        assertEquals(1, database.getPendingPaymentRequestDao().count());

        // Once the same network is back, the service sends the row and removes it.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        runPendingPaymentService(new Intent(app, PendingPaymentService.class));
        TestSupport.idleUntil(() -> database.getPendingPaymentRequestDao().count() == 0, 10000);

        // The same top-up again is a duplicate (4020) for the server, and is dropped as well; a new
        // one sent with it reaches the card.
        database.getPendingPaymentRequestDao().insert(new PendingPaymentRequest(null, 50, 9001, user.cardNo, "Card"));
        // 50 from the first send plus 30 from this new row gives 80. The duplicate 50 is removed
        // without being credited, else the balance would be 130.
        database.getPendingPaymentRequestDao().insert(new PendingPaymentRequest(null, 30, 9003, user.cardNo, "Card"));
        runPendingPaymentService(new Intent(app, PendingPaymentService.class));
        TestSupport.idleUntil(() -> database.getPendingPaymentRequestDao().count() == 0, 10000);
        assertEquals(80, backend.server.cardBalance(user.cardNo), 1e-9);
    }

    /**
     * An unpaid wallet recharge of the user's own card, its result screen opened with the
     * gateway's status set (null leaves it failed); returns the screen's message view.
     */
    private TextView paymentResult(String gatewayStatus, int amount) {
        // A 100 top-up is picked without answering the payment in the SDK, so the payment is not
        // paid.
        DeliveryHomeActivity home = openWallet();
        home.findViewById(R.id.radiobtn_reacharge_amt_100).performClick();
        home.findViewById(R.id.btn_recharge_wallet_pay).performClick();
        Intent result = nextScreen();
        // With no successful payment, nothing waits in the pending table.
        assertTrue(DatabaseManager.getInstance().getPendingPaymentRequestDao().count() == 0);
        // Only whether a status is given matters here: any non-null value marks the order pending
        // for the amount.
        if (gatewayStatus != null) {
            backend.server.markOrderPending(result.getStringExtra("orderId"), amount);
        }
        // The screen is built only after the server state is set, so its first check sees it.
        PaymentSuccessfulActivity screen = Robolectric.buildActivity(PaymentSuccessfulActivity.class, result).setup().get();
        TextView message = screen.findViewById(R.id.payment_request_message);
        if (gatewayStatus != null) {
            // While pending, the retry warning shows first and the message stays hidden until the
            // screen asks again.
            View retryWarning = screen.findViewById(R.id.payment_retry_warning);
            TestSupport.idleUntil(() -> retryWarning.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.GONE, message.getVisibility());
        } else {
            // When failed, the message appears after the first check.
            TestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE, 10000);
        }
        return message;
    }

    /** Opens the wallet from the side menu of the home screen that sign-in opened. */
    private DeliveryHomeActivity openWallet() {
        TestSupport.openMenuItem(user.home, R.string.menu_wallet);
        // openStarted builds the screen that the menu click started, here the wallet.
        return TestSupport.openStarted(DeliveryHomeActivity.class);
    }

    /** Opens the friend's recharge from the side menu of the home screen that sign-in opened. */
    private RechargeForFriendActivity openFriendRecharge() {
        TestSupport.openMenuItem(user.home, R.string.menu_recharge_for_friend);
        return TestSupport.openStarted(RechargeForFriendActivity.class);
    }

    private void submitCardNo(RechargeForFriendActivity screen, String cardNo) {
        // Idling first lets earlier dialogs and lookups settle; the idle after the click runs the
        // work it queued.
        idle();
        ((EditText) screen.findViewById(R.id.edittxt_irtawi_no)).setText(cardNo);
        screen.findViewById(R.id.btn_submit_irtawi_no).performClick();
        idle();
    }

    private void runPendingPaymentService(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the table changes are done
        // when this returns unless callbacks come back later.
        Robolectric.buildIntentService(PendingPaymentService.class, intent).create().handleIntent();
    }
}
