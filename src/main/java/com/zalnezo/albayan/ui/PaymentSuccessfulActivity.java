/*
 * Shows the outcome of a payment for the order id given in the intent, either a recharge of the
 * user's own wallet or one for a friend. onCreate asks the server to notify the transaction, and
 * its listener passes the amount and status to handleStatus. SUCCESS and FAILURE are shown at
 * once, while the first PENDING starts a ten-second countdown whose finish sets isRetrying and
 * asks again; a second PENDING is then shown as it is. onPause cancels the countdown and onResume
 * starts it again until the retry has fired. Done opens either the delivery or the wallet
 * fragment.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.PaymentModels;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.delivery.DeliveryFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

import java.util.Locale;

public class PaymentSuccessfulActivity extends ApiRequestBaseActivity {
    LinearLayout friendBox;
    private TextView amountView;
    private TextView messageView;
    private TextView retryCountdownView;
    private TextView friendNameView;
    private TextView friendCardView;
    private TextView retryWarningView;
    private Button doneButton;

    /**
     * Created only when the first PENDING arrives; the lifecycle methods check it for null before
     * cancelling or restarting.
     */
    private CountDownTimer retryTimer;

    /**
     * Chooses the friend texts in showResult and sends Done to the delivery screen.
     */
    private boolean isForFriend = false;
    /**
     * Set when the countdown finishes, so a later PENDING is shown instead of retried and
     * onPause/onResume stop touching the timer.
     */
    private boolean isRetrying = false;
    /**
     * Replaced in onCreate by the intent extra, which is null when the key is missing.
     */
    private String orderId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_payment_successful);
        Intent intent = getIntent();
        // Views are bound and the request sent only when an intent is present.
        if (intent != null) {
            isForFriend = intent.getBooleanExtra("isForFriend", false);
            orderId = intent.getStringExtra("orderId");
            initViews();
            requestPayment(orderId);
        }
    }

    private void requestPayment(String orderId) {
        // The dialog stays up through the countdown; only showResult, onError and onServerError
        // dismiss it, and a retry shows it again.
        AppUtils.showProgressDialog(this);
        requestManager.notifyTransaction(orderId, new ApiManager.TransactionNotifyListener() {
            @Override
            public void onTransactionNotified(PaymentModels.PaymentStatusResponse response) {
                handleStatus(response.getAmount(), response.getTransactionStatus());
            }
        }, this, this);
    }

    private void initViews() {
        friendBox = (LinearLayout) findViewById(R.id.box_payment_successful_friend);
        amountView = (TextView) findViewById(R.id.payment_successful_amount);

        friendNameView = (TextView) findViewById(R.id.payment_successful_friend_name);
        friendCardView = (TextView) findViewById(R.id.payment_successful_friend_card_no);

        retryWarningView = (TextView) findViewById(R.id.payment_retry_warning);
        retryCountdownView = (TextView) findViewById(R.id.payment_retry_countdown);

        messageView = (TextView) findViewById(R.id.payment_request_message);

        doneButton = (Button) findViewById(R.id.payment_successful_done);

        // Every result view starts hidden, and showResult reveals only those for the case it
        // handles.
        friendBox.setVisibility(View.GONE);
        amountView.setVisibility(View.GONE);
        retryWarningView.setVisibility(View.GONE);
        retryCountdownView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryOrder userDeliveryDataManager = DeliveryOrder.getInstance();

                // Friend recharges, or a user with zero or fewer bottles, go to the delivery
                // screen; everyone else goes to the wallet screen.
                if (isForFriend || userDeliveryDataManager.getBottleCount() <= 0) {
                    showDeliveryFragment();
                } else {
                    showWalletFragment();
                }

            }
        });
    }

    private void handleStatus(int amount, String transactionStatus) {
        // A switch on a String throws NullPointerException for a null status, and any status other
        // than the three listed does nothing.
        switch (transactionStatus) {
            case "SUCCESS":
            case "FAILURE":
                showResult(amount, transactionStatus);
                break;
            case "PENDING":
                // A pending status is polled once more before it is shown
                if (isRetrying) {
                    showResult(amount, transactionStatus);
                } else {
                    startRetryTimer();
                }
                break;

        }
    }

    private void startRetryTimer() {
        retryWarningView.setVisibility(View.VISIBLE);
        retryCountdownView.setVisibility(View.VISIBLE);
        // Ten seconds in total with a tick every second; the text divides millisUntilFinished by
        // 1000 with integer division, so 9999 ms reads as 9 seconds.
        retryTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                retryCountdownView.setText(String.format(Locale.ENGLISH, "Retrying in %d seconds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                retryWarningView.setVisibility(View.GONE);
                retryCountdownView.setVisibility(View.GONE);
                // Set before the second request so its PENDING answer goes to showResult rather
                // than starting another countdown.
                isRetrying = true;
                requestPayment(orderId);
            }
        };
        retryTimer.start();
    }

    private void showResult(final int amount, final String transactionStatus) {
        AppUtils.dismissProgressDialog();
        // An amount of zero shows the generic failure text whatever the status.
        if (amount == 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.payment_failure));
        } else {
            switch (transactionStatus) {
                case "SUCCESS":
                    if (isForFriend) {
                        friendBox.setVisibility(View.VISIBLE);
                        friendNameView.setText(userSession.getFriendName());
                        friendCardView.setText(String.format("%s %s", getString(R.string.payment_successful_friend_card_no), userSession.getFriendCardNo().toUpperCase()));
                    } else {
                        friendBox.setVisibility(View.GONE);
                        amountView.setVisibility(View.VISIBLE);
                        // The amount goes into the message as Arabic numerals under an Arabic
                        // locale and as plain digits otherwise.
                        if (AppUtils.isArabicLocale()) {
                            amountView.setText(String.format(getString(R.string.wallet_recharge_successful_msg), AppUtils.toArabicNumerals("" + amount)));
                        } else {
                            amountView.setText(String.format(getString(R.string.wallet_recharge_successful_msg), "" + amount));
                        }
                        DeliveryOrder userDeliveryDataManager = DeliveryOrder.getInstance();
                        // Only a successful recharge of the user's own wallet adds to the cached
                        // card balance; a friend recharge leaves it unchanged.
                        userDeliveryDataManager.addToCardBalance(amount);
                    }
                    break;

                case "PENDING":
                    messageView.setVisibility(View.VISIBLE);
                    if (isForFriend) {
                        messageView.setText(String.format(getResources().getString(R.string.recharge_water_card_pending), userSession.getFriendName(), userSession.getFriendCardNo().toUpperCase()));
                    } else {
                        messageView.setText(String.format(getResources().getString(R.string.recharge_pending), "" + amount));
                    }
                    break;
                case "FAILURE":
                    messageView.setVisibility(View.VISIBLE);
                    if (isForFriend) {
                        messageView.setText(String.format(getResources().getString(R.string.recharge_water_card_failure), userSession.getFriendName(), userSession.getFriendCardNo().toUpperCase()));
                    } else {
                        messageView.setText(String.format(getResources().getString(R.string.recharge_failed), "" + amount));
                    }
                    break;
            }
        }
    }

    private void showDeliveryFragment() {
        DeliveryFragment yourDeliveryFragment = DeliveryFragment.newInstance();
        showFragment(yourDeliveryFragment, yourDeliveryFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
    }

    private void showWalletFragment() {
        RechargeWalletFragment walletFragment = RechargeWalletFragment.newInstance();
        showFragment(walletFragment, walletFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isForFriend){
            showBackToolbar(getResources().getString(R.string.title_recharge_for_friend), false);
        }
        else{
            showBackToolbar(getResources().getString(R.string.title_recharge), false);
        }
        // A countdown that onPause stopped starts again; once the retry has fired, nothing
        // restarts.
        if (retryTimer != null && !isRetrying) {
            startRetryTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here, together with the restart in onResume, means a pause resets the count
        // to a full ten seconds rather than resuming it.
        if (retryTimer != null && !isRetrying) {
            retryTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here even after the retry, since the lifecycle checks above skip it once
        // isRetrying is set.
        if (retryTimer != null)
            retryTimer.cancel();
    }

    @Override
    public void onError(int errorResourceId) {
        AppUtils.dismissProgressDialog();
        showUnableToConnect();
    }

    private void showUnableToConnect() {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getResources().getString(R.string.unable_to_connect));
    }

    @Override
    public void onServerError(int serverErrorCode) {
        AppUtils.dismissProgressDialog();
        showUnableToConnect();
    }

}
