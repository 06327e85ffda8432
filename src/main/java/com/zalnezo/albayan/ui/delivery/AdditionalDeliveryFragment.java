/*
 * Shows whether an additional delivery is coming up and lets the user order one, either directly
 * or after a confirmation when one is already booked. When the view is created, bindViews first
 * fills the labels from the hasAdditionalDelivery flag and the day and date strings kept in
 * PreferenceStore. Then fetchAdditionalDeliveries asks the server for the additional deliveries. A
 * non-null reply goes through DeliveryScheduler.saveAdditionalDates, which stores the next date on
 * the shared DeliveryOrder instance, and updateDeliveryUi reads it back and rewrites the same
 * views. The place-order button's label doubles as the state that onClick reads.
 */
package com.zalnezo.albayan.ui.delivery;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.AdditionalDeliveryListener;
import com.zalnezo.albayan.api.model.LastUpdateResponse.LastUpdateItem;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import java.util.Calendar;
import java.util.List;

/**
 * Fragment showing the status of the additional delivery, with an option to place an additional delivery order
 */
public class AdditionalDeliveryFragment extends ApiRequestBaseFragment implements View.OnClickListener, ErrorHandler {
    private static final String logTag = AdditionalDeliveryFragment.class.getName();

    private Button placeOrderButton;
    private VAGRoundedStdThinTextView deliveryMsgView;
    private VAGRoundedStdThinTextView deliveryDayView;
    private VAGRoundedStdThinTextView noDeliveryDateView;
    private VAGRoundedStdThinTextView confirmView;
    /**
     * Starts false and is read by bindViews to pick the first labels shown; markDeliveryPlaced
     * sets it before the view exists, and updateDeliveryUi sets it after each server reply.
     */
    private boolean hasAdditionalDelivery = false;

