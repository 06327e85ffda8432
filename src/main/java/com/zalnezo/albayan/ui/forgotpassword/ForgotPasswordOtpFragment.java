/*
 * Code-entry step of password recovery. Submit checks the field for emptiness and validates the
 * trimmed code against the forgot-password access token held by SessionManager. On success it asks
 * the host to show ChangePasswordFragment with CLEAR_BACK_STACK_AND_REPLACE. Resend requests a new
 * code for the same token and reports success in a dialog. Request failures go to the inherited
 * onError and onServerError, so the screen stays in place when a request fails.
 */
package com.zalnezo.albayan.ui.forgotpassword;

import android.os.Bundle;
import android.text.InputType;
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

/**
 * Forgot-password code step. It checks the code sent for the forgot-password access token and, on success,
 * moves to ChangePasswordFragment.
 */
public class ForgotPasswordOtpFragment extends ApiRequestBaseFragment implements View.OnClickListener {

  private EditText otpInput;

  /**
   * Fragment entry point, creates a new instance of this fragment.
   *
   * @return A new instance of fragment
   */
  public static ForgotPasswordOtpFragment newInstance() {
    // It takes no arguments because the access token is read from SessionManager each time a
    // request is made.
    return new ForgotPasswordOtpFragment();
  }

  @Override public void onStart() {
    super.onStart();
    deliveryButtonController.showDeliveryButtons(false);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_forgot_password_otp, container, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if(getView() != null) {
      getView().findViewById(R.id.layout_forgot_password_otp_container).setOnClickListener(this);
      otpInput = (EditText) getView().findViewById(R.id.edt_forgot_password_verification_otp);
      // This limits the keyboard to digits for entering the code.
      otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
      getView().findViewById(R.id.btn_forgot_password_verification_otp_submit)
          .setOnClickListener(this);
      getView().findViewById(R.id.btn_forgot_password_verification_otp_resend)
          .setOnClickListener(this);
    } else {
      // Without a view the buttons cannot be bound, so this step pops itself off the back stack.
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  @Override public void onResume() {
    // On every resume the toolbar is reset to the forgot-password title. The host must be a
    // BaseActivity.
    super.onResume();
    ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_forgot_password),true);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      // The background container, submit and resend all share this one listener, and this switch
      // tells them apart by view id.
      case R.id.layout_forgot_password_otp_container:
        AppUtils.hideKeyboard(getActivity());
        break;
      case R.id.btn_forgot_password_verification_otp_submit:
        if (AppUtils.validateNotEmpty(otpInput, getString(R.string.otp_empty_error))) {
          // The code is trimmed before sending, so spaces typed or pasted around it are not sent.
          // The emptiness check runs on the untrimmed text.
          verifyOtp(sessionManager.getForgotPasswordAccessToken(), otpInput.getText().toString().trim());
        }
        break;
      case R.id.btn_forgot_password_verification_otp_resend:
        // Resend uses the same forgot-password access token. On success, the error dialog is reused to
        // show a plain notice.
        requestManager.sendOtpForAccessToken(sessionManager.getForgotPasswordAccessToken(),true,false, new ApiManager.OtpSendListener() {
          @Override public void onOtpSent() {
            AppUtils.showErrorDialog(getString(R.string.otp_resend_message), getString(R.string.ok), true,getActivity());

          }
        }, this,this);
        break;
      default:
        break;
    }
  }





  private void verifyOtp(String accessToken, String otp) {
    // The null argument and the true flag go to validateOtp as given. The two trailing this
    // arguments make this fragment the error handler and the request owner.
    requestManager.validateOtp(accessToken, otp, null,true,new ApiManager.OtpValidateListener() {
      @Override public void onOtpValidated() {
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();
        // The fragment's class name serves as its tag, and CLEAR_BACK_STACK_AND_REPLACE is the
        // transaction kind handed to the host's showFragment.
        interactionListener.showFragment(changePasswordFragment,changePasswordFragment.getClass().getName(),0,0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
      }
    }, this,this);
  }
}
