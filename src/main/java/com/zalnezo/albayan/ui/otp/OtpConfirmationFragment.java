/*
 * Takes the SMS code, sends it to the server and moves the user on according to the mode read from
 * the arguments. Submit first checks that the field is not empty, shows a progress dialog and
 * converts the numerals. Profile mode then goes through updateMobile, and possibly
 * signUpPendingUser; the other two modes go through validateOtp, and possibly openVerifiedProfile.
 * Each success callback dismisses the dialog before navigating. Resend picks one of two server
 * calls by the same mode, so mode must be set in onCreate before any click arrives.
 */
package com.zalnezo.albayan.ui.otp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.c.UserProfile;
import com.zalnezo.albayan.ui.ProfileActivity;
import com.zalnezo.albayan.ui.account.CitySelectorFragment;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

/**
 * Fragment to accept the code sent by SMS to the customer's mobile number. The mode says what the
 * code confirms and where the flow goes next:
 * PROCEED_TO_CREATE_ACCOUNT confirms a new account's mobile number, then the city is chosen;
 * PROCEED_TO_VERIFY_ACCOUNT confirms the mobile number of a linked water card, then the profile
 * opens; PROCEED_TO_PROFILE confirms a changed mobile number of the profile, then the profile
 * shows again.
 */
public class OtpConfirmationFragment extends ApiRequestBaseFragment implements View.OnClickListener {

    // UI references, input fields
    private EditText otpField;

    /**
     * Set only from the arguments in onCreate and compared with equals in onClick, validateOtp and
     * resendOtp; it holds one of the three mode strings named in the class comment.
     */
    private String mode;

