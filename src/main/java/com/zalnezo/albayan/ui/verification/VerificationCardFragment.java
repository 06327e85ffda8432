/*
 * Takes the number of an existing water card and links it to the account. Submit checks the field,
 * trims and upper-cases the number, then chains two requests: validateCardLink, and on its success
 * storing the card number in the session and the database and then sendOtpForAccessToken with its
 * verify flag true. The progress dialog shown in linkCard stays up across both requests. Once the
 * code is sent, the code screen opens in PROCEED_TO_VERIFY_ACCOUNT mode, whose resend uses the
 * same send call.
 */
package com.zalnezo.albayan.ui.verification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.otp.OtpConfirmationFragment;

/**
 * Fragment to accept the number of the customer's existing water card. The card is linked to the
 * account, then a code is sent by SMS to the card's mobile number to verify the account.
 */
public class VerificationCardFragment extends ApiRequestBaseFragment implements View.OnClickListener {

    // UI references, input fields
    private EditText cardNumberField;

    /**
     * Read again in every onResume, so the toolbar follows the value from the arguments each time
     * the screen is shown.
     */
    private boolean showBack;

    /**
     * showBack says whether the toolbar shows a back button. It is passed in the arguments bundle
     * under "showBack", so it is still there when the fragment is recreated.
     */
    public static VerificationCardFragment newInstance(Boolean showBack) {
        final VerificationCardFragment verificationCardFragment = new VerificationCardFragment();

        final Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        verificationCardFragment.setArguments(args);
        return verificationCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean gives false when the key is missing, so without the argument no back
            // button is shown.
            showBack = getArguments().getBoolean("showBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_card, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_verification), showBack);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is null only if onCreateView gave no view; the listeners are then not wired and
        // the top back stack entry is popped instead.
        if (getView() != null) {
            getView().findViewById(R.id.layout_verification_card_container).setOnClickListener(this);
            cardNumberField = (EditText) getView().findViewById(R.id.edt_verification_card_no);
            getView().findViewById(R.id.btn_verification_card_submit).setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hide keyboard on click outside input field
            case R.id.layout_verification_card_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_verification_card_submit:
                if (AppUtils.validateNotEmpty(cardNumberField, getString(R.string.verification_card_empty_error))) {
                    // The number is trimmed and upper-cased before linking, e.g. " ab123 " is sent
                    // as "AB123", the same case signUpPendingUser uses when it stores a card
                    // number.
                    linkCard(cardNumberField.getText().toString().trim().toUpperCase());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Links the card to the account. The card number is kept, then the code is sent to the card's
     * mobile number and the code screen opens.
     */
    private void linkCard(final String cardNumber) {
        // The dialog is dismissed once the code is sent, or by the error handling.
        AppUtils.showProgressDialog(getActivity());
        requestManager.validateCardLink(sessionManager.getAccessToken(), cardNumber,
                new ApiManager.ExistingUserUpdateListener() {
                    @Override
                    public void onExistingUserUpdated() {
                        // The card number is stored only after the server accepts the link and
                        // before the code is sent, so it stays stored even when sending the code
                        // fails.
                        sessionManager.setIrtawiCardNumber(cardNumber);
                        database.setUserProperty("irtawiCard", cardNumber);
                        sendOtp();
                    }
                }, this, this);
    }

    private void sendOtp() {
        // The second argument false and the third true are the same values the code screen passes
        // on resend in verify-account mode.
        requestManager.sendOtpForAccessToken(sessionManager.getAccessToken(), false, true,
                new ApiManager.OtpSendListener() {
                    @Override
                    public void onOtpSent() {
                        AppUtils.dismissProgressDialog();
                        // Added to the back stack, so Back from the code screen returns to the card
                        // number.
                        OtpConfirmationFragment otpConfirmationFragment =
                                OtpConfirmationFragment.newInstance("PROCEED_TO_VERIFY_ACCOUNT");
                        interactionListener.showFragment(otpConfirmationFragment,
                                otpConfirmationFragment.getClass().getName(), 0, 0,
                                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                    }
                }, this, this);
    }
}
