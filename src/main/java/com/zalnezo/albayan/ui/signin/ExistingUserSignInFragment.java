/*
 * Shows a password-only sign-in screen for a user whose email and first name were stored earlier
 * in preferences. The views are wired in onActivityCreated. After that, the sign-in button or the
 * keyboard's Done action runs signIn, which checks that the password is not empty and passes the
 * stored email and typed password to the host activity through the listener captured in onAttach.
 * Tapping the forgot-password text requests an OTP for the stored email. On success it records the
 * token and email in the session manager and replaces this screen with the OTP screen.
 */
package com.zalnezo.albayan.ui.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.forgotpassword.ForgotPasswordOtpFragment;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link ExistingUserSignInFragment#newInstance} factory method to create an
 * instance of this fragment.
 *
 */
public class ExistingUserSignInFragment extends ApiRequestBaseFragment implements
		View.OnClickListener, View.OnFocusChangeListener {

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so the delivery buttons are hidden again whenever the fragment comes
		// back to the foreground.
		deliveryButtonController.showDeliveryButtons(false);
	}

	/**
	 * Set from the host activity in onAttach and cleared in onDetach; signIn relies on it being
	 * set.
	 */
	private SignInEmailFragment.OnSignInEmailFragmentInteractionListener listener;

	private RelativeLayout containerLayout;

	private EditText passwordField;

	/**
	 * Read from preferences in onActivityCreated; this screen has no email field, so this value is
	 * the email used both for sign-in and for the forgot-password request.
	 */
	private String savedEmail;

	/**
	 * Only the Done action is consumed: it hides the keyboard and runs signIn; any other action
	 * returns false, so the default handling still applies.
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

	public ExistingUserSignInFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment ExistingUserSignInFragment.
	 */
	public static ExistingUserSignInFragment newInstance() {
		return new ExistingUserSignInFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_sign_in_email_existing,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) (getActivity())).showBackToolbar(
				getString(R.string.title_activity_existing_user), true);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a view there is nothing to wire up, so the fragment pops the back stack instead.
		if (getView() == null) {

			getActivity().getSupportFragmentManager().popBackStack();

		} else {
			containerLayout = (RelativeLayout) getView().findViewById(R.id.layout_sign_in_existing_container);
			containerLayout.setOnClickListener(this);

			savedEmail = PreferenceStore.getString(getActivity(), "NOT_LOGGED_IN_EXISTING_EMAIL");

			Button mButtonSignIn = (Button) getView().findViewById(
					R.id.btn_email_sign_in);
			mButtonSignIn.setOnClickListener(this);

			TextView userName = (TextView) getView().findViewById(
					R.id.txt_email_sign_in_existing_user);
			String firstName = PreferenceStore.getString(getActivity(), "NOT_LOGGED_IN_EXISTING_NAME");
			// The result is the greeting resource, a single space, then the stored first name.
			userName.setText(String.format("%s %s",
					getString(R.string.name_hi_prefix), firstName));

			TextView txtForgotPassword = (TextView) getView()
					.findViewById(R.id.txt_email_sign_in_forgot_password_message);
			// Html.fromHtml renders the markup inside the string resource, so its formatting shows
			// in the text view.
			txtForgotPassword.setText(Html.fromHtml(getActivity()
					.getResources().getString(R.string.forgot_password_message)));
			txtForgotPassword.setOnClickListener(this);

			passwordField = (EditText) getView().findViewById(R.id.edt_password);
			passwordField.setOnEditorActionListener(editorActionListener);
			// Losing focus hides the soft keyboard through onFocusChange below.
			passwordField.setOnFocusChangeListener(this);

			// Right-align the password field for the Arabic locale
			if (AppUtils.isArabicLocale()) {
				passwordField.setGravity(Gravity.RIGHT);
			} else {
				passwordField.setGravity(Gravity.LEFT);
			}

			passwordField.addTextChangedListener(new TextWatcher() {
				// start 0 with before 1 means one character at the very beginning was replaced or
				// removed, for example deleting the only character; only then does gravity return
				// to the locale alignment, and every other edit forces left alignment.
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
		}
	}

	private void signIn() {
		// Sign-in continues only when the password passes the non-empty check; the error string is
		// handed to the helper together with the field.
		Boolean result = AppUtils.validateNotEmpty(passwordField, getString(R.string.email_sign_in_password_error));
		if (result) {
			listener.onSignIn(savedEmail, passwordField.getText().toString());
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host activity must implement the shared interface; a failed cast is rethrown
			// with a message naming it.
			listener = (SignInEmailFragment.OnSignInEmailFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					context.toString()
							+ " must implement OnSignInEmailFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the activity after detaching.
		listener = null;
	}

	@Override
	public void onClick(View v) {

		// One listener serves the background container, the sign-in button and the forgot-password
		// text, told apart by view id.
		switch (v.getId()) {

			case R.id.layout_sign_in_existing_container:
				AppUtils.hideKeyboard(getActivity());
				break;

			case R.id.btn_email_sign_in:
				signIn();
				break;

			case R.id.txt_email_sign_in_forgot_password_message:
				// The request uses the preference email, and the callback handles only the success
				// case: the token and email go into the session manager before the OTP screen
				// replaces this one on the back stack, so Back returns here.
				requestManager.sendForgotPasswordOtp(savedEmail,
						new ApiManager.ForgotPasswordOtpListener() {
							@Override
							public void onForgotPasswordOtpSent(String otpAccessToken) {

								sessionManager.setForgotPasswordAccessToken(otpAccessToken);
								sessionManager.setForgotPasswordEmail(savedEmail);

								ForgotPasswordOtpFragment otpFragment =
										ForgotPasswordOtpFragment.newInstance();

								interactionListener.showFragment(
										otpFragment,
										otpFragment.getClass().getName(),
										0, 0,
										BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

							}
						}, this, this);
				break;

			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only losing focus matters; gaining focus leaves the keyboard alone.
		if (!hasFocus) {
			AppUtils.hideSoftInput(view);
		}
	}
}
