/*
 * Collects the street address, with a required first line and an optional second, as the last step
 * of account creation. onActivityCreated shows the city and locality text held by the session,
 * binds both fields and routes taps on the container and the submit button to onClick. On a valid
 * submit, onClick writes the address to the inherited sessionManager and to the inherited database
 * as user properties. It then starts ProfileActivity in a new task and finishes the current
 * activity. Every lifecycle step relies on sessionManager, database and deliveryButtonController
 * being provided by BaseFragment.
 */
package com.zalnezo.albayan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.ProfileActivity;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

/**
 * Fragment to accept back/street address from customer
 */
public class AccountAddressFragment extends BaseFragment
        implements View.OnClickListener {

    // UI references, input fields
    private EditText addressLine1Field;
    /**
     * The optional second line: when its text is empty it skips validation and is stored as an
     * empty string.
     */
    private EditText addressLine2Field;


    public static AccountAddressFragment newInstance() {
        return new AccountAddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_delivery_address, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the delivery buttons each time the fragment becomes visible, as every step of this
        // flow does.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_create_account), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no inflated view there is nothing to bind, so the fragment pops itself off the back
        // stack instead.
        if (getView() != null) {
            View accountAddressContainer =
                    getView().findViewById(R.id.layout_account_delivery_address_container);
            // Taps on the background container reach onClick, where they only hide the keyboard.
            accountAddressContainer.setOnClickListener(this);

            // Fill in Address Locality
            TextView txtCityLocalityName =
                    (TextView) getView().findViewById(R.id.txt_account_selected_city_locality);
            txtCityLocalityName.setText(sessionManager.getSelectedCityLocality());

            addressLine1Field = (EditText) getView().findViewById(R.id.edt_account_address_line1);
            addressLine2Field = (EditText) getView().findViewById(R.id.edt_account_address_line2);

            // Resize the window so the keyboard does not cover the input fields
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            View btnSubmit = getView().findViewById(R.id.btn_account_address_submit);
            btnSubmit.setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hide keyboard on click outside input field
            case R.id.layout_account_delivery_address_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_account_address_submit:
                String addressLine1 = addressLine1Field.getText().toString();
                String addressLine2 = addressLine2Field.getText().toString();

                if (AppUtils.validateAddress(addressLine1Field) &&
                        (
                             (addressLine2.isEmpty()) || // for optional line 2
                             (AppUtils.validateAddress(addressLine2Field))
                        ))
                {
                    // Save back/street address of customer in session
                    sessionManager.setStreet1(addressLine1);
                    sessionManager.setStreet2(addressLine2.isEmpty() ? "" : addressLine2);
                    database.setUserProperty("street1", addressLine1);
                    database.setUserProperty("street2", addressLine2.isEmpty() ? "" : addressLine2);

                    // Account created: launch the profile screen in a fresh task
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);

                    // NEW_TASK together with CLEAR_TASK removes the existing task, so Back from
                    // the profile screen cannot return to the account-creation steps.
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(profileIntent);
                    // Also finishes the hosting activity, so that it is not left running behind
                    // the new task.
                    getActivity().finish();
                }
                break;
        }
    }
}
