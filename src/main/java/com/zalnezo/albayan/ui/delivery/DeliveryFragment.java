/*
 * Shows the delivery screen in one of two layouts: a first-delivery form where the user picks a
 * bottle count and sees the price, or, for users who already have bottles, a wallet view with
 * balance, next delivery date or pause state, and redeemable bottle count. bindViews either uses
 * the DeliveryOrder singleton as it stands or first fetches the customer's bottle pricing, falling
 * back to default pricing, and then updateDeliveryState chooses the layout. Pausing runs through
 * PauseDeliveryActivity with request code 111: onActivityResult sends the pause request, and on
 * success the pause is recorded in DeliveryOrder and the screen is replaced by
 * PauseDeliveryDoneFragment. The bottle total fields are running state shared by showBottleCosts
 * and the add/remove click cases, so setupBottleControls must run before those buttons can act.
 */
package com.zalnezo.albayan.ui.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.DateHelper.DateFormatStyle;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.api.ApiManager.BottlePriceListener;
import com.zalnezo.albayan.api.ApiManager.DefaultBottlePriceListener;
import com.zalnezo.albayan.api.ApiManager.PauseDeliveryListener;
import com.zalnezo.albayan.api.model.DeliveryPlan.DeliverySummary;
import com.zalnezo.albayan.api.model.DefaultPricing.DefaultPriceInfo;
import com.zalnezo.albayan.ui.PauseDeliveryActivity;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

import java.util.Calendar;

public class DeliveryFragment extends ApiRequestBaseFragment implements View.OnClickListener {
    private static final String TAG = DeliveryFragment.class.getName();
    private LinearLayout yourDeliveryContainer;
    private LinearLayout firstDeliveryContainer;
    private ImageButton removeBottleButton;
    private ImageButton addBottleButton;
    private TextView costValue;
    private TextView depositValue;
    private TextView totalValue;
    private TextView additionalBottleCount;
    private Button rechargeWalletButton;
    private TextView rechargeWalletText;
    private TextView balanceText;
    private TextView dayText;
    private TextView deliveryDateText;
    private TextView balanceLowText;
    private VAGRoundedStdThinTextView deliveryMsgText;
    private Button nextButton;
    /**
     * Running totals for the first-delivery form. showBottleCosts seeds them and the add/remove
     * bottle clicks update them; grandTotal is what the total view shows and tracks costTotal
     * only, so deposits are never added to it.
     */
    private Double grandTotal,depositTotal,costTotal;
    /**
     * Unit prices taken from DeliveryOrder in showBottleCosts; the click handlers multiply or
     * subtract them, so they must be set before any bottle button is pressed.
     */
    private Double depositPrice,bottlePrice;
    private Button pauseDeliveryButton;
    private TextView redeemCountText;

    public static DeliveryFragment newInstance() {
        return new DeliveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_delivery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding may start a network fetch, so the delivery buttons below are set up without
        // waiting for the layout decision.
        bindViews(view);

        deliveryButtonController.showDeliveryButtons(true);
        deliveryButtonController.showYourDeliveryButton(true);
        deliveryButtonController.showWalletButton(true);

    }

    @Override
    public void onResume() {
        // The casts below require the host activity to be a BaseActivity; any other host throws
        // ClassCastException.
        super.onResume();

        ((BaseActivity) getActivity()).showHomeToolbarTitle("");
        ((BaseActivity) getActivity()).setHomeLogo(R.drawable.logo_navigationbar);
    }

    /**
     * Both containers start hidden so neither layout flashes before updateDeliveryState picks one,
     * which happens either at once or after the pricing fetch returns.
     */
    private void bindViews(View view) {
        yourDeliveryContainer = (LinearLayout) view.findViewById(R.id.your_delivery_container);
        firstDeliveryContainer = (LinearLayout) view.findViewById(R.id.first_delivery_layout_container);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        yourDeliveryContainer.setVisibility(View.GONE);
        firstDeliveryContainer.setVisibility(View.GONE);

        // When isFirstDeliveryRequested is true, the DeliveryOrder data is used as it is and no
        // server call is made.
        if (DeliveryOrder.getInstance().isFirstDeliveryRequested()) {
            updateDeliveryState();
        } else {
            fetchDeliveryInfo();
        }
    }

