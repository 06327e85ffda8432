/*
 * Shows the wallet balance and card number and lets the user pay one of four fixed amounts onto
 * the user's own card. The balance is drawn at once from DeliveryOrder and redrawn after the
 * bottle price fetch saves its summary. Checking an amount sets selectedAmount and enables the pay
 * button. Paying runs a chain where each step starts the next on success: fetchOrder,
 * initiatePayment, requestSdkToken, then pay through FortSdk. The SDK's result comes back through
 * onActivityResult to the callback manager made in onResume.
 */
package com.zalnezo.albayan.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PendingPaymentService;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliverySummary;
import com.zalnezo.albayan.api.model.PaymentGatewayModels;
import com.zalnezo.albayan.b.DeviceInfo;
import com.zalnezo.albayan.b.SdkTokenResponse;
import com.zalnezo.albayan.database.PendingPaymentRequest;
import com.zalnezo.albayan.ui.PaymentSuccessfulActivity;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.delivery.DeliveryScheduler;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.payfort.fort.android.sdk.base.FortSdk;
import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's wallet: the balance and water card, an amount to add, and the card payment for the
 * user's own card, in the same order, payment initiation, SDK token and FortSdk steps as
 * RechargeAmountFragment takes for a friend's card. A payment that the gateway took is kept as a
 * pending top-up, which PendingPaymentService sends to the server.
 */