    public static AdditionalDeliveryFragment newInstance() {
        return new AdditionalDeliveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so the delivery buttons come back after
        // DeliveryConfirmationFragment.onStart has hidden them by passing false.
        deliveryButtonController.showDeliveryButtons(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showHomeToolbarTitle("");
        ((BaseActivity) getActivity()).setHomeLogo(R.drawable.logo_navigationbar);
    }

    private void fetchAdditionalDeliveries() {
        // The progress dialog is dismissed in the callback after any reply, including a null one,
        // and in onServerError for code 4012; the fragment itself is passed twice after the
        // listener, and it implements the ErrorHandler whose onServerError is overridden below.
        AppUtils.showProgressDialog(getContext());

        requestManager.fetchAdditionalDeliveries(PreferenceStore.getString(getActivity(), "access_token"),
                new AdditionalDeliveryListener() {
                    @Override
                    public void onAdditionalDeliveriesLoaded(List<LastUpdateItem> response) {
                        // A null list leaves the screen as bindViews set it, and the progress
                        // dialog is still dismissed.
                        if (response != null) {
                            applyResponse(response);
                            AppLogger.debug(logTag, " delivery response" + response);
                        }
                        AppUtils.dismissProgressDialog();
                    }
                }, this, this
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_additional_delivery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "on View created of Additional delivery Fragment");
        deliveryButtonController.showDeliveryButtons(true);
        deliveryButtonController.showYourDeliveryButton(true);
        deliveryButtonController.showWalletButton(true);
        bindViews(view);
        // Runs after bindViews, so the views that updateDeliveryUi writes to are already bound
        // when the reply arrives.
        fetchAdditionalDeliveries();
    }

    private void bindViews(View view) {
        placeOrderButton = (Button) view.findViewById(R.id.btn_place_additional_order);
        deliveryMsgView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_additional_delivery_msg);
        deliveryDayView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_additional_delivery_day);
        noDeliveryDateView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_no_additional_delivery_date);
        confirmView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_your_additional_delivery_confirm);

        placeOrderButton.setOnClickListener(this);
        // True when markDeliveryPlaced ran before the view was created, as
        // DeliveryConfirmationFragment does after a successful order, or when an earlier reply set
        // it and the view is rebuilt; the day and date then come from the strings saved in
        // PreferenceStore under these keys.
        if (hasAdditionalDelivery) {
            confirmView.setVisibility(View.VISIBLE);
            deliveryMsgView.setText(getString(R.string.delivery_txt_additional_delivery_done));
            noDeliveryDateView.setText(PreferenceStore.getString(getContext(), "additional_delivery_date"));
            deliveryDayView.setText(PreferenceStore.getString(getContext(), "additional_delivery_day"));
            placeOrderButton.setText(getString(R.string.delivery_txt_place_another_delivery));
        } else {
            deliveryMsgView.setText(getString(R.string.delivery_txt_no_additional_delivery_msg));
            deliveryDayView.setVisibility(View.INVISIBLE);
            noDeliveryDateView.setVisibility(View.INVISIBLE);
            confirmView.setVisibility(View.INVISIBLE);
            placeOrderButton.setText(getString(R.string.delivery_txt_place_additional_delivery));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_place_additional_order:
                // The label is the only state read here: the place-another text, set whenever a
                // delivery is known, goes through the confirmation dialog, and any other label
                // opens the quantity screen directly.
                if(placeOrderButton.getText().toString().equals(getString(R.string.delivery_txt_place_another_delivery))) {
                    showConfirmDialog();
                }else {
                    openSelectQuantity();
                }
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.delivery_txt_additional_delivery_already_placed);
        alert.setMessage(R.string.delivery_already_placed_additional_delivery);
        // Yes opens the same quantity screen as the direct path; No only closes the dialog.
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openSelectQuantity();
            }
        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AppUtils.setAlertTitleColor(alertDialog);
    }

    private void openSelectQuantity() {
        SelectQuantityFragment selectQuantityFragment = SelectQuantityFragment.newInstance();
        interactionListener.showFragment(selectQuantityFragment, selectQuantityFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onServerError(int serverErrorCode){
        // Codes 4012 and 4010 are handled here instead of by the base class: 4012 only dismisses
        // the progress dialog and leaves the labels as bindViews set them, and 4010 shows the
        // token-expired dialog; every other code goes to super.
        if (serverErrorCode == 4012) {
            AppUtils.dismissProgressDialog();
        }
        else if (serverErrorCode == 4010) {
            AppUtils.showTokenExpiredDialog(getActivity());
        }
        else{
            super.onServerError(serverErrorCode);
        }
    }

    private void applyResponse(List<LastUpdateItem> response) {

        DeliveryScheduler.saveAdditionalDates(response);

        updateDeliveryUi();

    }

    private void updateDeliveryUi() {
        DeliveryOrder manager = DeliveryOrder.getInstance();
        Calendar date = manager.getNextDeliveryDate();

        // && binds tighter than ||, so this reads null, or before now and not today; a date from
        // earlier today still counts as upcoming, while one from yesterday does not.
        if(date == null || date.before(Calendar.getInstance()) && !DateHelper.isToday(date)) {
            hasAdditionalDelivery = false;
        } else {
            hasAdditionalDelivery = true;
        }

        if (hasAdditionalDelivery) {
            String dateString = DateHelper.formatDefault(date);
            String dayString = DateHelper.getDayName(date);

            AppLogger.info(logTag, "dayString = " + dayString);

            // Visibility is set again here because bindViews or an earlier reply may have hidden
            // these views.
            confirmView.setVisibility(View.VISIBLE);
            deliveryDayView.setVisibility(View.VISIBLE);
            noDeliveryDateView.setVisibility(View.VISIBLE);

            deliveryMsgView.setText(getString(R.string.delivery_txt_additional_delivery_done));
            noDeliveryDateView.setText(dateString);
            deliveryDayView.setText(dayString);

            placeOrderButton.setText(getString(R.string.delivery_txt_place_another_delivery));

        } else {
            // This view is GONE here but INVISIBLE in bindViews, so after a reply with no upcoming
            // date the confirmation line no longer takes up space in the layout.
            confirmView.setVisibility(View.GONE);
            deliveryMsgView.setText(getString(R.string.delivery_txt_no_additional_delivery_msg));
            deliveryDayView.setVisibility(View.INVISIBLE);
            noDeliveryDateView.setVisibility(View.INVISIBLE);

            placeOrderButton.setText(getString(R.string.delivery_txt_place_additional_delivery));
        }
    }

    /**
     * Must be called before the fragment's view is created, because bindViews reads the flag only
     * then; a later server reply in updateDeliveryUi overwrites it.
     */
    public void markDeliveryPlaced() {
        hasAdditionalDelivery = true;
    }

}
