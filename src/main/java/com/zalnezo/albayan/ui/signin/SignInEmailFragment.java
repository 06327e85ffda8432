/*
 * Shows an email-and-password sign-in screen and declares the callback interface through which
 * this screen and the existing-user screen send credentials to the host activity. The views are
 * wired in onActivityCreated. signIn requires both fields to be non-empty and the email to be
 * valid before it calls the listener captured in onAttach. A checkbox switches the password
 * between masked and visible. Tapping the forgot-password text requires a non-empty email, then
 * shows a progress dialog and requests an OTP for the typed email. On success it dismisses the
 * dialog, stores the token and email in the session manager and replaces this screen with the OTP
 * screen.
 */
package com.zalnezo.albayan.ui.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.forgotpassword.ForgotPasswordOtpFragment;

public class SignInEmailFragment extends ApiRequestBaseFragment implements
        View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so the delivery buttons are hidden again whenever this screen
        // returns to the foreground.
        deliveryButtonController.showDeliveryButtons(false);
    }

    /**
     * Implemented by the host activity; the existing-user sign-in screen casts its context to this
     * same type, so one activity method receives credentials from both screens.
     */
    public interface OnSignInEmailFragmentInteractionListener {
        void onSignIn(String email, String password);
    }

    /**
     * Assigned in onAttach and nulled in onDetach; signIn calls it directly and so assumes the
     * fragment is attached.
     */
    private OnSignInEmailFragmentInteractionListener listener;

    private LinearLayout containerLayout;

    private EditText emailField;

    private EditText passwordField;

    /**
     * Only the Done action is consumed: it hides the keyboard and runs the same signIn as the
     * button; other actions return false for default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideSoftInput(v);
                signIn();
                handled = true;
            }
            return handled;
        }
    };

    public SignInEmailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment SignInEmailFragment.
     */
    public static SignInEmailFragment newInstance() {
        return new SignInEmailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sign_in_email, container,
                false);
    }

    @Override
    public void onResume() {
        // The toolbar uses the same title resource as the existing-user screen, with back
        // navigation shown.
        super.onResume();
        ((BaseActivity) (getActivity())).showBackToolbar(
                getString(R.string.title_activity_existing_user), true);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no view to wire, the fragment removes itself by popping the back stack.
        if (getView() == null) {

            getActivity().getSupportFragmentManager().popBackStack();

        } else {
            Button mButtonSignIn = (Button) getView().findViewById(
                    R.id.btn_email_sign_in);
            mButtonSignIn.setOnClickListener(this);

            containerLayout = (LinearLayout) getView().findViewById(R.id.layout_sign_in_container);
            containerLayout.setOnClickListener(this);

            emailField = (EditText) getView().findViewById(R.id.edt_email);
            passwordField = (EditText) getView().findViewById(R.id.edt_password);

            // Only the password field submits on Done; the email field has no editor-action
            // listener here.
            passwordField.setOnEditorActionListener(editorActionListener);

            // Right-align the password field for the Arabic locale
            if (AppUtils.isArabicLocale()) {
                passwordField.setGravity(Gravity.RIGHT);
            } else {
                passwordField.setGravity(Gravity.LEFT);
            }
            passwordField.addTextChangedListener(new TextWatcher() {
                // A one-character change at position 0 (start 0, before 1), such as deleting the
                // only character, restores the locale alignment; any other edit sets left
                // alignment, so typed text is always left-aligned.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (start == 0 && before == 1) {
                        if (AppUtils.isArabicLocale()) {
                            passwordField.setGravity(Gravity.RIGHT);
                        } else {
                            passwordField.setGravity(Gravity.LEFT);
                        }
                    } else {
                        passwordField.setGravity(Gravity.LEFT);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });

            final CheckBox cbShowPassword = (CheckBox) getView().findViewById(
                    R.id.cb_show_password);
            // Unchecked masks the password with PasswordTransformationMethod; checked shows it
            // with HideReturnsTransformationMethod. Both branches reload the same font from assets
            // on every toggle.
            cbShowPassword
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!isChecked) {
                                // hide password
                                passwordField
                                        .setTypeface(Typeface.createFromAsset(
                                                getContext().getAssets(),
                                                "fonts/VAGRoundedStd-Thin.otf"));
                                passwordField
                                        .setTransformationMethod(PasswordTransformationMethod
                                                .getInstance());
                                // Moves the cursor back to the end after the transformation
                                // changes, so further typing appends.
                                passwordField.setSelection(passwordField
                                        .length());
                            } else {
                                // show password
                                passwordField
                                        .setTypeface(Typeface.createFromAsset(
                                                getContext().getAssets(),
                                                "fonts/VAGRoundedStd-Thin.otf"));
                                passwordField
                                        .setTransformationMethod(HideReturnsTransformationMethod
                                                .getInstance());
                                passwordField.setSelection(passwordField
                                        .length());
                            }
                        }
                    });

            TextView txtForgotPassword = (TextView) getView()
                    .findViewById(R.id.txt_email_sign_in_forgot_password_message);
            txtForgotPassword.setText(Html.fromHtml(getActivity()
                    .getResources().getString(R.string.forgot_password_message)));
            txtForgotPassword.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard from the password field whenever the screen is paused, for example
        // when the OTP screen replaces it.
        AppUtils.hideSoftInput(passwordField);
    }

    private void signIn() {
        // Both checks are stored before the combined test, so each empty field gets its own error
        // instead of only the first; isValidEmail then runs only if both are non-empty, because
        // the && in the condition short-circuits.
        Boolean emailNotEmpty = AppUtils.validateNotEmpty(emailField, getString(R.string.email_sign_in_email_error));
        Boolean passwordNotEmpty = AppUtils.validateNotEmpty(passwordField, getString(R.string.email_sign_in_password_error));
        if (emailNotEmpty && passwordNotEmpty && AppUtils.isValidEmail(emailField)) {
            listener.onSignIn(emailField.getText().toString(), passwordField
                    .getText().toString());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement the interface; a failed cast is rethrown with a
            // message naming it.
            listener = (OnSignInEmailFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString()
                            + " must implement OnSignInEmailFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public void onClick(View v) {

        // One listener serves the container, the sign-in button and the forgot-password text, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.layout_sign_in_container:
                // Tapping the background hides the keyboard.
                AppUtils.hideKeyboard(getActivity());
                break;

            case R.id.btn_email_sign_in:
                signIn();
                break;

            case R.id.txt_email_sign_in_forgot_password_message:
                // Only the email is validated here; the password may be empty, since the OTP
                // request needs just the email.
                Boolean emailNotEmpty = AppUtils.validateNotEmpty(emailField, getString(R.string.email_sign_in_email_error));
                if (emailNotEmpty) {

                    // Shown before the request; only the success callback below dismisses it.
                    AppUtils.showProgressDialog(getActivity());

                    requestManager.sendForgotPasswordOtp(emailField.getText().toString(),
                            new ApiManager.ForgotPasswordOtpListener() {
                                @Override
                                public void onForgotPasswordOtpSent(String otpAccessToken) {

                                    AppUtils.dismissProgressDialog();

                                    sessionManager.setForgotPasswordAccessToken(otpAccessToken);
                                    // The email is read from the field again when the response
                                    // arrives, so it reflects the field's contents at that moment,
                                    // not at the tap.
                                    sessionManager.setForgotPasswordEmail(emailField.getText().toString());

                                    ForgotPasswordOtpFragment forgotPasswordOtpFragment =
                                            ForgotPasswordOtpFragment.newInstance();

                                    // Replaces this screen and adds it to the back stack, so Back
                                    // from the OTP screen returns here.
                                    interactionListener.showFragment(
                                            forgotPasswordOtpFragment,forgotPasswordOtpFragment.getClass().getName(),
                                            0, 0,
                                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

                                }
                            }, this, this);
                }
                break;
            default:
                break;
        }
    }
}