    /**
     * Picks the layout from the bottle count. Zero or fewer bottles shows the first-delivery form
     * and hides the additional-delivery button; otherwise the wallet view is shown and that button
     * is offered. getView() is used, so this must only run while the fragment has a view.
     */
    private void updateDeliveryState() {
        if (hasNoBottles()) { // user has no active bottles
            yourDeliveryContainer.setVisibility(View.GONE);
            firstDeliveryContainer.setVisibility(View.VISIBLE);
            setupBottleControls(getView());
            deliveryButtonController.showAdditionalDeliveryButton(false);
        } else { // user has active bottles
            yourDeliveryContainer.setVisibility(View.VISIBLE);
            firstDeliveryContainer.setVisibility(View.GONE);
            setupWalletViews(getView());
            deliveryButtonController.showAdditionalDeliveryButton(true);
        }
    }

    /**
     * Shows a progress dialog that each completing path closes: directly when the fetched data is
     * usable, or inside fetchDefaultBottlePrice when it is not.
     */
    private void fetchDeliveryInfo() {

        AppUtils.showProgressDialog(getActivity());

        requestManager.fetchBottlePrice(PreferenceStore.getString(getActivity(), "access_token"), new BottlePriceListener() {
            @Override
            public void onBottlePriceFetched(DeliverySummary response) {
                boolean needToFetchDefaultBottlePrice = false;

                // A non-null response is saved even when its values are incomplete; the check
                // below then decides whether default prices are fetched as well.
                if (response != null) {
                    sessionManager.setUsingDefaultBottlePrice(false);
                    Log.d(TAG, " delivery response" + response);
                    DeliveryScheduler.saveDeliveryInfo(response);
                }

                // Any missing or non-positive bottle count, deposit amount or bottle price sends
                // the flow to default pricing. For example, a response with bottleCount 0 but a
                // valid price still triggers the default fetch.
                if (response == null || response.getBottleCount() == null || response.getBottleCount() <= 0 || response.getDepositAmount() == null || response.getDepositAmount() <= 0.0 || response.getBottlePrice() == null || response.getBottlePrice() <= 0.0) {
                    needToFetchDefaultBottlePrice = true;
                }

                if (needToFetchDefaultBottlePrice) {
                    Log.d(TAG, " delivery");
                    fetchDefaultBottlePrice();
                } else {
                    updateDeliveryState();
                    AppUtils.dismissProgressDialog();
                }
            }
        }, this, this);

    }

