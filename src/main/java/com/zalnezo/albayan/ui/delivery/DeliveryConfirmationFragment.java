/*
 * Shows the refill cost, date and weekday of an additional bottle delivery and sends the order.
 * newInstance packs the bottle count as a string and a new-bottle flag into the arguments, and
 * onCreate parses them. bindViews then computes the delivery date, chooses the button label and
 * fills in the refill cost. Pressing the button either submits the order or, when the label is the
 * recharge text, opens RechargeWalletFragment. On a success reply the computed date is stored in
 * DeliveryOrder, the shown day and date strings are saved to PreferenceStore, and a flagged
 * AdditionalDeliveryFragment replaces this screen.
 */
package com.zalnezo.albayan.ui.delivery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.AdditionalBottlesListener;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * fragment shows delivery confirmation screen, shows confirmation to place additional bottle
 */
public class DeliveryConfirmationFragment extends ApiRequestBaseFragment implements View.OnClickListener, ErrorHandler {
    private static final String logTag = DeliveryConfirmationFragment.class.getName();

    private TextView totalView;
    private TextView costView;
    private TextView depositView;
    private TextView refillView;
    private TextView deliveryDateView;
    private TextView deliveryDayView;
    private Button confirmButton;
    /**
     * Set in setDeliveryDate when the view is bound; the success callback in submitRequest reuses
     * it unchanged.
     */
    private Calendar deliveryDate;
    private int bottleCount;
    private boolean isNewBottle;
    private LinearLayout lowBalanceContainer;

    /**
     * Picks between the recharge-wallet and set-delivery labels in bindViews, and onClick reads
     * that label back to decide what to do.
     */
    private boolean balanceLow = false;

