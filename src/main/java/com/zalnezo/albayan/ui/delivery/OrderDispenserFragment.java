/*
 * Shows the customer's delivery address and a fixed dispenser cost, switches the layout straight
 * to its thank-you state, and on the send button chains two server calls. The bottle count travels
 * in the fragment arguments set by newInstance, and each call reads it again. A bottle request
 * carrying mail flag 1 goes first, and only its "Success" answer starts the delivery request. When
 * that also succeeds, the shared DeliveryOrder gets the bottle count and the first-delivery flag,
 * an estimated first delivery date is saved to preferences, and DeliveryFragment replaces this
 * screen. A failure at either step shows a short error toast and leaves the screen as it is.
 */
package com.zalnezo.albayan.ui.delivery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.common.HorizontalPicker;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import java.util.Calendar;

public class OrderDispenserFragment extends ApiRequestBaseFragment implements View.OnClickListener {

    private static final String TAG = OrderDispenserFragment.class.getName();
    private TextView deliveryAddressText, dispenserText, howMuchText, dispenserCostText, payInCashText;
    private Button sendRequestButton;
    private LinearLayout dispenserLayoutContainer, thankYouContainer;
    private ToggleButton needDispenserToggle;
    private View horizontalPickerContainer;
    private HorizontalPicker picker;
    private FrameLayout pickerFrameContainer;
    private int bottleCount = 1;


    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, so callers must
     * pass plain digits such as "3". The count is stored under "initial_bottle_count", the key
     * both request methods read back.
     */
    public static OrderDispenserFragment newInstance(String bottleCount) {
        Bundle args = new Bundle();
        OrderDispenserFragment orderDispenserFragment = new OrderDispenserFragment();
        args.putInt("initial_bottle_count", Integer.parseInt(bottleCount));
        orderDispenserFragment.setArguments(args);
        return orderDispenserFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_dispenser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Runs from onViewCreated, so every view field is set before any click can reach onClick. In
     * this code the send button is the only view given this fragment as its click listener.
     */
    private void bindViews(View view) {
        deliveryAddressText = (TextView) view.findViewById(R.id.txt_your_delivery_address);
        needDispenserToggle = (ToggleButton) view.findViewById(R.id.toggle_btn_need_dispenser);
        dispenserLayoutContainer = (LinearLayout) view.findViewById(R.id.dispenser_layout_container);
        dispenserText = (TextView) view.findViewById(R.id.txt_dispenser);
        howMuchText = (TextView) view.findViewById(R.id.txt_how_much);
        dispenserCostText = (TextView) view.findViewById(R.id.txt_dispenser_cost);
        payInCashText = (TextView) view.findViewById(R.id.txt_pay_in_cash);
        sendRequestButton = (Button) view.findViewById(R.id.btn_send_request);
        horizontalPickerContainer = view.findViewById(R.id.horizontal_dispenser_picker_container);
        picker = (HorizontalPicker) view.findViewById(R.id.picker);
        pickerFrameContainer = (FrameLayout)view.findViewById(R.id.picker_frame_container);
        thankYouContainer = (LinearLayout)view.findViewById(R.id.thankyou_txt_container);

        sendRequestButton.setOnClickListener(this);
        // The cost label is the constant 400 formatted by DeliveryScheduler.formatInt and followed
        // by the currency string; it is not taken from the server.
        dispenserCostText.setText(String.format("%s %s", DeliveryScheduler.formatInt(400), getString(R.string.txt_aed)));
        // Called right after binding, so the toggle, picker and dispenser labels bound above are
        // hidden before the screen is first drawn.
        showThankYouState();
        showDeliveryAddress();
    }

    private void showDeliveryAddress() {
        // The address text comes from sessionManager, which the base class supplies.
        deliveryAddressText.setText(sessionManager.getFullAddress());
    }


    /**
     * No view id is checked, since the send button is the one view wired to this listener; every
     * click starts the two-step request chain.
     */
    @Override
    public void onClick(View view) {
        sendBottleCountRequest();
    }

    private void showThankYouState() {
        needDispenserToggle.setVisibility(View.GONE);
        dispenserText.setVisibility(View.GONE);
        howMuchText.setVisibility(View.GONE);
        pickerFrameContainer.setVisibility(View.GONE);
        thankYouContainer.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike the GONE views around it, hides the cost label but keeps its space in
        // the layout.
        dispenserCostText.setVisibility(View.INVISIBLE);
        payInCashText.setVisibility(View.GONE);
        // Only the button text changes; its listener stays, so the same click still sends the
        // requests.
        sendRequestButton.setText(getString(R.string.delivery_txt_confirm_delivery));
    }

    /**
     * First of two chained calls, with the mail flag set to 1; the delivery request is sent only
     * after this one answers "Success". Any other answer dismisses the dialog and says that
     * something went wrong, with no delivery request.
     */
    private void sendBottleCountRequest() {
        int shouldsendMail = 1;
        // getArguments returns null when the fragment was not built through newInstance, which
        // would make this line throw; getInt falls back to 0 if the key is absent.
        int bottleCount = getArguments().getInt("initial_bottle_count");
        // This dialog is dismissed at the top of the callback, before the answer is checked, and
        // sendDeliveryRequest opens a new one.
        AppUtils.showProgressDialog(getContext());
        requestManager.submitInitialBottleRequest(PreferenceStore.getString(getActivity(), "access_token"), shouldsendMail, bottleCount, new ApiManager.InitialBottleListener() {

            @Override
            public void onInitialBottleSubmitted(String response) {
                AppUtils.dismissProgressDialog();
                // Matching ignores case, so "SUCCESS" or "success" also proceed.
                if (response.equalsIgnoreCase("Success")) {
                    Log.d(TAG, " bottle crm request success");
                    sendDeliveryRequest();
                } else {
                    Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, this, this);
    }

    /**
     * Second step of the chain, reached only from a successful bottle request; it re-reads the
     * same argument, so both calls send the same count.
     */
    private void sendDeliveryRequest() {
        int bottleCount = getArguments().getInt("initial_bottle_count");
        AppUtils.showProgressDialog(getContext());
        requestManager.submitInitialDelivery(PreferenceStore.getString(getActivity(), "access_token"), bottleCount, new ApiManager.InitialDeliveryListener() {

            @Override
            public void onInitialDeliverySubmitted(String response) {
                // Each branch dismisses the dialog itself, so it closes on both outcomes.
                if (response.equalsIgnoreCase("Success")) {
                    AppUtils.dismissProgressDialog();
                    // The count, the saved date and the flag are all set before DeliveryFragment
                    // is created below.
                    DeliveryOrder.getInstance().setBottleCount(bottleCount);
                    saveFirstDeliveryDate();
                    DeliveryOrder.getInstance().setFirstDeliveryRequested(true);
                    Log.d(TAG, " bottle delivery request success");
                    DeliveryFragment yourDeliveryFragment = DeliveryFragment.newInstance();
                    // Plain REPLACE is used here, whereas SelectQuantityFragment uses
                    // ADD_TO_BACK_STACK_AND_REPLACE for its forward step.
                    interactionListener.showFragment(yourDeliveryFragment, yourDeliveryFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
                } else {
                    AppUtils.dismissProgressDialog();
                    Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, this, this);
    }

    private void saveFirstDeliveryDate() {
        // Calendar.getInstance gives the current time in the device's default time zone, so the
        // weekday test uses local time.
        Calendar calendar = Calendar.getInstance();
        // Requests made on Wednesday or Thursday are delivered three days later, otherwise two.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            // For example, a Wednesday request gives Saturday and a Thursday request gives Sunday,
            // while a Monday request gives Wednesday and a Friday request gives Sunday. add rolls
            // over month and year ends, so two days after the 30th of a 30-day month is the 2nd of
            // the next.
            calendar.add(Calendar.DATE, 3);
        } else {
            calendar.add(Calendar.DATE, 2);
        }
        String formattedString = DateHelper.formatDate(calendar, DateHelper.DateFormatStyle.FORMAT_1, false);
        // The formatted text is kept under "first_delivery_date" in preferences, where it outlives
        // this fragment.
        PreferenceStore.putString(getContext(), "first_delivery_date", formattedString);
        Log.d("day", " di"+formattedString);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