public class RechargeWalletFragment extends ApiRequestBaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Indexed by the child position in the radio group, so the group's buttons must be in this
     * order; e.g. checking the third child selects 500.
     */
    private static final int[] AMOUNTS = {100, 200, 500, 1000};
    /**
     * Request code under which the FortSdk screen returns its result; onActivityResult forwards
     * only this code to callbackManager.
     */
    private static final int FORT_REQUEST_CODE = 102;

    private Button payButton;
    /**
     * Whole AED units from AMOUNTS; pay multiplies it by 100 for the gateway, and the pending
     * record keeps it unscaled.
     */
    private int selectedAmount;
    /**
     * Set by fetchOrder, then used as the merchant reference, parsed to an int for the pending
     * record and passed to the result screen.
     */
    private String orderNo;
    private FortCallBackManager callbackManager;

    public static RechargeWalletFragment newInstance() {
        return new RechargeWalletFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView balanceText = (TextView) view.findViewById(R.id.txt_wallet_balance);
        // Shown immediately from the cached DeliveryOrder value, then drawn again from the same
        // source once the fetched summary is saved through DeliveryScheduler.
        showBalance(balanceText);
        requestManager.fetchBottlePrice(sessionManager.getAccessToken(), new ApiManager.BottlePriceListener() {
            @Override
            public void onBottlePriceFetched(DeliverySummary response) {
                // A null response leaves the first value on screen.
                if (response != null) {
                    DeliveryScheduler.saveDeliveryInfo(response);
                    showBalance(balanceText);
                }
            }
        }, this, this);
        ((TextView) view.findViewById(R.id.txt_wallet_card_no)).setText(String.format("%s %s",
                getString(R.string.payment_successful_friend_card_no), sessionManager.getIrtawiCardNumber()));
        ((RadioGroup) view.findViewById(R.id.radio_group_recharge_amt)).setOnCheckedChangeListener(this);
        payButton = (Button) view.findViewById(R.id.btn_recharge_wallet_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOrder();
            }
        });
    }

    private void showBalance(TextView balanceText) {
        // Locale.ENGLISH fixes Western digits and a dot separator whatever the app language, e.g.
        // a balance of 37.5 shows as "37.50" followed by the currency text.
        balanceText.setText(String.format(Locale.ENGLISH, "%.2f %s",
                DeliveryOrder.getInstance().getCardBalance(), getString(R.string.txt_aed)));
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback manager is made on every resume; onActivityResult forwards to whichever
        // one is current.
        callbackManager = FortCallBackManager.Factory.create();
        ((BaseActivity) getActivity()).showHomeToolbarTitle(getString(R.string.title_recharge));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child is restyled, so the previously checked button returns to the plain look and
        // only the checked one uses the selected drawable and colour.
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView amountButton = (TextView) group.getChildAt(i);
            boolean checked = amountButton.getId() == checkedId;
            amountButton.setBackground(AppUtils.getDrawableById(checked ? R.drawable.border_button_selected : R.drawable.border_button));
            amountButton.setTextColor(AppUtils.getColorById(checked ? R.color.background : R.color.primary));
            if (checked) {
                selectedAmount = AMOUNTS[i];
            }
        }
        // Any checked amount enables payment; selectedAmount was set in the loop above.
        payButton.setEnabled(true);
    }

    private void fetchOrder() {
        AppUtils.showProgressDialog(getContext());
        // The card number is read once and used for both the order and the payment initiation.
        final String cardNo = sessionManager.getIrtawiCardNumber();
        requestManager.fetchOrder(sessionManager.getAccessToken(), cardNo, new ApiManager.OrderListener() {
            @Override
            public void onOrderFetched(PaymentGatewayModels.PaymentGatewayResponse response) {
                // Stored in the field before the next request, because pay and the result screen
                // read orderNo later.
                orderNo = response.getOrderNo();
                requestManager.initiatePayment(orderNo, cardNo, new ApiManager.InitiatePaymentListener() {
                    @Override
                    public void onPaymentInitiated() {
                        requestSdkToken();
                    }
                }, RechargeWalletFragment.this, RechargeWalletFragment.this);
            }
        }, this, this);
    }

    private void requestSdkToken() {
        final DeviceInfo device = new DeviceInfo();
        // The same language value is sent with the device info and, through pay, in the purchase
        // request.
        device.language = AppUtils.isArabicLocale() ? "ar" : "en";
        device.deviceId = FortSdk.getDeviceId(getContext());
        requestManager.requestSdkToken(device, new ApiManager.SdkTokenListener() {
            @Override
            public void onSdkTokenReceived(SdkTokenResponse result) {
                AppUtils.dismissProgressDialog();
                // Only status "22" goes on to payment; any other status shows the generic error,
                // and the dialog is already dismissed in both cases.
                if ("22".equals(result.status)) {
                    pay(result.sdkToken, device.language);
                } else {
                    AppUtils.showErrorDialog(getString(R.string.unknown_error), getString(R.string.ok), true, getContext());
                }
            }
        }, this, this);
    }

    private void pay(String sdkToken, String language) {
        // A TreeMap keeps the request entries ordered by key name.
        Map<String, String> request = new TreeMap<>();
        request.put("command", "PURCHASE");
        request.put("merchant_reference", orderNo);
        // The amount is sent in hundredths, e.g. a selected 200 becomes "20000".
        request.put("amount", String.valueOf(selectedAmount * 100));
        request.put("currency", "AED");
        request.put("language", language);
        request.put("customer_email", sessionManager.getEmail());
        request.put("eci", "ECOMMERCE");
        request.put("sdk_token", sdkToken);
        request.put("token_name", PreferenceStore.getString(getContext(), "token_name"));
        FortRequest fortRequest = new FortRequest();
        fortRequest.setShowResponsePage(false);
        fortRequest.setRequestMap(request);
        // FortSdk starts its screen from the host activity with FORT_REQUEST_CODE; the result
        // reaches callbackManager through onActivityResult, which then calls one of these three
        // methods.
        FortSdk.getInstance().registerCallback(getActivity(), fortRequest, AppConstants.checkoutUrl,
                FORT_REQUEST_CODE, callbackManager, new FortInterfaces.OnTnxProcessed() {
                    @Override
                    public void onCancel(Map<String, String> request, Map<String, String> response) {
                    }

                    @Override
                    public void onSuccess(Map<String, String> request, Map<String, String> response) {
                        // The record keeps the amount in whole units, the order number parsed to
                        // an int and the card number, e.g. order "1045" is stored as 1045;
                        // PendingPaymentService is then started to send it to the server.
                        database.getPendingPaymentRequestDao().insert(new PendingPaymentRequest(null,
                                selectedAmount, Integer.valueOf(orderNo), sessionManager.getIrtawiCardNumber(), "Payfort"));
                        getContext().startService(new Intent(getContext(), PendingPaymentService.class));
                        showPaymentResult();
                    }

                    @Override
                    public void onFailure(Map<String, String> request, Map<String, String> response) {
                        // A failure opens the same result screen with the same extras; onCancel
                        // does nothing, so a cancel leaves this screen as it is.
                        showPaymentResult();
                    }
                });
    }

    private void showPaymentResult() {
        Intent intent = new Intent(getContext(), PaymentSuccessfulActivity.class);
        intent.putExtra("isForFriend", false);
        intent.putExtra("orderId", orderNo);
        // The task is cleared, so the result screen becomes its only activity and Back cannot
        // return to the payment.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or with no data are ignored.
        if (requestCode == FORT_REQUEST_CODE && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