    /**
     * The count travels as a string and onCreate parses it back with Integer.parseInt, so it must
     * hold a plain integer such as "3"; anything else throws NumberFormatException there.
     */
    public static DeliveryConfirmationFragment newInstance(String bottleCount, boolean isNewBottle) {
        DeliveryConfirmationFragment deliveryConfirmationFragment = new DeliveryConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("additional_bottle_count", bottleCount);
        bundle.putBoolean("is_new_bottle", isNewBottle);
        deliveryConfirmationFragment.setArguments(bundle);
        return deliveryConfirmationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_confirmation, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments bottleCount stays 0 and isNewBottle stays false, so the refill cost
        // shows zero.
        if(getArguments() != null) {
            bottleCount = Integer.parseInt(getArguments().getString("additional_bottle_count"));
            isNewBottle = getArguments().getBoolean("is_new_bottle");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the delivery buttons while this screen is up; AdditionalDeliveryFragment shows
        // them again in its own onStart.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).showBackToolbar(getResources().getString(R.string.title_confirmation),true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.btn_set_delivery);
        costView = (TextView) view.findViewById(R.id.txt_cost_of_bottle);
        deliveryDateView = (TextView) view.findViewById(R.id.txt_delivery_date);
        deliveryDayView = (TextView) view.findViewById(R.id.txt_delivery_day);
        depositView = (TextView) view.findViewById(R.id.txt_deposite_value);
        refillView = (TextView) view.findViewById(R.id.txt_refill_value);
        totalView = (TextView) view.findViewById(R.id.txt_total_value);
        lowBalanceContainer = (LinearLayout) view.findViewById(R.id.balance_low_msg_conatiner);

        // Must run after the views above are bound, since it writes the day and date views, and
        // before submitRequest, which sends deliveryDate on success.
        setDeliveryDate();

        confirmButton.setOnClickListener(this);
        if (balanceLow) {
            lowBalanceContainer.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.delivery_txt_reacharge_wallet));
        } else {
            confirmButton.setText(getString(R.string.delivery_txt_set_delivery));
            lowBalanceContainer.setVisibility(View.INVISIBLE);
        }
        // hide deposit and total views
        view.findViewById(R.id.conf_deposit).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.conf_total).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.seperator_view).setVisibility(View.INVISIBLE);

        updateTotals();
    }

    private void updateTotals() {
        DeliveryOrder userDataManager = DeliveryOrder.getInstance();
        // Refill cost is the bottle count times the unit cost, e.g. 3 bottles at 5.0 give 15.0
        // before AppUtils.formatCost formats it; deposit and total are not computed, matching the
        // views hidden above.
        Double refillTotal = bottleCount * userDataManager.getBottleCost();
        refillView.setText(AppUtils.formatCost(refillTotal));
    }

    private void setDeliveryDate() {
        // The date counts from the moment the screen is bound: Monday gives Wednesday, Wednesday
        // gives Saturday and Thursday gives Sunday.
        deliveryDate = Calendar.getInstance();
        // orders on Wednesday or Thursday are delivered after three days, others after two
        if (deliveryDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || deliveryDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            deliveryDate.add(Calendar.DATE, 3);
        } else {
            deliveryDate.add(Calendar.DATE, 2);
        }
        // The EEEE pattern gives the full weekday name in the device's default locale, so the day
        // string later shown by AdditionalDeliveryFragment follows that language too.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String dayOfTheWeek = dayFormat.format(deliveryDate.getTime());
        deliveryDayView.setText(dayOfTheWeek);
        String dateString = DateHelper.formatDefault(deliveryDate);
        deliveryDateView.setText(dateString);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_delivery:
                // The label is compared, ignoring case, with the two texts bindViews can set; a
                // label that matches neither does nothing.
                if (confirmButton.getText().toString().equalsIgnoreCase(getString(R.string.delivery_txt_set_delivery))) {
                    submitRequest();
                } else if (confirmButton.getText().toString().equalsIgnoreCase(getString(R.string.delivery_txt_reacharge_wallet))) {
                    RechargeWalletFragment walletFragment = RechargeWalletFragment.newInstance();
                    interactionListener.showFragment(walletFragment, walletFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                }
                break;

            default:
                break;
        }
    }

    private void submitRequest() {
        // The mail flag is always 1, and the request date is today in MM/dd/yyyy, not the computed
        // delivery date.
        int shouldsendMail = 1;
        String requestDate = currentDateString();
        // The kind sent is the text of a string resource, so its value is whatever that resource
        // holds for the current language.
        String requestKind = getString(isNewBottle ? R.string.request_new_bottle : R.string.key_notification_refill_bottle);

        AppUtils.showProgressDialog(getContext());

        requestManager.submitAdditionalBottles(PreferenceStore.getString(getActivity(), "access_token"),
                shouldsendMail, bottleCount, requestDate, requestKind,
                new AdditionalBottlesListener() {
                    @Override
                    public void onAdditionalBottlesResult(String response) {
                        AppUtils.dismissProgressDialog();
                        // Only a reply equal to Success, in any letter case, moves on; any other
                        // reply just dismisses the progress dialog and leaves this screen open.
                        if (response.equalsIgnoreCase("Success")) {
                            DeliveryOrder.getInstance().setNextDeliveryDate(deliveryDate);
                            Log.d(logTag, " bottle crm request success");
                            goToAdditionalDelivery();
                        }
                    }
                }, this, this
        );
    }

    private void goToAdditionalDelivery() {
        // These are the keys AdditionalDeliveryFragment.bindViews reads once markDeliveryPlaced
        // has set its flag, so the next screen first shows exactly this day and date text.
        PreferenceStore.putString(getContext(), "additional_delivery_day", deliveryDayView.getText().toString());
        PreferenceStore.putString(getContext(), "additional_delivery_date", deliveryDateView.getText().toString());
        AdditionalDeliveryFragment additionalDeliveryFragment = AdditionalDeliveryFragment.newInstance();
        additionalDeliveryFragment.markDeliveryPlaced();
        interactionListener.showFragment(additionalDeliveryFragment, additionalDeliveryFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK);
    }

    private String currentDateString() {
        Timestamp ts = new Timestamp(new Date().getTime());
        // Locale.ENGLISH keeps ASCII digits whatever the device language, giving a two-digit month
        // and day and a four-digit year separated by slashes.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        return format.format(ts);
    }

}