    /**
     * The mode is passed in the arguments bundle under "mode", so it is still there when the
     * fragment is recreated.
     */
    public static OtpConfirmationFragment newInstance(String mode) {
        final OtpConfirmationFragment otpConfirmationFragment = new OtpConfirmationFragment();

        final Bundle args = new Bundle();
        args.putString("mode", mode);
        otpConfirmationFragment.setArguments(args);
        return otpConfirmationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment was built without newInstance; mode then
        // stays null.
        if (getArguments() != null) {
            mode = getArguments().getString("mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_confirmation, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host's delivery buttons stay hidden while this screen is started, as on the other
        // screens of the flow.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_otp_confirmation), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is null only if onCreateView gave no view; the listeners are then not wired and
        // the top back stack entry is popped instead.
        if (getView() != null) {
            getView().findViewById(R.id.layout_otp_confirmation_container).setOnClickListener(this);

            // Kept in a field because onClick reads the code from it on submit.
            otpField = (EditText) getView().findViewById(R.id.edt_otp_confirmation_code);
            // Limits the keyboard to numeric input.
            otpField.setInputType(InputType.TYPE_CLASS_NUMBER);

            getView().findViewById(R.id.btn_otp_confirmation_submit).setOnClickListener(this);
            getView().findViewById(R.id.btn_otp_confirmation_resend).setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hide keyboard on click outside input field
            case R.id.layout_otp_confirmation_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_otp_confirmation_submit:
                // No request is made unless validateNotEmpty returns true, so an empty field never
                // shows the progress dialog.
                if (AppUtils.validateNotEmpty(otpField, getString(R.string.otp_empty_error))) {
                    AppUtils.showProgressDialog(getActivity());
                    // The trimmed text goes through toEnglishNumerals, the same conversion applied
                    // to the edited mobile number in updateMobile and resendOtp, so both values
                    // reach the server in one form.
                    String otp = AppUtils.toEnglishNumerals(otpField.getText().toString().trim());
                    // Only profile mode sends the code through updateMobile together with the new
                    // number; create-account and verify-account both use validateOtp.
                    if (mode.equals("PROCEED_TO_PROFILE")) {
                        updateMobile(otp);
                    } else {
                        validateOtp(otp);
                    }
                }
                break;
            case R.id.btn_otp_confirmation_resend:
                resendOtp();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the code against the mobile number of the account, then goes on with the mode's next
     * step.
     */
    private void validateOtp(String otp) {
        // An empty stored mobile number is sent as null rather than as an empty string; any other
        // stored number is passed unchanged.
        String mobile = sessionManager.getMobileNumber().equals("") ? null : sessionManager.getMobileNumber();
        requestManager.validateOtp(sessionManager.getAccessToken(), otp, mobile, false,
                new ApiManager.OtpValidateListener() {
                    @Override
                    public void onOtpValidated() {
                        // Only the create-account branch dismisses the dialog here; in the other
                        // branch it stays shown through the profile fetch in openVerifiedProfile,
                        // which dismisses it on success.
                        if (mode.equals("PROCEED_TO_CREATE_ACCOUNT")) {
                            AppUtils.dismissProgressDialog();
                            // The number is confirmed; the back stack is cleared so Back cannot
                            // return to the mobile number or this code.
                            CitySelectorFragment citySelectorFragment = CitySelectorFragment.newInstance();
                            interactionListener.showFragment(citySelectorFragment,
                                    citySelectorFragment.getClass().getName(), 0, 0,
                                    BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
                        } else {
                            // Reached in verify-account mode, because profile mode never calls
                            // validateOtp and create-account is handled above.
                            openVerifiedProfile();
                        }
                    }
                }, this, this);
    }

    /**
     * The linked card's profile is fetched, then shown as a profile whose card already exists.
     */
    private void openVerifiedProfile() {
        // The account is looked up by the session's email; the listener receives no data, so this
        // step only decides when ProfileActivity starts.
        requestManager.fetchUserDetailByEmailId(sessionManager.getEmail(),
                new ApiManager.UserDetailForExistingListener() {
                    @Override
                    public void onUserDetailForExistingFetched() {
                        AppUtils.dismissProgressDialog();
                        // Written before ProfileActivity starts; signUpPendingUser writes the same
                        // value after a card request succeeds.
                        PreferenceStore.putString(getActivity(), "PROFILE_MODE", "PROFILE_FIRST_TIME_GENERATED");

                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the current task, so
                        // ProfileActivity becomes its only activity and Back cannot return to
                        // these sign-up screens; finish also ends the host activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, this, this);
    }

    /**
     * Replaces the profile's mobile number with the edited one that the code was sent to. A card
     * request that waited for this number is sent then.
     */
    private void updateMobile(String otp) {
        // The code was sent to the edited number, so that number, not the one stored in the
        // session, is converted and sent with the code.
        final String mobile = AppUtils.toEnglishNumerals(sessionManager.getEditedMobile());
        requestManager.updateMobile(sessionManager.getAccessToken(), mobile, otp,
                new ApiManager.UpdateMobileListener() {
                    @Override
                    public void onMobileUpdated() {
                        // The session and the database take the new number only after the server
                        // accepts the code, so a rejected code leaves the old number in both.
                        sessionManager.setMobileNumber(mobile);
                        database.setUserProperty("mobileNumber", mobile);
                        // signUpPending is a static field of SessionManager; when it is set, the
                        // progress dialog stays shown until the card request in signUpPendingUser
                        // succeeds.
                        if (SessionManager.signUpPending) {
                            signUpPendingUser();
                        } else {
                            AppUtils.dismissProgressDialog();
                            goBack();
                        }
                    }
                }, this, this);
    }

    /**
     * Sends the profile kept by the profile screen for its card request. The profile screen then
     * shows the new card number.
     */
    private void signUpPendingUser() {
        // The pending profile is read once, so the same object that is sent is later written to
        // the session and the database in the callback.
        final UserProfile pendingUser = sessionManager.getPendingUser();
        requestManager.signUp(pendingUser, sessionManager.getEmail(), new ApiManager.SignUpListener() {
            @Override
            public void onSignedUp(String irtawiCardNo) {
                AppUtils.dismissProgressDialog();
                // The flag is cleared only on success, so after a failed card request it stays set
                // and the next successful number update sends the request again.
                SessionManager.signUpPending = false;
                // The returned card number is upper-cased before it is stored in the session and
                // the database, e.g. "ab12" is kept as "AB12".
                sessionManager.setIrtawiCardNumber(irtawiCardNo.toUpperCase());
                database.setUserProperty("irtawiCard", irtawiCardNo.toUpperCase());
                sessionManager.setFirstName(pendingUser.getName());
                database.updateUserFromInfo(pendingUser);
                PreferenceStore.putString(getActivity(), "PROFILE_MODE", "PROFILE_FIRST_TIME_GENERATED");
                // Both preference values are written before goBack, so the screen shown next can
                // already read them.
                PreferenceStore.putString(getActivity(), "LOGGED_IN_MODE", "LOGGED_IN");
                goBack();
            }
        }, this, this);
    }

    /**
     * Sends the code again: to the edited number for the profile, otherwise to the account's
     * number.
     */
    private void resendOtp() {
        // Resend follows the same split as submit: profile mode asks for a new code to the edited
        // number, the other modes ask for one through sendOtpForAccessToken with its third
        // argument true only in verify-account mode, matching the first send in
        // VerificationCardFragment.
        if (mode.equals("PROCEED_TO_PROFILE")) {
            requestManager.validateEditOtp(sessionManager.getAccessToken(),
                    AppUtils.toEnglishNumerals(sessionManager.getEditedMobile()),
                    new ApiManager.EditOtpListener() {
                        @Override
                        public void onEditOtpValidated() {
                            showResendMessage();
                        }
                    }, this, this);
        } else {
            requestManager.sendOtpForAccessToken(sessionManager.getAccessToken(), false,
                    mode.equals("PROCEED_TO_VERIFY_ACCOUNT"),
                    new ApiManager.OtpSendListener() {
                        @Override
                        public void onOtpSent() {
                            showResendMessage();
                        }
                    }, this, this);
        }
    }

    /**
     * The success notice reuses the error dialog helper with an OK button.
     */
    private void showResendMessage() {
        AppUtils.showErrorDialog(getString(R.string.otp_confirmation_resend_message), getString(R.string.ok), true, getActivity());
    }
}
