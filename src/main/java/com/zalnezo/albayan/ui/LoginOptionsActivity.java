/*
 * Runs the sign-in and sign-up screen: it shows LoginOptionsFragment, starts the FacebookLogin or
 * GooglePlusLogin activity for a result, or takes an email and password from the email fragments.
 * Every path ends in attemptLogin, which asks the server for the user's status and, depending on
 * userMode ("newUser" or "existingUser"), shows an error or continues to loginWithPassword,
 * loginWithSocialAccount or loginExistingUser. Those store the access token in SessionManager,
 * userDatabase and PreferenceStore and open the next screen, often through proceedAfterLogin. The
 * loginType, userId, userToken, firstName and lastName fields must be set before attemptLogin,
 * because its asynchronous callbacks read them later.
 */
package com.zalnezo.albayan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnezo.albayan.AlBayanApplication;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.login.FacebookLogin;
import com.zalnezo.albayan.login.GooglePlusLogin;
import com.zalnezo.albayan.ui.account.CitySelectorFragment;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.login.LoginOptionsFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.zalnezo.albayan.ui.otp.OtpConfirmationFragment;
import com.zalnezo.albayan.ui.signin.SignInEmailFragment;
import com.zalnezo.albayan.ui.signup.SignUpEmailFragment;

public class LoginOptionsActivity extends ApiRequestBaseActivity implements
        RequestOwner, LoginOptionsFragment.OnSignInListener, SignInEmailFragment.OnSignInEmailFragmentInteractionListener, SignUpEmailFragment.SignUpListener {

    /**
     * Request codes that let onActivityResult tell the two social login results apart.
     */
    private static final int FACEBOOK_REQUEST_CODE = 1;
    private static final int GOOGLE_PLUS_REQUEST_CODE = 2;

    private static final String FACEBOOK_EMAIL_INTENT_KEY = "fb_user_email";
    private static final String FACEBOOK_USER_ID_INTENT_KEY = "fb_user_id";
    private static final String FACEBOOK_USER_TOKEN_INTENT_KEY = "fb_user_token";
    private static final String FACEBOOK_FIRST_NAME_INTENT_KEY = "fb_first_name";
    private static final String FACEBOOK_LAST_NAME_INTENT_KEY = "fb_last_name";
    /**
     * Extra carrying the outcome code when the Facebook activity returns RESULT_CANCELED; its
     * value is compared with the three codes below.
     */
    private static final String FACEBOOK_CALLBACK_CODE = "FB_CALL_BACK";
    private static final String FACEBOOK_CALLBACK_ERROR = "FB_CB_ERROR";
    private static final String FACEBOOK_CALLBACK_CANCELLED = "FB_CB_CANCELLED";
    private static final String FACEBOOK_CALLBACK_NO_EMAIL = "FB_CB_NO_EMAIL";

    private static final String GOOGLE_PLUS_EMAIL_INTENT_KEY = "gp_user_email";
    private static final String GOOGLE_PLUS_USER_ID_INTENT_KEY = "gp_user_id";
    private static final String GOOGLE_PLUS_USER_TOKEN_INTENT_KEY = "gp_user_token";
    private static final String GOOGLE_PLUS_FIRST_NAME_INTENT_KEY = "gp_first_name";
    private static final String GOOGLE_PLUS_LAST_NAME_INTENT_KEY = "gp_last_name";

    private SessionManager sessionManager;
    /**
     * Taken from the "LoginActivityUser" extra and compared with .equals in onResume and every
     * status callback, so callers must supply it.
     */
    private String userMode;
    /**
     * 0 for email and password, 1 for Facebook, 2 for Google, as set by onSignIn,
     * onSignUpRequested and onActivityResult; loginWithSocialAccount and loginExistingUser send it
     * to the server and branch on it.
     */
    private int loginType;
    /**
     * The social account id and token are filled only by a successful social result and read by
     * loginWithSocialAccount.
     */
    private String userId;
    private String userToken;
    private String firstName;
    private String lastName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userMode = intent.getStringExtra("LoginActivityUser");
        sessionManager = SessionManager.getInstance();

        // When the root container exists and the activity is being recreated, the existing
        // fragment is kept, so the method returns before a second LoginOptionsFragment is added;
        // the LOGGED_IN_MODE check below is skipped in that case too.
        if (findViewById(getRootContainerId()) != null) {
            if (savedInstanceState != null) {
                return;
            }
        }

        //Create the login options fragment for the current user mode......
        LoginOptionsFragment loginOptionsFragment = LoginOptionsFragment.newInstance(userMode);
        showFragment(loginOptionsFragment, getScreenName(), 0, 0, BaseFragment.FragmentTransactionType.ADD);

        // Makes sure LOGGED_IN_MODE is stored: a missing value becomes "NOT_LOGGED_IN", while any
        // other stored value is left unchanged.
        String mode = PreferenceStore.getString(LoginOptionsActivity.this, "LOGGED_IN_MODE");
        if (mode != null) {
            if (mode.equals("NOT_LOGGED_IN")) {
                PreferenceStore.putString(this, "LOGGED_IN_MODE", "NOT_LOGGED_IN");
            }
        } else {
            PreferenceStore.putString(this, "LOGGED_IN_MODE", "NOT_LOGGED_IN");
        }

    }

    //Listener for Facebook and Google plus Signin
    @Override
    public void onOptionSelected(int selectedButtonID) {

        switch (selectedButtonID) {
            case R.id.btn_existing_user_facebook:
                // Each social login needs a network connection before its activity is started;
                // without one, only an error dialog is shown.
                if (AppUtils.isNetworkConnected()) {
                    Intent fbIntent = new Intent(this, FacebookLogin.class);
                    startActivityForResult(fbIntent, FACEBOOK_REQUEST_CODE);
                } else {
                    AppUtils.showErrorDialog(getString(R.string.no_connection_error), getString(R.string.ok), true, this
                    );
                }
                break;
            case R.id.btn_existing_user_google:
                // Google login first checks Play services and passes the error message to the
                // helper; if the check fails, nothing else happens here.
                if (AppUtils.checkGooglePlayServices(this, this, getString(R.string.play_services_error_google_plus))) {
                    if (AppUtils.isNetworkConnected()) {
                        Intent gpIntent = new Intent(this, GooglePlusLogin.class);
                        startActivityForResult(gpIntent, GOOGLE_PLUS_REQUEST_CODE);
                    } else {
                        AppUtils.showErrorDialog(getString(R.string.no_connection_error), getString(R.string.ok), true, this
                        );
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is logged before the request code is checked, and the branches below read extras
        // from it, so a null result Intent would fail in getIntentString.
        AppLogger.verbose("Debug-", "" + data);
        //REQUEST CODE OF SOCIAL LOGINS.....
        if (requestCode == FACEBOOK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // loginType is set before attemptLogin because the later status and social
                // callbacks read it to choose the social path and report the provider.
                loginType = 1;
                //SUCCESS...
                // Proceed with the normal work......
                String email = getIntentString(data, FACEBOOK_EMAIL_INTENT_KEY);
                userId = getIntentString(data, FACEBOOK_USER_ID_INTENT_KEY);
                userToken = getIntentString(data, FACEBOOK_USER_TOKEN_INTENT_KEY);
                firstName = getIntentString(data, FACEBOOK_FIRST_NAME_INTENT_KEY);
                lastName = getIntentString(data, FACEBOOK_LAST_NAME_INTENT_KEY);
                // A null password marks a social login, so attemptLogin's callbacks call
                // loginWithSocialAccount instead of loginWithPassword.
                attemptLogin(email, null);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A missing outcome extra becomes "", which matches no case, so no dialog is
                // shown.
                String facebookCallbackResult = getIntentString(data, FACEBOOK_CALLBACK_CODE);
                // The two switches split the dialogs: this one shows the no-email message and the
                // next one shows the generic error; a cancellation shows nothing.
                switch (facebookCallbackResult) {
                    case FACEBOOK_CALLBACK_ERROR:
                        break;
                    case FACEBOOK_CALLBACK_CANCELLED:
                        break;
                    case FACEBOOK_CALLBACK_NO_EMAIL:
                        //Show a message that no emailId was provided by FaceBook and Show okay: for closure...
                        AppUtils.showErrorDialog(getResources().getString(R.string.fb_login_no_email_provided), getString(R.string.ok), true, LoginOptionsActivity.this);
                        break;
                }
                switch (facebookCallbackResult) {
                    case FACEBOOK_CALLBACK_ERROR:
                        AppUtils.showErrorDialog(getResources().getString(R.string.fb_login_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                        //Show an Error message and a button => Okay : for closure...
                        break;
                    case FACEBOOK_CALLBACK_CANCELLED:
                        //No need to do anything for cancelled.....
                        break;
                    case FACEBOOK_CALLBACK_NO_EMAIL:
                        break;

                }
            }
        } else if (requestCode == GOOGLE_PLUS_REQUEST_CODE) {
            // A Google result that is not RESULT_OK is ignored without a dialog.
            if (resultCode == Activity.RESULT_OK) {
                loginType = 2;
                //SUCCESS...
                // Proceed with the normal work......

                String email = getIntentString(data, GOOGLE_PLUS_EMAIL_INTENT_KEY);
                userId = getIntentString(data, GOOGLE_PLUS_USER_ID_INTENT_KEY);
                userToken = getIntentString(data, GOOGLE_PLUS_USER_TOKEN_INTENT_KEY);
                firstName = getIntentString(data, GOOGLE_PLUS_FIRST_NAME_INTENT_KEY);
                lastName = getIntentString(data, GOOGLE_PLUS_LAST_NAME_INTENT_KEY);
                attemptLogin(email, null);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title follows userMode; any other value leaves the toolbar unchanged.
        if (userMode.equals("existingUser")) {
            showBackToolbar(getString(R.string.title_activity_existing_user), true);
        } else if (userMode.equals("newUser")) {
            showBackToolbar(getString(R.string.title_activity_new_user), true);
        }
    }

    /**
     * Turns a missing extra into "" so the switch on callback codes and the login fields never
     * hold null; data itself must be non-null.
     */
    private String getIntentString(Intent data, String key) {
        String field = data.getStringExtra(key);
        if (field == null)
            field = "";
        return field;
    }

    private void openCardSelector() {
        //MOVE TO CARD SELECTOR ACTIVITY......
        Intent newIntent = new Intent(this, CardSelectorActivity.class);
        // CLEAR_TASK with NEW_TASK starts the card selector in a fresh task with no activity under
        // it; finish() also ends this screen.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        finish();
    }

    @Override
    public void onSignIn(String email, String password) {
        // Email sign-in and sign-up both use loginType 0 and pass a non-null password, which
        // attemptLogin uses to choose the password paths.
        loginType = 0;
        attemptLogin(email, password);
    }

    @Override
    public void onSignUpRequested(String email, String password) {
        loginType = 0;
        attemptLogin(email, password);
    }

    @Override
    public void showDeliveryButtons(boolean isDeliveryButtonRequired) {
        // The argument is ignored, so the delivery buttons are always hidden on this screen.
        super.showDeliveryButtons(false);
    }

    @Override
    public String getScreenName() {
        return getClass().getName();
    }

    //Entry into the flow of SignUp and SignIn....
    private void attemptLogin(final String emailId, final String password) {
        // The progress dialog shown here is dismissed at the start of whichever status callback
        // the server triggers.
        AppUtils.showProgressDialog(this);

        // Statuses that are valid for each mode: newUser accepts new and unregistered users,
        // existingUser accepts registered, OTP-pending and incomplete-profile users, and every
        // other pair shows an error dialog. For example, a Facebook result (password null) in
        // newUser mode with a new-user status clears the stored profile, then calls
        // loginWithSocialAccount with "NEW USER", which opens the card selector.
        requestManager.userStatus(emailId, new ApiManager.UserStatusListener() {
            @Override
            public void onNewUser() {
                AppLogger.verbose("LoginOptionsActivity", "new user");
                AppUtils.dismissProgressDialog();
                if (userMode.equals("newUser")) {
                    // Previous session, database and order data are cleared before a new account
                    // is logged in, so no earlier profile remains.
                    clearStoredProfile();
                    if (password == null) {
                        loginWithSocialAccount(emailId, "NEW USER");
                    } else {
                        loginWithPassword(emailId, password, "NEW USER");
                    }
                } else if (userMode.equals("existingUser")) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_exist_sign_up_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                }
            }

            @Override
            public void onUserUnregistered() {
                AppLogger.verbose("LoginOptionsActivity", "onUnregisteredUser user");
                AppUtils.dismissProgressDialog();
                if (userMode.equals("newUser")) {
                    clearStoredProfile();
                    if (password == null) {
                        loginWithSocialAccount(emailId, "EXISTING USER UNREGISTERED");
                    } else {
                        loginWithPassword(emailId, password, "EXISTING USER UNREGISTERED");
                    }
                } else if (userMode.equals("existingUser")) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_exist_sign_up_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                }
            }

            @Override
            public void onUserRegistered() {
                AppLogger.verbose("LoginOptionsActivity", "onRegisteredUser user");
                AppUtils.dismissProgressDialog();
                if (userMode.equals("newUser")) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_exist_login_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                } else if (userMode.equals("existingUser")) {
                    // Unlike the OTP-pending and incomplete-profile cases, clearStoredProfile is not
                    // called here, so the stored profile data is kept.
                    loginExistingUser(emailId, password, "EXISTING USER REGISTERED");
                }
            }

            @Override
            public void onOtpPending() {
                AppLogger.verbose("LoginOptionsActivity", "onOtpNotVerifiedUser user");
                AppUtils.dismissProgressDialog();
                if (userMode.equals("newUser")) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_exist_login_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                } else if (userMode.equals("existingUser")) {
                    clearStoredProfile();
                    loginExistingUser(emailId, password, "REGUSER OTP NOT VALIDATED");
                }
            }

            @Override
            public void onProfileIncomplete() {
                AppLogger.verbose("LoginOptionsActivity", "onUserProfileIncompleteUser user");
                AppUtils.dismissProgressDialog();
                if (userMode.equals("newUser")) {
                    AppUtils.showErrorDialog(getString(R.string.email_not_exist_login_error), getString(R.string.ok), true, LoginOptionsActivity.this);
                } else if (userMode.equals("existingUser")) {
                    clearStoredProfile();
                    loginExistingUser(emailId, password, "REGUSER INCOMPLETE PROFILE");
                }
            }
        }, this, this);
    }

    /**
     * The userStatus string is chosen by attemptLogin; only "NEW USER" and "EXISTING USER
     * UNREGISTERED" lead anywhere, and any other value stores the token without changing screens.
     */
    private void loginWithPassword(final String emailId, String password, final String userStatus) {
        AppUtils.showProgressDialog(this);
        requestManager.verifyEmail(emailId, password, AppUtils.getLocale(), new ApiManager.VerifyEmailListener() {
            @Override
            public void onEmailVerified(String accessToken) {
                AppUtils.dismissProgressDialog();
                AppLogger.verbose("LoginOptionsActivity", "Email Success");

                // The token and email are written to the session, the user database and
                // preferences, so all three hold the same values before the next screen opens.
                sessionManager.setLoginType(0);
                sessionManager.setEmail(emailId);
                sessionManager.setCommunicationEmail(emailId);
                sessionManager.setAccessToken(accessToken);

                userDatabase.setUserIntProperty("loginType", 0);
                userDatabase.setUserProperty("email", emailId);
                userDatabase.setUserProperty("communicationEmail", emailId);
                userDatabase.setUserProperty("accessToken", accessToken);

                PreferenceStore.putString(LoginOptionsActivity.this, "access_token", accessToken);


                if (userStatus.equals("NEW USER")) {
                    openCardSelector();
                } else if (userStatus.equals("EXISTING USER UNREGISTERED")) {
                    // Only the unregistered case marks the session as a returning user before
                    // verification.
                    SessionManager.isReturningUser = true;

                    openVerification();
                }
            }
        }, this, this);
    }

    private void loginWithSocialAccount(final String emailId, final String userStatus) {
        AppUtils.showProgressDialog(this);
        // Sends the provider from loginType together with the social id and token stored by
        // onActivityResult.
        requestManager.verifyEmailWithSocialLogin(emailId, loginType, userToken, userId, new ApiManager.VerifyEmailListener() {
            @Override
            public void onEmailVerified(String accessToken) {
                AppUtils.dismissProgressDialog();
                // Unlike the password path, the session also gets the provider's first and last
                // name, and the communication email is written only to the database.
                sessionManager.setLoginType(loginType);
                sessionManager.setFirstName(firstName);
                sessionManager.setLastName(lastName);
                sessionManager.setEmail(emailId);
                sessionManager.setAccessToken(accessToken);

                userDatabase.setUserIntProperty("loginType", loginType);
                userDatabase.setUserProperty("email", emailId);
                userDatabase.setUserProperty("communicationEmail", emailId);
                userDatabase.setUserProperty("accessToken", accessToken);


                PreferenceStore.putString(LoginOptionsActivity.this, "access_token", accessToken);
                if (userStatus.equals("NEW USER")) {
                    openCardSelector();
                } else if (userStatus.equals("EXISTING USER UNREGISTERED")) {
                    openVerification();
                }
            }
        }, this, this);
    }

    /**
     * Resets PROFILE_MODE to "PROFILE_FIRST_TIME_GENERATE" and clears the session, the user
     * database and the shared DeliveryOrder instance.
     */
    private void clearStoredProfile() {
        PreferenceStore.putString(this, "PROFILE_MODE", "PROFILE_FIRST_TIME_GENERATE");
        sessionManager.clearSessionData();
        userDatabase.clearAll();
        DeliveryOrder.getInstance().clearInstance();
    }

    private void loginExistingUser(final String emailId, String password, final String userStatus) {
        // Password users sign in again to get a new access token; social users only have their
        // login type checked by the server, no token is stored on that path, and no progress
        // dialog is shown.
        if (loginType == 0) {
            AppUtils.showProgressDialog(this);
            requestManager.signIn(emailId, password, new ApiManager.SignInListener() {
                @Override
                public void onSignedIn(String accessToken) {
                    AppUtils.dismissProgressDialog();
                    // Both branches store "NOT_LOGGED_IN" for LOGGED_IN_MODE and then let
                    // proceedAfterLogin choose the next screen.
                    PreferenceStore.putString(LoginOptionsActivity.this, "LOGGED_IN_MODE", "NOT_LOGGED_IN");
                    AppLogger.verbose("LoginOptionsActivity", "Sign in success");

                    PreferenceStore.putString(LoginOptionsActivity.this, "access_token", accessToken);
                    userDatabase.setUserProperty("accessToken", accessToken);
                    sessionManager.setAccessToken(accessToken);

                    proceedAfterLogin(emailId, userStatus);
                }
            }, this, this);
        } else {
            requestManager.validateLoginType(emailId, loginType, new ApiManager.ValidateLoginTypeListener() {
                @Override
                public void onLoginTypeValidated() {
                    PreferenceStore.putString(LoginOptionsActivity.this, "LOGGED_IN_MODE", "NOT_LOGGED_IN");
                    sessionManager.setLoginType(loginType);
                    userDatabase.setUserIntProperty("loginType", loginType);

                    proceedAfterLogin(emailId, userStatus);
                }
            }, this, this);
        }
    }

    @Override
    public void onServerError(int serverErrorCode) {
        // 4009 dismisses the progress dialog and shows the invalid-credentials message, and 4010
        // shows the token-expired dialog. 4001 is ignored here with no dialog and no dismissal,
        // and every other code goes to the base class.
        if (serverErrorCode == 4009) {
            AppUtils.dismissProgressDialog();
            String serverErrorMessage = getResources().getString(R.string.invalid_credentials);
            AppUtils.showErrorDialog(serverErrorMessage, getString(R.string.ok), true, LoginOptionsActivity.this);
        } else if (serverErrorCode == 4010) {
            AppUtils.showTokenExpiredDialog(this);
        } else if (serverErrorCode != 4001) {
            super.onServerError(serverErrorCode);
        }
    }

    private void proceedAfterLogin(String emailId, String userStatus) {
        // The server's answer about the user picks the next step: the home screen, an OTP
        // fragment, the card selector, the city selector, verification or the profile screen.
        requestManager.fetchUserDetail(emailId, userStatus, new ApiManager.UserDetailListener() {
            @Override
            public void onUserFound() {
                // Notifications are turned on only for social logins when a "gcm_token" is stored;
                // the request's result is not waited for before the home screen opens.
                if (loginType != 0) {
                    String gcmToken = PreferenceStore.getString(AlBayanApplication.getAppContext(), "gcm_token");
                    if (gcmToken != null) {
                        turnOnNotifications();
                    }
                }

                Intent intent = new Intent(LoginOptionsActivity.this, DeliveryHomeActivity.class);
                // As in openCardSelector, the new activity replaces the whole task and this one
                // finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onUserRegistered(String mobile, String accessToken, String name, String registrationDate, Boolean hasIrtawi) {
                // hasIrtawi decides which OTP mode showConfirmationFragment opens.
                showConfirmationFragment(hasIrtawi);
            }

            @Override
            public void onUserUnregistered() {
                openCardSelector();
            }

            @Override
            public void onProfileIncomplete() {
                showCitySelector();
            }

            @Override
            public void onOtpNotValidated() {
                resendOtpToVerifyAccount();
            }

            @Override
            public void onUserExisting() {
                openVerification();
            }

            @Override
            public void onProfileUpdated() {
                // Stores "PROFILE_FIRST_TIME_GENERATED", the value that follows the
                // "PROFILE_FIRST_TIME_GENERATE" written by clearStoredProfile, before opening the
                // profile screen.
                SessionManager.isReturningUser = true;
                PreferenceStore.putString(LoginOptionsActivity.this, "PROFILE_MODE", "PROFILE_FIRST_TIME_GENERATED");

                Intent intent = new Intent(LoginOptionsActivity.this, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, this, this);
    }

    private void turnOnNotifications() {
        // Uses the access token stored in the session by the login steps before it.
        requestManager.turnOnNotifications(sessionManager.getAccessToken(), new ApiManager.TurnOnNotificationListener() {
            @Override
            public void onNotificationEnabled() {

            }

        }, this, this);
    }

    private void resendOtpToVerifyAccount() {
        // Requests an OTP with the session token, and only after the server confirms does it open
        // the verify-account OTP fragment. CLEAR_BACK_STACK_AND_REPLACE removes the earlier
        // fragments, so back does not return to the login options.
        requestManager.sendOtpForAccessToken(sessionManager.getAccessToken(), false, true, new ApiManager.OtpSendListener() {
            @Override
            public void onOtpSent() {
                OtpConfirmationFragment otpConfirmationFragment = OtpConfirmationFragment.newInstance("PROCEED_TO_VERIFY_ACCOUNT");
                showFragment(otpConfirmationFragment, otpConfirmationFragment.getClass().getName(), 0, 0,
                        BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
            }
        }, this, this);
    }


    private void openVerification() {

        Intent newIntent = new Intent(this, VerificationActivity.class);
        // The verification screen is asked to show a back button even though the task is cleared
        // below.
        newIntent.putExtra("shouldShowBackButton", true);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        finish();
    }

    private void showCitySelector() {
        // Shown after the back stack is cleared, so the city selector becomes the only fragment in
        // the flow.
        CitySelectorFragment accountSelectCityFragment = CitySelectorFragment.newInstance();
        showFragment(accountSelectCityFragment, accountSelectCityFragment.getClass().getName(), 0, 0,
                BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
    }

    private void showConfirmationFragment(final Boolean hasIrtawi) {
        // hasIrtawi is unboxed both in the request and in the if below, so it must be non-null. It
        // selects "PROCEED_TO_VERIFY_ACCOUNT" when true and "PROCEED_TO_CREATE_ACCOUNT" when
        // false.
        requestManager.sendOtpForAccessToken(sessionManager.getAccessToken(), false, hasIrtawi, new ApiManager.OtpSendListener() {
            @Override
            public void onOtpSent() {
                OtpConfirmationFragment otpConfirmationFragment;
                if (hasIrtawi) {
                    otpConfirmationFragment = OtpConfirmationFragment.newInstance("PROCEED_TO_VERIFY_ACCOUNT");
                } else {
                    otpConfirmationFragment = OtpConfirmationFragment.newInstance("PROCEED_TO_CREATE_ACCOUNT");
                }
                // A plain REPLACE keeps the back stack here, unlike the other OTP and city
                // fragments, which clear it.
                showFragment(otpConfirmationFragment, otpConfirmationFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
            }
        }, this, this);
    }

}
