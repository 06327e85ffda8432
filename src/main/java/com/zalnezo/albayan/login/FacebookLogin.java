/*
 * Runs a Facebook login as a screen that returns its outcome to the activity that started it for a
 * result. Creating it launches the login for the public profile and email permissions. The SDK's
 * answer comes back through onActivityResult, which hands it to callbackManager and so to the
 * registered callback. On success a Graph "me" request fetches the email asynchronously, and its
 * completion sets RESULT_OK with the user id, token, email and any profile names. Cancel, error or
 * a missing email set RESULT_CANCELED with an FB_CALL_BACK code, and onDestroy logs out of the
 * SDK.
 */
package com.zalnezo.albayan.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalnezo.albayan.AppLogger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends AppCompatActivity {
    /**
     * Created in onCreate before the login starts. onActivityResult forwards to it, so it must
     * exist before any result arrives.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        startFacebookLogin();
    }

    private void startFacebookLogin() {
        // The login screen is launched before the callback is registered. This still works because
        // the result is only delivered later, when onActivityResult passes it to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "email"));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    public void handleLoginResult(final LoginResult loginResult) {

                        GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback = new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, final GraphResponse response) {
                                try {

                                    // getString throws JSONException when the response has no
                                    // email field, for example when the user declined that
                                    // permission. That sends control to the catch branch, which
                                    // reports FB_CB_NO_EMAIL.
                                    String email = response.getJSONObject().getString("email");
                                    AppLogger.verbose("Debug-", "Email " + email);
                                    AppLogger.verbose("Debug-", "Email " + response.getJSONObject().has("email"));
                                    AppLogger.verbose("Debug-", "Obj " + object.toString());

                                    Profile profile = Profile.getCurrentProfile();
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    AccessToken token = loginResult.getAccessToken();
                                    bundle.putString("fb_user_id", token.getUserId());
                                    // Profile.getCurrentProfile() can return null, in which case
                                    // the first and last name keys are left out of the bundle, so
                                    // the caller must treat them as optional.
                                    if (profile != null) {
                                        bundle.putString("fb_first_name", profile.getFirstName());
                                        bundle.putString("fb_last_name", profile.getLastName());
                                    }
                                    bundle.putString("fb_user_token", token.getToken());
                                    bundle.putString("fb_user_email", email);
                                    data.putExtras(bundle);
                                    setResult(RESULT_OK, data);

                                    // finish() only schedules the close, so the code after it in
                                    // this method, including the final log of the response, still
                                    // runs.
                                    finish();
                                } catch (JSONException e) {
                                    AppLogger.verbose("Debug-", "Exp " + e.toString());
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FB_CALL_BACK", "FB_CB_NO_EMAIL");
                                    data.putExtras(bundle);
                                    setResult(RESULT_CANCELED, data);

                                    finish();
                                    e.printStackTrace();
                                }
                                AppLogger.verbose("Debug-", response.toString());
                            }

                        };

                        GraphRequest graphRequest = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                graphJSONObjectCallback);
                        Bundle parameters = new Bundle();
                        // Only the email field is requested; the user id comes from the access
                        // token and the names from Profile.
                        parameters.putString("fields", "email");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("FB_CALL_BACK", "FB_CB_CANCELLED");
                        data.putExtras(bundle);
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        // The error message is shown to the user before the screen closes, since
                        // the caller receives only the FB_CB_ERROR code.
                        Toast.makeText(FacebookLogin.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("FB_CALL_BACK", "FB_CB_ERROR");
                        data.putExtras(bundle);
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered FacebookCallback would never be called, and the
        // activity would stay open with no result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Paired with activateApp in onResume, so the SDK's app-event logging tracks when this
        // screen is in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Logging out here ends the SDK session when the screen is destroyed, so the caller gets
        // the token only through the result bundle.
        LoginManager.getInstance().logOut();
    }

}
