/*
 * Final step of password recovery: the user enters a new password, which is checked only for
 * emptiness. The shared ApiManager then sends it with the forgot-password access token stored in
 * SessionManager. The submit button and the keyboard Done action both lead to submitPassword. A
 * successful update hands the stored forgot-password email and the new password to the host's
 * sign-in callback. A checkbox switches the field between masked and plain text, and tapping the
 * background closes the keyboard. The host must implement the sign-in listener as well as the two
 * interfaces BaseFragment requires.
 */
package com.zalnezo.albayan.ui.forgotpassword;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.signin.SignInEmailFragment;

/**
 * Last step of forgot-password. It sets a new password using the forgot-password access token,
 * then signs in with the forgot-password email and that password.
 */
public class ChangePasswordFragment extends ApiRequestBaseFragment implements View.OnClickListener {

  private EditText passwordInput;
  private SignInEmailFragment.OnSignInEmailFragmentInteractionListener signInListener;


  /**
   * Fragment entry point, creates a new instance of this fragment.
   *
   * @return A new instance of fragment
   */
  public static ChangePasswordFragment newInstance() {
    // It takes no arguments because the token and email come from SessionManager, so both must be
    // stored before this fragment is shown.
    return new ChangePasswordFragment();
  }

  @Override public void onStart() {
    super.onStart();
    // Hides the host's delivery buttons while this screen is shown.
    deliveryButtonController.showDeliveryButtons(false);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_forgot_password_change_password, container, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // If there is no view, no controls are bound and the screen removes itself by popping the back
    // stack.
    if(getView() != null) {
      Button mButtonSignIn = (Button) getView().findViewById(R.id.btn_email_login);

      mButtonSignIn.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          submitPassword();
        }
      });

      getView().findViewById(R.id.layout_forgot_password_container).setOnClickListener(this);


      passwordInput = (EditText) getView().findViewById(R.id.edt_change_password);
      // Pressing Done on the keyboard submits the same way as the button.
      passwordInput.setOnEditorActionListener(editorActionListener);


      CheckBox cbShowPassword = (CheckBox) getView().findViewById(R.id.cb_show_password);
      cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Both branches reapply the same font asset and then move the caret back to the end of
          // the text after the transformation changes.
          if (!isChecked) {
            // hide password
            passwordInput.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf"));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
          } else {
            // show password
            passwordInput.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf"));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
          }
        }
      });
    } else {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  @Override public void onResume() {
    // The back toolbar title is set again each time the fragment resumes. The host must be a
    // BaseActivity or the cast fails.
    super.onResume();
    ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_change_password),false);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // This cast runs after BaseFragment's two casts, so the host must implement all three
      // interfaces or attaching throws.
      signInListener = (SignInEmailFragment.OnSignInEmailFragmentInteractionListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnSignInEmailFragmentInteractionListener");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    // This drops the host reference after detach so the fragment no longer points at the activity.
    signInListener = null;
  }

  /**
   * Only IME_ACTION_DONE is consumed. Other actions return false, so the field keeps its default
   * handling for them.
   */
  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
      boolean handled = false;
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        AppUtils.hideSoftInput(textView);
        submitPassword();
        handled = true;
      }
      return handled;
    }
  };


  private void submitPassword() {
    // validateNotEmpty gets the error text to show for an empty field. Only a true result sends
    // the request, and the Boolean is unboxed in the check below.
    Boolean passwordNotEmpty =  AppUtils.validateNotEmpty(passwordInput, getString(R.string.email_sign_in_password_error));

    if (passwordNotEmpty) {
      requestPasswordChange(passwordInput.getText().toString());
    }
  }

  /**
   * password is final so the anonymous listener can still pass it on when the request completes.
   */
  private void requestPasswordChange(final String password) {

    // The two trailing this arguments route request errors to this fragment's onError and
    // onServerError.
    requestManager.updatePassword(sessionManager.getForgotPasswordAccessToken(), password,new ApiManager.UpdatePasswordListener() {
      @Override public void onPasswordUpdated() {
        // After a successful update, signs in at once with the forgot-password email and the new password,
        // so the user does not type them again.
        signInListener.onSignIn(sessionManager.getForgotPasswordEmail(),password);
      }
    },this,this);
  }


  /**
   * Only the background container is routed here, because the sign-in button has its own listener.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_forgot_password_container:
        AppUtils.hideKeyboard(getActivity());
        break;
      default:break;
    }
  }

}