    /**
     * Fallback pricing path, reached from the fetch above or from server error 4012. The session
     * flag is set to true only when a response arrives, yet the layout is updated and the dialog
     * dismissed either way.
     */
    private void fetchDefaultBottlePrice() {
        requestManager.fetchDefaultBottlePrice(PreferenceStore.getString(getActivity(), "access_token"), new DefaultBottlePriceListener() {
            @Override
            public void onDefaultBottlePriceFetched(DefaultPriceInfo response) {
                if (response != null) {
                    DeliveryScheduler.saveDefaultPrices(response);
                    sessionManager.setUsingDefaultBottlePrice(true);
                }
                updateDeliveryState();
                AppUtils.dismissProgressDialog();

            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from a fragment placed on the back stack, where
        // onViewCreated may not run again.
        deliveryButtonController.showDeliveryButtons(true);
    }

    private boolean hasNoBottles() {
        DeliveryOrder dataManager = DeliveryOrder.getInstance();
        return dataManager.getBottleCount() <= 0;
    }

    private boolean hasNoDeliveryDate() {
        DeliveryOrder dataManager = DeliveryOrder.getInstance();
        return dataManager.getDeliveryDate() == null;
    }

    private boolean isBalanceLow() {
        return DeliveryOrder.getInstance().hasLowBalance();
    }

    /**
     * Binds and fills the wallet layout. The next button is relabelled here, which switches its
     * click behaviour from continuing the order to opening the wallet recharge screen.
     */
    private void setupWalletViews(View view) {

        // Switches the root layout to a software layer. openOrderDispenser, openRechargeWallet and
        // showPauseDoneFragment switch it back to hardware before leaving.
        getActivity().findViewById(R.id.layout_root_container).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pauseDeliveryButton = (Button) view.findViewById(R.id.btn_pause_delivery);
        rechargeWalletText = (TextView) view.findViewById(R.id.txt_recharge_wallet);
        balanceLowText = (TextView) view.findViewById(R.id.txt_balance_low);
        balanceText = (TextView) view.findViewById(R.id.txt_balance);
        deliveryDateText = (TextView) view.findViewById(R.id.txt_delivery_date);
        dayText = (TextView) view.findViewById(R.id.txt_day);
        deliveryMsgText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_your_delivery_msg);

        rechargeWalletButton = (Button) view.findViewById(R.id.btn_recharge_wallet);
        pauseDeliveryButton.setOnClickListener(this);
        // With this label the btn_next case in onClick opens the wallet recharge screen.
        nextButton.setText(getString(R.string.delivery_txt_reacharge_wallet));
        redeemCountText = (TextView) view.findViewById(R.id.txt_redeem_count);
        nextButton.setVisibility(View.VISIBLE);

        rechargeWalletButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pauseDeliveryButton.setTextColor(AppUtils.getColorById(R.color.primary));

        // A low balance keeps the default colour of the balance-low label but highlights the
        // amount and shows the recharge hint; otherwise both texts use the light colour and the
        // hint is hidden.
        if (isBalanceLow()) {
            balanceLowText.setText(getString(R.string.delivery_txt_balance_low));
            balanceText.setTextColor(AppUtils.getColorById(R.color.highlight));
            rechargeWalletText.setVisibility(View.VISIBLE);
        } else {
            balanceLowText.setText(getString(R.string.delivery_txt_wallet_balance));
            balanceLowText.setTextColor(AppUtils.getColorById(R.color.light_text));
            balanceText.setTextColor(AppUtils.getColorById(R.color.light_text));
            rechargeWalletText.setVisibility(View.GONE);
        }

        // Delivery status runs before the redeem count, and in the paused case it can already
        // replace this fragment.
        updateDeliveryStatus();
        showRedeemCount();
    }

    /**
     * The pause card is shown only when a delivery date exists, a pause window is still running,
     * the pause has not been cleared and DeliveryOrder allows it; in all other cases the next
     * delivery date and card balance are shown.
     */
    private void updateDeliveryStatus() {
        final DeliveryOrder manager = DeliveryOrder.getInstance();
        Calendar deliveryDate = manager.getDeliveryDate();
        boolean canShowPause = manager.canShowPause();
        if (deliveryDate != null && isDeliveryPaused() && !isPauseCleared() && canShowPause) {
            // Display-format dates go to the done screen for showing; the API-format pair is
            // passed along with them.
            String pauseStartDateStr = manager.getFormattedStartDate();
            String pauseEndDateStr = manager.getFormattedEndDate();
            String pauseStartDateStrCrm = manager.getStartDateForApi();
            String pauseEndDateStrCrm = manager.getEndDateForApi();
            showPauseDoneFragment(pauseStartDateStr, pauseEndDateStr, pauseStartDateStrCrm, pauseEndDateStrCrm);
        } else {
            showDeliveryDate();
            showCardBalance();
        }
    }

    /**
     * Clears the text first so that no old value stays on screen when the balance is null;
     * otherwise shows the formatted balance, a space and the AED label.
     */
    private void showCardBalance() {
        DeliveryOrder userDeliveryDataManager = DeliveryOrder.getInstance();
        balanceText.setText("");

        Double cardBalance = userDeliveryDataManager.getCardBalance();
        if (cardBalance != null) {
            String cardBalanceStr = DeliveryScheduler.formatBalance(cardBalance);
            balanceText.setText(cardBalanceStr + " " + getString(R.string.txt_aed));
        }
    }

    private boolean isPauseCleared() {
        return DeliveryOrder.getInstance().isPauseCleared();
    }

    /**
     * Counts as paused when both pause dates are set and the end is after now, whether or not the
     * start has passed. An end date of tomorrow gives true; an end date of yesterday gives false.
     */
    private boolean isDeliveryPaused() {
        boolean isDeliveryPaused = false;
        DeliveryOrder manager = DeliveryOrder.getInstance();
        Calendar pauseStartDate = manager.getStartDate();
        Calendar pauseEndDate = manager.getEndDate();
        if (pauseStartDate != null && pauseEndDate != null && pauseEndDate.after(Calendar.getInstance())) {
            isDeliveryPaused = true;
        }
        return isDeliveryPaused;
    }

    /**
     * The saved "first_delivery_date" preference and the DeliveryOrder date together decide
     * between showing a day and date or hiding both and showing the on-time message.
     */
    private void showDeliveryDate() {
        Calendar deliveryDate = DeliveryOrder.getInstance().getDeliveryDate();
        Log.i("KT","deliveryDate="+deliveryDate);
        if (deliveryDate == null) {
            if(PreferenceStore.getString(getContext(),"first_delivery_date") == null){
                String date = DateHelper.reformatDate(PreferenceStore.getString(getContext(), "first_delivery_date"), DateFormatStyle.FORMAT_1);
                String day = DateHelper.reformatDate(PreferenceStore.getString(getContext(), "first_delivery_date"), DateFormatStyle.FORMAT_7);
                deliveryDateText.setText(date);
                dayText.setText(day);
            }else{
                dayText.setVisibility(View.INVISIBLE);
                deliveryDateText.setVisibility(View.INVISIBLE);
                deliveryMsgText.setText(getResources().getString(R.string.delivery_txt_on_time));
            }

        } else {
                if(PreferenceStore.getString(getContext(),"first_delivery_date") != null){
                    dayText.setVisibility(View.INVISIBLE);
                    deliveryDateText.setVisibility(View.INVISIBLE);
                    deliveryMsgText.setText(getResources().getString(R.string.delivery_txt_on_time));
                }else{
                    // Day name and formatted date are set separately, and each only when non-null,
                    // so a null result leaves that view's previous text.
                    String day = DateHelper.getDayName(deliveryDate);
                    String date = DateHelper.formatDefault(deliveryDate);

                    if (day != null) {
                        dayText.setText(day);
                    }
                    if (date != null) {
                        deliveryDateText.setText(date);
                    }
                }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the first-delivery controls. The deposit title and value are hidden, matching the
     * grand total, which leaves the deposit out. The watcher is attached before showBottleCosts
     * sets the count to 2, so the remove button starts out disabled.
     */
    private void setupBottleControls(View view) {
        addBottleButton = (ImageButton) view.findViewById(R.id.image_add_bottle);
        removeBottleButton = (ImageButton) view.findViewById(R.id.image_remove_bottle);
        additionalBottleCount = (TextView) view.findViewById(R.id.txt_additonal_bottle_count);
        costValue = (TextView) view.findViewById(R.id.txt_cost_value);
        depositValue = (TextView) view.findViewById(R.id.txt_deposit_value);
        TextView depositTitle = (TextView) view.findViewById(R.id.txt_deposit);
        depositTitle.setVisibility(View.INVISIBLE);
        depositValue.setVisibility(View.INVISIBLE);
        totalValue = (TextView) view.findViewById(R.id.txt_total_value);
        additionalBottleCount.addTextChangedListener(bottleCountWatcher);
        showBottleCosts();

        removeBottleButton.setOnClickListener(this);
        addBottleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    private void showBottleCosts(){


        // Starts from two bottles. With a bottle cost of 3.00 the cost view shows "3.00",
        // costTotal and grandTotal become 6.00, and depositTotal is twice the deposit price but is
        // never displayed.
        DeliveryOrder userDataManager = DeliveryOrder.getInstance();
        if (userDataManager != null) {
            additionalBottleCount.setText(DeliveryScheduler.formatInt(2));
            bottlePrice = userDataManager.getBottleCost();
            // String.format with no locale argument uses the device's default locale, so the
            // decimal separator can differ between locales.
            costValue.setText(String.format("%.2f", userDataManager.getBottleCost()));
            depositPrice = userDataManager.getDepositCost();
            depositValue.setText(String.format("%.2f", depositPrice));
            depositTotal = depositPrice * 2.0;
            costTotal = bottlePrice * 2.0;
            grandTotal = costTotal;
            updateTotalValue();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 matches the one used in openPauseDelivery; the extras read here are the
        // keys PauseDeliveryActivity returns.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            String pauseFromDate = data.getStringExtra("pause_from_date");
            String pauseToDate = data.getStringExtra("pause_to_date");
            String pauseFromCrm = data.getStringExtra("pause_start");
            String pauseToCrm = data.getStringExtra("pause_end");
            requestPauseDelivery(pauseFromDate, pauseToDate, pauseFromCrm, pauseToCrm);
        }
    }

    /**
     * Only the API-format dates go to the server; the display-format pair is kept for the done
     * screen. The mail flag is always 0 here.
     */
    private void requestPauseDelivery(final String pauseFromDate,final String pauseToDate, final String pauseFromCrm, final String pauseToCrm) {
        int shouldsendMail = 0;
        AppUtils.showProgressDialog(getContext());
        requestManager.pauseDelivery(PreferenceStore.getString(getActivity(), "access_token"), shouldsendMail, pauseFromCrm, pauseToCrm, new PauseDeliveryListener() {
            @Override
            public void onPauseDeliveryResult(String response) {

                AppUtils.dismissProgressDialog();
                // Only a case-insensitive "Success" records the pause locally.
                if (response.equalsIgnoreCase("Success")) {
                    AppLogger.debug(TAG, "Pause delivery success");
                    DeliveryOrder.getInstance().pauseDelivery(pauseFromCrm,pauseToCrm);
                    showPauseDoneFragment(pauseFromDate, pauseToDate, pauseFromCrm, pauseToCrm);
                }
            }
        }, this, this);
    }

    /**
     * Checks canShowPause again because requestPauseDelivery calls this too. The hardware layer is
     * restored before the replace, undoing the software layer set in setupWalletViews.
     */
    private void showPauseDoneFragment(String pauseFromDate, String pauseToDate, String pauseFromCrm, String pauseToCrm) {
        DeliveryOrder manager = DeliveryOrder.getInstance();
        boolean canShowPause = manager.canShowPause();
        if (canShowPause) {
            getActivity().findViewById(R.id.layout_root_container).setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PauseDeliveryDoneFragment pauseDeliveryDoneFragment = PauseDeliveryDoneFragment.newInstance(pauseFromDate, pauseToDate, pauseFromCrm, pauseToCrm);
            interactionListener.showFragment(pauseDeliveryDoneFragment, pauseDeliveryDoneFragment.getClass().getName(), 0, 0, FragmentTransactionType.REPLACE);
        }

    }

    @Override
    public void onClick(View v) {

        // The add and remove cases rely on views and prices bound in setupBottleControls, so they
        // only act in the first-delivery layout.
        switch (v.getId()) {
            case R.id.btn_recharge_wallet:
                openRechargeWallet();
                break;
            case R.id.btn_next:
                // The next button moves on while it reads delivery_txt_next. setupWalletViews
                // relabels it, and in the wallet layout it opens the wallet recharge screen.
                if (nextButton.getText().toString().equals(getString(R.string.delivery_txt_next))) {
                    // The chosen count is saved to preferences and also handed to
                    // OrderDispenserFragment as text.
                    PreferenceStore.putString(getContext(), "first_delivery_bottle_count", additionalBottleCount.getText().toString());
                    openOrderDispenser();
                } else if (nextButton.getText().toString().equals(getString(R.string.delivery_txt_reacharge_wallet))) {
                    openRechargeWallet();
                }
                break;
            case R.id.image_remove_bottle:
                if (!additionalBottleCount.getText().equals("2")) {
                    // Decrements by one price step. From 3 bottles at 5.00 each, the count becomes
                    // 2 and grandTotal goes from 15.00 to 10.00; the watcher then disables the
                    // button at 2.
                    int count = Integer.parseInt(additionalBottleCount.getText().toString()) - 1;
                    additionalBottleCount.setText(String.format("%d", count));

                    depositTotal -= depositPrice;
                    costTotal -= bottlePrice;
                    grandTotal -= bottlePrice;

                    updateTotalValue();
                }
                break;
            case R.id.image_add_bottle:

                    // Totals are recomputed from the new count rather than added to, so they stay
                    // consistent with the displayed count. From 2 bottles at 5.00, one tap gives 3
                    // and a grandTotal of 15.00.
                    int countAdd = Integer.parseInt(additionalBottleCount.getText().toString()) + 1;
                    additionalBottleCount.setText(DeliveryScheduler.formatInt(countAdd));
                    if (countAdd > 1) {
                        try {
                           depositTotal = (double) countAdd * depositPrice;
                            costTotal = countAdd* bottlePrice;
                            grandTotal = costTotal;
                        } catch (NumberFormatException e) {

                        }
                        updateTotalValue();
                    }
                break;
            case R.id.btn_pause_delivery:
                openPauseDelivery();
                break;
            default:
                break;

        }

    }


    /**
     * Pausing needs a scheduled delivery. Without one an error dialog is shown and no activity
     * starts.
     */
    private void openPauseDelivery() {
        if (hasNoDeliveryDate()) {
            AppUtils.showErrorDialog(getString(R.string.delivery_txt_cannot_pause), getString(R.string.ok), false, getActivity());
        } else {
            Intent intent = new Intent(getActivity(), PauseDeliveryActivity.class);
            final DeliveryOrder manager = DeliveryOrder.getInstance();
            String pauseStartDateStr = manager.getFormattedStartDate();
            String pauseEndDateStr = manager.getFormattedEndDate();
            String pauseStartDateStrCrm = manager.getStartDateForApi();
            String pauseEndDateStrCrm = manager.getEndDateForApi();
            // An existing pause range is prefilled only when both display dates exist; otherwise
            // the activity opens without pause extras.
            if (pauseEndDateStr != null && pauseStartDateStr != null) {
                intent.putExtra("pause_delivery_from", pauseStartDateStr);
                intent.putExtra("pause_delivery_to", pauseEndDateStr);
                intent.putExtra("pause_from_crm", pauseStartDateStrCrm);
                intent.putExtra("pause_to_crm", pauseEndDateStrCrm);
            }
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Requires grandTotal to have been set by showBottleCosts; a null value here would fail on
     * unboxing.
     */
    private void updateTotalValue(){
        totalValue.setText(DeliveryScheduler.formatBalance(grandTotal));
    }

    // Enables the remove button only while more than two bottles are selected
    private TextWatcher bottleCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Integer.valueOf(s.toString()) > 2) {
                removeBottleButton.setEnabled(true);
                removeBottleButton.setAlpha(1.0f);
            } else {
                removeBottleButton.setEnabled(false);
                removeBottleButton.setAlpha(0.5f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Restores the hardware layer before replacing this fragment, undoing the software layer set
     * in setupWalletViews. The replace adds nothing to the back stack.
     */
    private void openRechargeWallet() {
        getActivity().findViewById(R.id.layout_root_container).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        RechargeWalletFragment rechargeWalletFragment = RechargeWalletFragment.newInstance();
        interactionListener.showFragment(rechargeWalletFragment, rechargeWalletFragment.getClass().getName(), 0, 0, FragmentTransactionType.REPLACE);
    }

    /**
     * Unlike the recharge screen, the dispenser screen is added to the back stack, so going back
     * returns to this form.
     */
    private void openOrderDispenser() {
        getActivity().findViewById(R.id.layout_root_container).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        OrderDispenserFragment orderDispenserFragment = OrderDispenserFragment.newInstance(additionalBottleCount.getText().toString());
        interactionListener.showFragment(orderDispenserFragment, orderDispenserFragment.getClass().getName(), 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onServerError(int serverErrorCode) {
        // 4010 shows the token-expired dialog, 4012 falls back to the default pricing fetch, and
        // every other code goes to the base class handling.
        if (serverErrorCode == 4010) {
            AppUtils.showTokenExpiredDialog(getActivity());
        } else if (serverErrorCode == 4012) {
            fetchDefaultBottlePrice();
        } else {
            super.onServerError(serverErrorCode);
        }
    }

    /**
     * Shows the return bottle count from DeliveryOrder, converted to Arabic-Indic digits when the
     * locale is Arabic.
     */
    private void showRedeemCount(){

        DeliveryOrder userDeliveryDataManager = DeliveryOrder.getInstance();
        Double cardBalance = userDeliveryDataManager.getCardBalance();
        Double bottlePrice = userDeliveryDataManager.getBottleCost();
        int bottlesRedeemable = userDeliveryDataManager.getReturnBottleCount();
        if (AppUtils.isArabicLocale()) {
            redeemCountText.setText(AppUtils.toArabicNumerals(""+bottlesRedeemable));
        } else {
            redeemCountText.setText(""+bottlesRedeemable);
        }
    }
}
