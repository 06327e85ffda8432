/*
 * Shows either sign-in or sign-up choices, chosen by the "USER_TYPE" argument that newInstance
 * stores and onCreate reads back. onActivityCreated finds the views and sets the texts for
 * "existingUser" or "newUser". For an existing user, a stored login mode can switch the screen to
 * a welcome-back prompt with the saved first name. The showWelcomeMessage flag is shared by the
 * setup code, the welcome-back click handler and onClick, and it decides which email fragment the
 * email button opens. Terms and privacy taps open a WebFragment, and other clicks go to the host
 * activity through OnSignInListener, which onAttach requires.
 */
package com.zalnezo.albayan.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.web.WebFragment;
import com.zalnezo.albayan.ui.signin.ExistingUserSignInFragment;
import com.zalnezo.albayan.ui.signin.SignInEmailFragment;
import com.zalnezo.albayan.ui.signup.SignUpEmailFragment;

public class LoginOptionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so onClick checks it for null
     * before forwarding.
     */
    private OnSignInListener listener;
    private String userType;
    /**
     * True while the generic welcome text is showing. False once the stored mode is
     * "NOT_LOGGED_IN_EXISTING", which makes the email button open ExistingUserSignInFragment
     * instead of SignInEmailFragment.
     */
    private boolean showWelcomeMessage = true;

    /**
     * Must be implemented by the host activity. It receives the id of any clicked view that
     * onClick does not handle itself; here that is the Facebook and Google buttons.
     */
    public interface OnSignInListener {

        public void onOptionSelected(int optionId);
    }

    /**
     * The only values compared later are "existingUser" and "newUser". Any other value keeps the
     * layout's default texts and sets no toolbar title.
     */
    public static LoginOptionsFragment newInstance(String userType) {
        LoginOptionsFragment fragment = new LoginOptionsFragment();
        Bundle args = new Bundle();
        args.putString("USER_TYPE", userType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen always hides the delivery buttons.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userType stays null.
        if (getArguments() != null) {
            userType = getArguments().getString("USER_TYPE");
        } else {
            userType = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_options, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            final TextView mButtonFacebook = (TextView) getView().findViewById(R.id.btn_existing_user_facebook);
            final TextView mButtonGoogle = (TextView) getView().findViewById(R.id.btn_existing_user_google);
            final TextView mButtonEmail = (TextView) getView().findViewById(R.id.btn_existing_user_email);

            final TextView mTxtWelcomeMessage = (TextView) getView().findViewById(R.id.txt_existing_user_sign_in_message);
            final TextView mTxtWelcomeBackMessage = (TextView) getView().findViewById(R.id.txt_sign_in_welcome_back_message);
            final TextView mTxtWelcomeBackEmail = (TextView) getView().findViewById(R.id.btn_existing_user_email_back);


            TextView signUpAgreementLabel = (TextView) getView().findViewById(R.id.txt_sign_up_agreement);
            TextView termsAndConditionsLabel = (TextView) getView().findViewById(R.id.txt_terms_and_conditions);
            TextView privacyPolicyLabel = (TextView) getView().findViewById(R.id.txt_privacy_policy);
            LinearLayout termsAndConditionsLayout = (LinearLayout) getView().findViewById(R.id.sign_up_agreement_layout);

            // The welcome-back views start hidden. Only the existing-user path with the stored
            // "NOT_LOGGED_IN_EXISTING" mode shows them.
            mTxtWelcomeBackEmail.setVisibility(View.GONE);
            mTxtWelcomeBackMessage.setVisibility(View.GONE);

            mButtonFacebook.setOnClickListener(this);
            mButtonGoogle.setOnClickListener(this);
            mButtonEmail.setOnClickListener(this);
            termsAndConditionsLabel.setOnClickListener(this);
            privacyPolicyLabel.setOnClickListener(this);

            // Tapping the welcome-back email row switches back to the generic welcome. After that,
            // the email button opens SignInEmailFragment rather than ExistingUserSignInFragment.
            mTxtWelcomeBackEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTxtWelcomeBackEmail.setVisibility(View.GONE);
                    mTxtWelcomeBackMessage.setVisibility(View.GONE);
                    mTxtWelcomeMessage.setVisibility(View.VISIBLE);
                    showWelcomeMessage = true;
                }
            });

            // This has the same id as mTxtWelcomeMessage, so both names refer to one view.
            TextView signInMessage = (TextView) getView().findViewById(R.id.txt_existing_user_sign_in_message);

            if (userType.equals("existingUser")) {
                signInMessage.setText(getActivity().getResources().getString(R.string.existing_user_sign_in_message));
                mButtonFacebook.setText(Html.fromHtml(getActivity().getResources().getString(R.string.existing_user_sign_in_facebook_message)));
                mButtonGoogle.setText(Html.fromHtml(getActivity().getResources().getString(R.string.existing_user_sign_in_google_message)));

                // Trace: mode "NOT_LOGGED_IN_EXISTING" shows the welcome-back views, with the
                // stored first name formatted into the welcome_back string, and sets the flag
                // false. A null mode shows the generic welcome. Any other non-null mode leaves the
                // views as set above.
                String mode = PreferenceStore.getString(getActivity(), "LOGGED_IN_MODE");
                if (mode != null) {
                    if (mode.equals("NOT_LOGGED_IN_EXISTING")) {
                        showWelcomeMessage = false;
                        mTxtWelcomeBackEmail.setVisibility(View.VISIBLE);
                        mTxtWelcomeBackMessage.setVisibility(View.VISIBLE);
                        String firstName = PreferenceStore.getString(getActivity(), "NOT_LOGGED_IN_EXISTING_NAME");
                        mTxtWelcomeBackMessage.setText(String.format(getActivity().getResources().getString(R.string.welcome_back), firstName));
                        mTxtWelcomeMessage.setVisibility(View.GONE);
                    }
                } else {
                    showWelcomeMessage = true;
                    mTxtWelcomeBackEmail.setVisibility(View.GONE);
                    mTxtWelcomeBackMessage.setVisibility(View.GONE);
                    mTxtWelcomeMessage.setVisibility(View.VISIBLE);
                }
                // Existing users never see the sign-up agreement or the terms and privacy links.
                signUpAgreementLabel.setVisibility(View.GONE);
                termsAndConditionsLayout.setVisibility(View.GONE);

            } else if (userType.equals("newUser")) {
                // Html.fromHtml renders the markup held in these string resources as styled text.
                termsAndConditionsLabel.setText(Html.fromHtml(getActivity().getResources().getString(R.string.sign_up_terms_and_conditions)));
                privacyPolicyLabel.setText(Html.fromHtml(getActivity().getResources().getString(R.string.sign_up_privacy_link)));
                signInMessage.setText(getActivity().getResources().getString(R.string.existing_user_sign_up_message));
                mButtonFacebook.setText(Html.fromHtml(getActivity().getResources().getString(R.string.existing_user_sign_up_facebook_message)));
                mButtonGoogle.setText(Html.fromHtml(getActivity().getResources().getString(R.string.existing_user_sign_up_google_message)));
            }
        } else {
            // If the view is missing, the screen pops itself off the back stack instead of
            // binding.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host is not an OnSignInListener, naming the context in the
        // message.
        try {
            listener = (OnSignInListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSignInListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar title follows the user type each time the screen
        // comes back.
        if (userType.equals("existingUser")) {
            ((BaseActivity) getActivity()).showBackToolbar(getString(R.string.title_activity_existing_user), true);
        } else if (userType.equals("newUser")) {
            ((BaseActivity) getActivity()).showBackToolbar(getString(R.string.title_activity_new_user), true);
        }
    }

    @Override
    public void onClick(View v) {

        // Email routing: an existing user goes to one of two sign-in fragments depending on
        // showWelcomeMessage. A new user goes to SignUpEmailFragment. Each is added to the back
        // stack, so back returns here.
        if (v.getId() == R.id.btn_existing_user_email) {
            if (userType.equals("existingUser")) {
                if (showWelcomeMessage) {
                    SignInEmailFragment signInEmailFragment = SignInEmailFragment.newInstance();
                    interactionListener.showFragment(signInEmailFragment, signInEmailFragment.getClass().getName(),
                            0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                } else {
                    ExistingUserSignInFragment signInEmailExistingFragment = ExistingUserSignInFragment.newInstance();
                    interactionListener.showFragment(signInEmailExistingFragment, signInEmailExistingFragment.getClass().getName(),
                            0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                }
            } else if (userType.equals("newUser")) {
                SignUpEmailFragment signUpEmailFragment = SignUpEmailFragment.newInstance();
                interactionListener.showFragment(signUpEmailFragment, signUpEmailFragment.getClass().getName(),
                        0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            }
        } else if (v.getId() == R.id.txt_terms_and_conditions) {
            showTermsAndConditions();
        } else if (v.getId() == R.id.txt_privacy_policy) {
            showPrivacyPolicy();
        } else {
            // The welcome-back email row has its own listener, so it never reaches this branch.
            if (listener != null) {
                listener.onOptionSelected(v.getId());
            }
        }
    }

    private void showTermsAndConditions() {
        // Loads the PDF through an embedding document viewer URL, so the WebFragment shows it as a
        // page.
        openWebPage("http://docs.google.com/gview?embedded=true&url=http://www.water-vendor.example/images/terms_and_conditions.pdf",
                getString(R.string.terms_and_conditions_screen_title));
    }

    private void showPrivacyPolicy() {
        openWebPage("http://docs.google.com/gview?embedded=true&url=http://www.water-vendor.example/images/privacy_policy.pdf",
                getString(R.string.privacy_policy_screen_title));
    }

    /**
     * Replaces this screen with a WebFragment and adds it to the back stack, so back returns to
     * the options.
     */
    private void openWebPage(String url, String screenTitle) {
        WebFragment webFragment = WebFragment.newInstance(url, screenTitle);
        interactionListener.showFragment(webFragment, webFragment.getClass().getName(), 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }
}
