/*
 * Lets the user choose a bottle count with add and remove buttons, and pick refill or new bottle
 * from two radio buttons kept mutually exclusive by hand. The shown count text is the working
 * value: each button parses it, changes it by one and writes it back, and a text watcher enables
 * or greys out the remove button from it. A default deposit is fetched when the fragment is
 * created and fills the new-bottle label once it arrives. Next passes the count text and the
 * new-bottle choice to DeliveryConfirmationFragment, and the delivery buttons are hidden while
 * this screen is started.
 */
package com.zalnezo.albayan.ui.delivery;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.DefaultPricing;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

public class SelectQuantityFragment extends ApiRequestBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageButton removeButton, addButton;
    private TextView bottleCountText;
    private RadioButton refillRadio, newBottleRadio;
    private Button nextButton;
    /**
     * Set only when Next is pressed, from the new-bottle radio's state at that moment.
     */
    private boolean isNewBottle;
    /**
     * Deposit shown in the new-bottle label. It starts at 15.0 and is overwritten, and the label
     * redrawn, when the fetched default arrives.
     */
    private Double depositAmount = 15.0;
    /**
     * Starts at 1 and fills the count label when views are bound; afterwards it follows the shown
     * count after each add or remove.
     */
    private int bottleCount = 1;

    public static SelectQuantityFragment newInstance() {
        return new SelectQuantityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_additional_delivary, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before the view exists, which is why its callback checks newBottleRadio
        // for null.
        loadDepositAmount();
    }

    private void loadDepositAmount() {
        requestManager.fetchDefaultBottlePrice(PreferenceStore.getString(getContext(), "access_token"), new ApiManager.DefaultBottlePriceListener() {
            @Override
            public void onDefaultBottlePriceFetched(DefaultPricing.DefaultPriceInfo response) {
                // A null response leaves the 15.0 default in place.
                if (response != null) {
                    AppUtils.dismissProgressDialog();
                    depositAmount = response.getDefaultDepositAmount();
                    // The views are usually bound by now, so the label shows the fetched deposit.
                    if (newBottleRadio != null) {
                        showNewBottleLabel(depositAmount);
                    }
                }

            }
        }, this, this);
    }

    /**
     * The label reads as the new-bottle string followed, in parentheses, by the formatted amount,
     * the currency and the deposit word.
     */
    private void showNewBottleLabel(Double defaultDepositAmount) {
        newBottleRadio.setText(String.format("%s (%s %s %s)", getString(R.string.delivery_txt_new_bottle), DeliveryScheduler.formatBalance(defaultDepositAmount), getString(R.string.txt_aed), getString(R.string.txt_deposite)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_select_quantity), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // PauseDeliveryDoneFragment turns these buttons back on in its own onStart.
        deliveryButtonController.showDeliveryButtons(false);
    }

    private void bindViews(View view) {
        addButton = (ImageButton) view.findViewById(R.id.image_add_bottle);
        removeButton = (ImageButton) view.findViewById(R.id.image_remove_bottle);
        bottleCountText = (TextView) view.findViewById(R.id.txt_additonal_bottle_count);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        refillRadio = (RadioButton) view.findViewById(R.id.radiobtn_refill_bottle);
        newBottleRadio = (RadioButton) view.findViewById(R.id.radiobtn_new_bottle);
        removeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refillRadio.setOnCheckedChangeListener(this);
        newBottleRadio.setOnCheckedChangeListener(this);
        // The label uses whatever depositAmount holds at the moment the views are bound; a later
        // fetched deposit redraws it.
        showNewBottleLabel(depositAmount);
        // The watcher is attached before the first setText, so that first text already runs it and
        // the remove button starts disabled at a count of 1.
        bottleCountText.addTextChangedListener(bottleCountWatcher);
        bottleCountText.setText(DeliveryScheduler.formatInt(bottleCount));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_remove_bottle:
                // At one bottle nothing is subtracted and the button is only disabled, so the
                // count never drops below 1.
                if (bottleCountText.getText().equals("1")) {
                    removeButton.setEnabled(false);
                } else {
                    // The new value comes from the shown text, not the field: "3" becomes 2 and is
                    // written back, which runs the watcher again. Integer.parseInt throws
                    // NumberFormatException if the text is not plain digits.
                    bottleCount = Integer.parseInt(bottleCountText.getText().toString()) - 1;
                    bottleCountText.setText(DeliveryScheduler.formatInt(bottleCount));
                }
                break;

            case R.id.image_add_bottle:
                // For example "1" becomes 2; the watcher also re-enables remove when this text is
                // set.
                bottleCount = Integer.parseInt(bottleCountText.getText().toString()) + 1;
                bottleCountText.setText(DeliveryScheduler.formatInt(bottleCount));
                if (bottleCount > 1) {
                    removeButton.setEnabled(true);
                }
                break;

            case R.id.btn_next:
                isNewBottle = newBottleRadio.isChecked();
                // The count is passed as its displayed text, not as the int field.
                DeliveryConfirmationFragment deliveryConfirmationFragment = DeliveryConfirmationFragment.newInstance(bottleCountText.getText().toString(), isNewBottle);
                interactionListener.showFragment(deliveryConfirmationFragment, deliveryConfirmationFragment.getClass().getName(), 0,
                        0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                break;


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch sets both radios explicitly. CompoundButton.setChecked only notifies
        // listeners when the state actually changes, so the nested calls settle: checking new
        // bottle unchecks refill, and refill's callback then sets refill false and new bottle
        // true, which are both already in place.
        switch (compoundButton.getId()) {
            case R.id.radiobtn_refill_bottle:
                if (isChecked) {
                    refillRadio.setChecked(true);
                    newBottleRadio.setChecked(false);
                } else {
                    refillRadio.setChecked(false);
                    newBottleRadio.setChecked(true);
                }
                break;

            case R.id.radiobtn_new_bottle:
                if (isChecked) {
                    refillRadio.setChecked(false);
                    newBottleRadio.setChecked(true);
                } else {
                    refillRadio.setChecked(true);
                    newBottleRadio.setChecked(false);
                }
                break;
        }
    }

    private TextWatcher bottleCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Integer.valueOf throws NumberFormatException if the text is ever empty or not plain
        // digits, so every text set on the count label must be a number.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The remove button is only usable while more than one bottle is selected.
            if (Integer.valueOf(s.toString()) > 1) {
                removeButton.setEnabled(true);
                removeButton.setAlpha(1.0f);
            } else {
                removeButton.setEnabled(false);
                // Half alpha gives the disabled button its greyed look; 1.0 restores full opacity.
                removeButton.setAlpha(0.5f);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

}
