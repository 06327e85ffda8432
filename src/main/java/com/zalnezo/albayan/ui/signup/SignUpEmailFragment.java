/*
 * Shows the email and password sign-up form, checks both fields when the button is tapped, and
 * hands the entered values to the hosting activity through SignUpListener. The host must implement
 * that interface, because onAttach casts the context to it and onDetach drops the reference. Views
 * are looked up and wired in onActivityCreated. The password field starts masked, a checkbox
 * switches masking on and off, and a text watcher moves the field's gravity between locale-based
 * and left alignment.
 */
package com.zalnezo.albayan.ui.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.base.BaseFragment;

public class SignUpEmailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    private SignUpListener listener;

    private EditText emailEditText;

    private EditText passwordEditText;

    private LinearLayout signUpContainer;

    public static SignUpEmailFragment newInstance() {
        return new SignUpEmailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the delivery buttons on the shared controller each time this screen starts.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up_email, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for a host that does not implement SignUpListener, and the exception is
        // rethrown with a message naming that host.
        try {
            listener = (SignUpListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SignUpListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no view there is nothing to bind, so the else branch removes this fragment by
        // popping the back stack.
        if (getView() != null) {
            Button mButtonSignIn = (Button) getView().findViewById(R.id.btn_email_sign_up);
            mButtonSignIn.setOnClickListener(this);


            signUpContainer = (LinearLayout) getView().findViewById(R
                    .id.layout_sign_up_container);

            // A tap on the background container reaches onClick, which hides the keyboard.
            signUpContainer.setOnClickListener(this);

            emailEditText = (EditText) getView().findViewById(R.id.edt_email);
            passwordEditText = (EditText) getView().findViewById(R.id.edt_password);


            // The password is masked from the start; the checkbox below can reveal it.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());


            if (AppUtils.isArabicLocale()) {
                passwordEditText.setGravity(Gravity.RIGHT);

            } else {
                passwordEditText.setGravity(Gravity.LEFT);
            }
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This branch runs when one character is removed at offset 0, for example
                    // deleting the only character of "a" (start 0, before 1), which returns the
                    // gravity to the locale's side, right for Arabic. Any other edit, such as
                    // typing "a" into the empty field (start 0, before 0, count 1), forces left
                    // alignment.
                    if (start == 0 && before == 1) {
                        if (AppUtils.isArabicLocale()) {
                            passwordEditText.setGravity(Gravity.RIGHT);
                        } else {
                            passwordEditText.setGravity(Gravity.LEFT);
                        }
                    } else {
                        passwordEditText.setGravity(Gravity.LEFT);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            CheckBox cbShowPassword = (CheckBox) getView().findViewById(R.id.cb_show_password);
            cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecked masks the text and checked shows it plainly. Both branches set the
                    // same asset typeface and then move the cursor to the end of the text after
                    // swapping the transformation method.
                    if (!isChecked) {
                        passwordEditText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf"));
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordEditText.setSelection(passwordEditText.getText().length());
                    } else {
                        passwordEditText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf"));
                        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordEditText.setSelection(passwordEditText.getText().length());
                    }
                }
            });
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment keeps no reference to the activity it was attached to.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sign_up_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_email_sign_up:
                // Each check is stored in its own variable, so the password check runs even when
                // the email is empty. The email format is checked only when both fields are
                // non-empty, because && short-circuits.
                Boolean emailNotEmpty = AppUtils.validateNotEmpty(emailEditText, getString(R.string.email_sign_in_email_error));
                Boolean passwordNotEmpty = AppUtils.validateNotEmpty(passwordEditText, getString(R.string.email_sign_in_password_error));
                if (emailNotEmpty && passwordNotEmpty && AppUtils.isValidEmail(emailEditText)) {
                    // Sends the raw field text; the listener is not called when any check fails.
                    listener.onSignUpRequested(emailEditText.getText().toString(),
                            passwordEditText.getText().toString());
                }
                break;
            default:
                break;
        }

    }

    /**
     * The hosting activity must implement this, as enforced in onAttach.
     */
    public interface SignUpListener {
        void onSignUpRequested(String email, String password);
    }

}
