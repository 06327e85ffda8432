/*
 * Hosts the profile fragments and picks between them using the PROFILE_MODE preference. In normal
 * mode with a network, onCreate fetches the user's details by email before showing the profile
 * fragment; otherwise it shows the fragment at once. Fragment callbacks then choose the next
 * screen: completing the profile leads a first-time, non-returning user to
 * ProfileCorporateCodeDoneFragment and updates the stored modes, and anyone else to the delivery
 * home. Cancel and image picking swap in the matching fragment, and portrait is forced at creation
 * and on every configuration change.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.profile.CorporateCodeFragment;
import com.zalnezo.albayan.ui.profile.ProfileCorporateCodeDoneFragment;
import com.zalnezo.albayan.ui.profile.ProfileFragment;
import com.zalnezo.albayan.ui.profile.ProfileSubmitCorporateCodeFragment;

public class ProfileActivity extends ApiRequestBaseActivity implements ProfileFragment.ProfileListener, ProfileSubmitCorporateCodeFragment.OnBackListener, CorporateCodeFragment.OnImagePickedListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window pans instead of resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String mode = PreferenceStore.getString(this, "PROFILE_MODE");
        // A missing mode, any other mode or no network skips the fetch and shows the stored
        // profile.
        if(mode != null && mode.equals("PROFILE_NORMAL") && AppUtils.isNetworkConnected()) {
            loadProfileDetails();
        } else {
            showProfileFragment();
        }
    }

    private void loadProfileDetails(){
        showProfileMenuButton(false);
        AppUtils.showProgressDialog(this);
        // The profile fragment appears only from the success listener, after the details have been
        // fetched.
        requestManager.fetchUserDetailByEmailId(userSession.getEmail(), new ApiManager.UserDetailForExistingListener() {
            @Override
            public void onUserDetailForExistingFetched() {
                AppUtils.dismissProgressDialog();
                showProfileFragment();
            }
        }, this, this);
    }

    private void showProfileFragment(){
        // Each time the profile fragment is shown, PROFILE_EDIT_MODE is reset to
        // PROFILE_EDIT_SAVED.
        PreferenceStore.putString(this, "PROFILE_EDIT_MODE", "PROFILE_EDIT_SAVED");
        ProfileFragment profileFragment = ProfileFragment.newInstance();
        showFragment(profileFragment, profileFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.ADD);
    }

    @Override
    public void onProfileComplete() {
        String mode = PreferenceStore.getString(this, "PROFILE_MODE");
        if(mode != null && mode.equals("PROFILE_FIRST_TIME_GENERATED") && !SessionManager.isReturningUser){
            // LOGGED_IN sends later launches down SplashActivity's logged-in path, and
            // PROFILE_NORMAL makes this activity fetch details on its next start.
            PreferenceStore.putString(this, "LOGGED_IN_MODE", "LOGGED_IN");
            PreferenceStore.putString(this, "PROFILE_MODE", "PROFILE_NORMAL");
            ProfileCorporateCodeDoneFragment profileThankYouFragment = ProfileCorporateCodeDoneFragment.newInstance();
            showFragment(profileThankYouFragment, profileThankYouFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
        } else{
            startActivity(new Intent(this, DeliveryHomeActivity.class));
            finish();
        }
    }

    @Override
    public void onCancelPressed() {
        String mode = PreferenceStore.getString(this, "PROFILE_MODE");
        // Users in normal mode and returning users go back to the profile fragment; everyone else
        // lands on ProfileCorporateCodeDoneFragment, with the back stack cleared either way.
        if(mode != null && (mode.equals("PROFILE_NORMAL") || SessionManager.isReturningUser)) {
            ProfileFragment profileFragment = ProfileFragment.newInstance();
            showFragment(profileFragment, profileFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
        } else {
            ProfileCorporateCodeDoneFragment profileThankYouFragment = ProfileCorporateCodeDoneFragment.newInstance();
            showFragment(profileThankYouFragment, profileThankYouFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
        }
    }

    @Override
    public void onImagePicked(Uri selectedImage,String cardName) {
        ProfileSubmitCorporateCodeFragment profileSubmitCorporateCodeFragment = ProfileSubmitCorporateCodeFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("corp_card_type",cardName);
        // The image URI travels as a string in the fragment arguments, together with the card
        // name.
        bundle.putString("corpcode_image_uri", selectedImage.toString());
        profileSubmitCorporateCodeFragment.setArguments(bundle);

        // Put on the back stack, so Back returns to the fragment that picked the image.
        showFragment(profileSubmitCorporateCodeFragment, profileSubmitCorporateCodeFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait is requested again before the base class handles the change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

}
