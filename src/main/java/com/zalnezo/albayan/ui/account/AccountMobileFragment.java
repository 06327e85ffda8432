/*
 * Collects the mobile number and requests an OTP for it. On submit, a session that holds a
 * non-Arabic first name sends that name for translation first, and the returned name is stored as
 * the translated name before createAccount runs. Otherwise createAccount runs at once with the
 * translated name already in the session. createAccount shows a progress dialog and sends the OTP
 * request with the number converted to English numerals. When the OTP is sent, it stores the
 * number and replaces this fragment with OtpConfirmationFragment. Both requests pass this fragment
 * as their last two arguments to the inherited requestManager.
 */
package com.zalnezo.albayan.ui.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.AddressPairs;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.otp.OtpConfirmationFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fragment to accept the Mobile Number from customer
 */
public class AccountMobileFragment extends ApiRequestBaseFragment
        implements View.OnClickListener {

    // UI references, input fields
    private EditText mobileField;


    public static AccountMobileFragment newInstance() {
        return new AccountMobileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_mobile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_create_account), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            LinearLayout accountMobileContainer =
                    (LinearLayout) getView().findViewById(R.id.layout_account_mobile_container);
            accountMobileContainer.setOnClickListener(this);

            TextView txtName =
                    (TextView) getView().findViewById(R.id.txt_account_user_name);
            // The label is the prefix, a space and a name. An empty first name means the name step
            // stored an Arabic name, so the translated name is shown instead; with first name ""
            // and translated name "X", the label reads "<prefix> X".
            txtName.setText(String.format("%s %s",
                    getActivity().getString(R.string.account_mobile_name_prefix),
                    (sessionManager.getFirstName().equals("")) ?
                            sessionManager.getTranslatedName() :
                            sessionManager.getFirstName()));

            mobileField = (EditText) getView().findViewById(R.id.edt_account_mobile_no);

            // Restricts the field to the numeric keyboard and input class.
            mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);

            Button btnSubmit = (Button) getView().findViewById(R.id.btn_account_mobile_submit);
            btnSubmit.setOnClickListener(this);

        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hide keyboard on click outside input field
            case R.id.layout_account_mobile_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_account_mobile_submit:
                // The raw text is kept for the request and storage, and is converted only when it
                // is sent or saved.
                final String mobile = mobileField.getText().toString();
                if (AppUtils.validateMobileNumber(mobileField)) {
                    // A non-empty first name means the name step received non-Arabic text, so it
                    // must be translated before sendOtp, which always sends the translated name.
                    if (!sessionManager.getFirstName().equals("")) {
                        translateNameAndCreateAccount(mobile);
                    } else {
                        // Create a Customer account and send OTP
                        createAccount(mobile);
                    }
                }
                break;
        }
    }


    /**
     * URL-encodes the English first name and requests its translation. On success, the returned
     * name is stored as the Arabic first name, and only then is the account created.
     */
    private void translateNameAndCreateAccount(final String mobile) {
        try {
            // URL-encodes the name so it can travel in a request, for example a space between two
            // words becomes "+".
            final String tempName = URLEncoder.encode(sessionManager.getFirstName(), "UTF-8");
            // createAccount is reached only from onTranslated, so no OTP is requested unless a
            // translation response arrives. The response's name overwrites the translated name in
            // the session.
            requestManager.translate(tempName,
                "", "",
                new ApiManager.TranslationListener() {
                    @Override
                    public void onTranslated(AddressPairs.AddressDetails response) {
                        sessionManager.setTranslatedName(response.getName());
                        createAccount(mobile);
                    }
                },
                this, this);

        } catch (UnsupportedEncodingException e) {
            // It should not happen
            throw new RuntimeException("Broken VM does not support UTF-8");
        }
    }

    /**
     * Requests an OTP for the mobile number. The access token, Arabic first name and last name
     * are sent from the session, and the last name is always empty after the name step.
     */
    private void createAccount(final String mobile) {
        AppUtils.showProgressDialog(getActivity());
        // Sends the session access token, the number in English numerals, the translated name and
        // the last name, which AccountNameFragment always resets to empty.
        requestManager.sendOtp(
                sessionManager.getAccessToken(),
                AppUtils.toEnglishNumerals(mobile),
                sessionManager.getTranslatedName(),
                sessionManager.getLastName(),
                false, false,
                new ApiManager.OtpSendListener() {
                    @Override
                    public void onOtpSent() {
                        // Dismiss API call progress dialog
                        // Launch OTP Verification Fragment
                        AppUtils.dismissProgressDialog();
                        // The number is saved only after the OTP was sent. It uses the same
                        // English-numeral conversion as the request, so the stored number and the
                        // sent number match.
                        sessionManager.setMobileNumber(AppUtils.toEnglishNumerals(mobile));
                        database.setUserProperty("mobileNumber", AppUtils.toEnglishNumerals(mobile));

                        // Tells the OTP screen which flow it is confirming through the
                        // PROCEED_TO_CREATE_ACCOUNT string.
                        OtpConfirmationFragment otpConfirmationFragment =
                                OtpConfirmationFragment.newInstance("PROCEED_TO_CREATE_ACCOUNT");

                        // Replaces this fragment and adds the change to the back stack, so Back
                        // returns to the number entry.
                        interactionListener.showFragment(otpConfirmationFragment,
                                otpConfirmationFragment.getClass().getName(),
                                0, 0,
                                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                    }
                }, this, this);
    }
}
