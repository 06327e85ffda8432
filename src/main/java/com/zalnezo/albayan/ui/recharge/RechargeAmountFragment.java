/*
 * Collects a recharge amount for the friend picked on the previous screen and runs the card
 * payment through FortSdk. A pay click turns the checked amount into amountInFils and takes the
 * friend card number from the session as requestToken. It then chains three calls: fetchOrder,
 * which stores the order number as merchantReference, then initiatePayment, then requestSdkToken.
 * Only when all three have called back is the purchase map built and registered with FortSdk. The
 * result returns through onActivityResult to the callbackManager made in onResume, and both
 * success and failure end on PaymentSuccessfulActivity with the order number.
 */
package com.zalnezo.albayan.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.PaymentGatewayModels;
import com.zalnezo.albayan.b.DeviceInfo;
import com.zalnezo.albayan.b.SdkTokenResponse;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.common.VAGRoundedStdThinButton;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.PaymentSuccessfulActivity;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.delivery.DeliveryScheduler;
import com.payfort.fort.android.sdk.base.FortSdk;
import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Listens to its own radio group, so onCheckedChanged both records the chosen amount and restyles
 * all four amount buttons.
 */
public class RechargeAmountFragment extends ApiRequestBaseFragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = RechargeAmountFragment.class.getName();

    private RadioButton amount100Radio;
    private RadioButton amount200Radio;
    private RadioButton amount300Radio;
    private RadioButton amount400Radio;
    private RadioGroup amountRadioGroup;
    private VAGRoundedStdThinTextView friendNameText;
    private VAGRoundedStdThinTextView friendPhoneText;
    private VAGRoundedStdThinButton payButton;

    private final int amount100 = 100;
    private final int amount200 = 200;
    private final int amount500 = 500;
    private final int amount1000 = 1000;

    /**
     * Whole amount taken from the checked button: 100, 200, 500 or 1000. It stays 0 until a button
     * is checked, and the pay click multiplies it by 100.
     */
    private int selectedAmount;
    /**
     * Set in onSdkTokenReceived only when the status is "22", and read by buildRequestMap as
     * "sdk_token".
     */
    private String sdkToken;
    /**
     * Order number from fetchOrder. It goes into the request map and is also the "orderId" extra
     * on every route to PaymentSuccessfulActivity.
     */
    private String merchantReference;
    /**
     * Set only in the pay click and sent as the "amount" entry; a selection of 500 becomes 50000.
     */
    private int amountInFils;

    private String sessionId;
    private String transactionRef;
    private String sdkTokenName;
    /**
     * Friend card number, sent to both fetchOrder and initiatePayment.
     */
    private String requestToken;
    /**
     * Made again on each onResume. The same instance is registered with FortSdk in launchFortSdk
     * and fed results in onActivityResult, so both must come after onResume.
     */
    private FortCallBackManager callbackManager = null;

    FortRequest fortRequest;

    private final int defaultAmount = 100;
    /**
     * Passed to registerCallback and matched in onActivityResult; results carrying any other
     * request code are not forwarded.
     */
    private final int fortRequestCode = 102;

    /**
     * The two argument keys are read back by bindFriendDetails and must match exactly.
     */
    public static RechargeAmountFragment newInstance(String name, String mobileNo) {
        RechargeAmountFragment selectAmountForRechargeFragment = new RechargeAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recharge_for_name", name);
        bundle.putString("recharge_for_mobile_no", mobileNo);

        selectAmountForRechargeFragment.setArguments(bundle);
        return selectAmountForRechargeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge_for_friend_amount, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the delivery buttons each time this screen starts, through the base class's
        // deliveryButtonController.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        amount100Radio = (RadioButton) view.findViewById(R.id.radiobtn_reacharge_amt_100);
        amount200Radio = (RadioButton) view.findViewById(R.id.radiobtn_reacharge_amt_200);
        amount300Radio = (RadioButton) view.findViewById(R.id.radiobtn_reacharge_amt_300);
        amount400Radio = (RadioButton) view.findViewById(R.id.radiobtn_reacharge_amt_400);
        amountRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_recharge_amt);
        friendNameText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_name_of_friend_recharge);
        friendPhoneText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_phone_no_of_friend);
        payButton = (VAGRoundedStdThinButton) view.findViewById(R.id.btn_recharge_friend_wallet);
        amountRadioGroup.setOnCheckedChangeListener(this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a checked 200 gives 20000; with nothing checked yet, selectedAmount
                // is still 0 and so is the amount.
                amountInFils =selectedAmount*100;
                // This is the card number that RechargeForFriendFragment saves in the session
                // before it opens this screen.
                requestToken = sessionManager.getFriendCardNo();
                startRecharge();

            }
        });
        bindAmountLabels();
        bindFriendDetails();
    }

    private void bindAmountLabels() {
        // The third and fourth buttons are labelled 500 and 1000, the same values onCheckedChanged
        // assigns to them. The label and the charged amount therefore agree, whatever the view ids
        // suggest.
        amount100Radio.setText(String.format("%s %s", DeliveryScheduler.formatInt(amount100), getString(R.string.txt_aed)));
        amount200Radio.setText(String.format("%s %s", DeliveryScheduler.formatInt(amount200), getString(R.string.txt_aed)));
        amount300Radio.setText(String.format("%s %s", DeliveryScheduler.formatInt(amount500), getString(R.string.txt_aed)));
        amount400Radio.setText(String.format("%s %s", DeliveryScheduler.formatInt(amount1000), getString(R.string.txt_aed)));
        amount100Radio.setTextColor(AppUtils.getColorById(R.color.primary));
        amount200Radio.setTextColor(AppUtils.getColorById(R.color.primary));
        amount300Radio.setTextColor(AppUtils.getColorById(R.color.primary));
        amount400Radio.setTextColor(AppUtils.getColorById(R.color.primary));
    }

    private void bindFriendDetails() {
        if (getArguments() != null) {
            friendNameText.setText(getArguments().getString("recharge_for_name"));
            String mobNo = getArguments().getString("recharge_for_mobile_no");
            if (mobNo != null) {
                // Show the number masked, keeping its first digit and the digits from index 7 on
                mobNo = mobNo.replace("+971", "");
                // Example: "+971501234567" loses its prefix to give "501234567", and substring(7)
                // gives "67". The shown text is then "+971", then "5", then the mask string, then
                // "67". After the prefix is removed, a number shorter than seven characters makes
                // substring throw.
                String tempMobNo = String.format("%s%s", getString(R.string.recharge_for_friend_number_mask), mobNo.substring(7, mobNo.length()));
                friendPhoneText.setText("+971".concat(String.format("%s%s", mobNo.charAt(0), tempMobNo)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume runs before the user can press pay, a manager already exists when
        // launchFortSdk registers it.
        callbackManager = FortCallBackManager.Factory.create();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_recharge_for_friend), true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button is looked up inside the group by the id it reports.
        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
        boolean isChecked = checkedRadioButton.isChecked();
        // Any selection enables the pay button.
        payButton.setEnabled(true);
        // Each case records the amount and gives the checked button the selected background and
        // text color. It then resets the other three to the plain border and primary color, so
        // only one button looks selected.
        switch (checkedId) {
            case R.id.radiobtn_reacharge_amt_100:
                if (isChecked) {
                    selectedAmount = amount100;
                    checkedRadioButton.setBackground(AppUtils.getDrawableById(R.drawable.border_button_selected));
                    checkedRadioButton.setTextColor(AppUtils.getColorById(R.color.background));
                }

                amount200Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount200Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount300Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount300Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount400Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount400Radio.setTextColor(AppUtils.getColorById(R.color.primary));

                break;
            case R.id.radiobtn_reacharge_amt_200:
                if (isChecked) {
                    selectedAmount = amount200;
                    checkedRadioButton.setBackground(AppUtils.getDrawableById(R.drawable.border_button_selected));
                    checkedRadioButton.setTextColor(AppUtils.getColorById(R.color.background));
                }
                amount100Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount100Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount300Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount300Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount400Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount400Radio.setTextColor(AppUtils.getColorById(R.color.primary));

                break;
            case R.id.radiobtn_reacharge_amt_300:
                if (isChecked) {
                    // The button whose id ends in 300 charges 500, matching its label.
                    selectedAmount = amount500;
                    checkedRadioButton.setBackground(AppUtils.getDrawableById(R.drawable.border_button_selected));
                    checkedRadioButton.setTextColor(AppUtils.getColorById(R.color.background));

                }
                amount100Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount100Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount200Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount200Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount400Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount400Radio.setTextColor(AppUtils.getColorById(R.color.primary));


                break;

            // The button whose id ends in 400 charges 1000, matching its label.
            case R.id.radiobtn_reacharge_amt_400:
                if (isChecked) {
                    selectedAmount = amount1000;
                    checkedRadioButton.setBackground(AppUtils.getDrawableById(R.drawable.border_button_selected));
                    checkedRadioButton.setTextColor(AppUtils.getColorById(R.color.background));
                }
                amount100Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount100Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount200Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount200Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                amount300Radio.setBackground(AppUtils.getDrawableById(R.drawable.border_button));
                amount300Radio.setTextColor(AppUtils.getColorById(R.color.primary));
                break;

            default:
                break;
        }
    }


    private void startRecharge() {
        requestPaymentToken();
    }

    private void requestPaymentToken() {
        // The progress dialog stays up through fetchOrder and initiatePayment and is dismissed
        // only in onSdkTokenReceived.
        AppUtils.showProgressDialog(getContext());
        requestManager.fetchOrder(sessionManager.getAccessToken(), requestToken, new ApiManager.OrderListener() {
            @Override
            public void onOrderFetched(PaymentGatewayModels.PaymentGatewayResponse response) {
                // The order number is stored here because the request map and every result intent
                // read it later.
                merchantReference = response.getOrderNo();
                sdkTokenName = response.getPaySHAReq();
                sessionId = response.getPayAccessCode();
                transactionRef = response.getPayMid();
                // initiatePayment gets the same order number and card number. The SDK token is
                // requested only once it calls back.
                requestManager.initiatePayment(response.getOrderNo(), requestToken, new ApiManager.InitiatePaymentListener() {
                    @Override
                    public void onPaymentInitiated() {
                        requestSdkToken();
                    }
                }, RechargeAmountFragment.this, RechargeAmountFragment.this);

            }
        }, this, this);

    }

    private void requestSdkToken() {
        // The request carries the app locale's language and the device id FortSdk reports for this
        // context.
        DeviceInfo requestModel = new DeviceInfo();
        if (AppUtils.isArabicLocale()) {
            requestModel.language="ar";
        } else {
            requestModel.language="en";
        }
        requestModel.deviceId= FortSdk.getDeviceId(getContext());
        ApiManager.getInstance(getContext()).requestSdkToken(requestModel, new ApiManager.SdkTokenListener() {
            @Override
            public void onSdkTokenReceived(SdkTokenResponse result) {
                AppUtils.dismissProgressDialog();
                   // Only status "22" continues to the payment. Any other status shows a generic
                   // error and ends the flow. Either way the progress dialog is already dismissed.
                   if (result.status.equals("22")) {
                    sdkToken = result.sdkToken;
                       prepareFortRequest();
                           } else {
                     AppUtils.showErrorDialog(getResources().getString(R.string.unknown_error),
                             getResources().getString(R.string.ok), true, getContext());
                    }
            }
        }, this, this);
    }

    private void prepareFortRequest() {
        fortRequest = new FortRequest();
        // The request is built with the SDK's response page turned off, and the map from
        // buildRequestMap is attached before launch.
        fortRequest.setShowResponsePage(false);
        fortRequest.setRequestMap(buildRequestMap());
        launchFortSdk();
    }

    private Map<String, String> buildRequestMap() {
        // A TreeMap keeps the keys sorted, so the map iterates in alphabetical key order.
        Map<String, String> request = new TreeMap<>();

        request.put("command", "PURCHASE");
        request.put("merchant_reference", merchantReference);
        // The value comes from the pay click; for a selection of 100 this is "10000".
        request.put("amount", String.valueOf(amountInFils));
        request.put("currency", "AED");
        if (AppUtils.isArabicLocale()) {
            request.put("language", "ar");
        } else {
            request.put("language", "en");
        }
        request.put("customer_email", SessionManager.getInstance().getEmail());
        request.put("eci", "ECOMMERCE");
        request.put("sdk_token", sdkToken);
        // Read from preferences. onSuccess writes it after a status "14" result, so each payment
        // sends the token_name returned by the last one. Before any such payment, it is whatever
        // PreferenceStore returns for a missing key.
        request.put("token_name", PreferenceStore.getString(getContext(),"token_name"));

        return request;
    }

    private void launchFortSdk() {
        try {

            // Registers the request with the activity, checkoutUrl, fortRequestCode and
            // callbackManager, and the outcome arrives through onActivityResult. Any exception
            // thrown here is only logged, leaving the user on this screen.
            FortSdk.getInstance().registerCallback(getActivity(), fortRequest, AppConstants.checkoutUrl,
                    fortRequestCode, callbackManager, new FortInterfaces.OnTnxProcessed() {
                        @Override
                        public void onCancel(Map<String, String> request, Map<String, String> response) {

                        }

                        @Override
                        public void onSuccess(Map<String, String> request, Map<String, String> response) {
                            // Every key and value of the response is logged before its status is
                            // checked.
                            if (response != null) {
                                Set<String> keys = response.keySet();

                                for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                                    String key = i.next();
                                    String value = response.get(key);
                                    AppLogger.verbose("success sdk response status", key + " = " + value);
                                }
                                // With a status key present, only "14" opens the result screen and
                                // saves token_name; any other value is just logged and the user
                                // stays here. With no status key, the result screen opens anyway.
                                if (response.containsKey("status")) {
                                    if (response.get("status").equals("14")) {
                                        AppLogger.verbose("success status----------", response.get("status"));
                                        Intent newIntent = new Intent(getContext(), PaymentSuccessfulActivity.class);
                                        newIntent.putExtra("isForFriend",true);
                                        newIntent.putExtra("orderId",merchantReference);
                                        // NEW_TASK with CLEAR_TASK starts the result screen in a
                                        // fresh task and clears the current one, so Back cannot
                                        // return to this payment screen.
                                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(newIntent);

                                        // token_name is written only when the response holds that
                                        // key; if the key maps to null, null is stored.
                                        if (response.containsKey("token_name")) {
                                            if (response.get("token_name") != null)
                                                PreferenceStore.putString(getContext(), "token_name", response.get("token_name"));
                                            else
                                                PreferenceStore.putString(getContext(), "token_name", null);
                                        }
                                    }
                                }else {
                                    Intent newIntent = new Intent(getContext(), PaymentSuccessfulActivity.class);
                                    newIntent.putExtra("isForFriend",true);
                                    newIntent.putExtra("orderId",merchantReference);
                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(newIntent);

                                }

                                AppLogger.verbose("SDk", response.get("status"));
                            } else if (request != null) {
                                Set<String> keys = request.keySet();
                                for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                                    String key = i.next();
                                    String value = request.get(key);
                                    AppLogger.verbose("error status", key + " = " + value);
                                }
                            } else {
                                AppLogger.verbose("error status", "null");
                            }
                        }

                        @Override
                        public void onFailure(Map<String, String> request, Map<String, String> response) {
                            // Failure opens the same result screen with the same extras before
                            // anything is logged, whatever the two maps hold.
                            Intent newIntent = new Intent(getContext(), PaymentSuccessfulActivity.class);
                            newIntent.putExtra("isForFriend",true);
                            newIntent.putExtra("orderId",merchantReference);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(newIntent);

                            if (response != null) {
                                Set<String> keys = response.keySet();
                                for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                                    String key = i.next();
                                    String value = response.get(key);
                                    AppLogger.verbose("error status", key + " = " + value);
                                }
                            } else if (request != null) {
                                Set<String> keys = request.keySet();
                                for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                                    String key = i.next();
                                    String value = request.get(key);
                                    AppLogger.verbose("error status", key + " = " + value);
                                }
                            } else {
                                AppLogger.verbose("error status", "null");
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.debug("FortSdk", e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for fortRequestCode that carry data reach callbackManager, which dispatches
        // them to the OnTnxProcessed given in launchFortSdk.
        if (requestCode == fortRequestCode && data != null) {
            callbackManager.onActivityResult(
                    requestCode,
                    resultCode,
                    data);
            AppLogger.verbose("error codes", String.valueOf(resultCode));

        }
    }
}
