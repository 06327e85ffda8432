/*
 * Decides where the app goes at launch from the LOGGED_IN_MODE preference. A logged-in user who is
 * online has the app version validated, then user details fetched, then the delivery home opened.
 * When offline, or when onError or onServerError is called, the session is rebuilt from the stored
 * profile and home opens anyway. A user who is not logged in sees the splash for two seconds and
 * then the login screen. onPause finishes the activity, so the splash leaves the back stack once
 * the next screen covers it.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.database.UserProfile;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;

import java.util.Locale;

public class SplashActivity extends ApiRequestBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkLoginState();
    }

    private void checkLoginState() {
        String mode = PreferenceStore.getString(this, "LOGGED_IN_MODE");
        // Online, the app version is checked first. Offline, the session is restored from the
        // stored profile and home opens.
        if (mode != null && mode.equals("LOGGED_IN")) {
            if(AppUtils.isNetworkConnected()){
                validateAppVersion();
            } else{
                restoreSessionFromProfile();
                showHome();
            }

        } else {
            // Show the splash for two seconds before opening the login screen
            Thread t = new Thread() {
                // The wait runs on a background thread; startActivity sits in finally, so the
                // login screen opens even if the sleep is interrupted.
                @Override
                public void run() {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }
            };
            t.start();
        }
    }

    private void validateAppVersion(){
        AppUtils.showProgressDialog(this);
        // The access token is read from the local user database, not the session.
        requestManager.validateVersion(userDatabase.getUserProperty("accessToken"), new ApiManager.ValidateVersionListener() {
            @Override
            public void onVersionValidated(int status, String message) {
                AppUtils.dismissProgressDialog();
                // Status 1 continues home, 2 offers an update dialog whose cancel still continues
                // home, and 3 shows a forced update dialog with no way onward from here; any other
                // status leaves the splash showing.
                switch (status){
                    case 1:{
                        navigateToHome();
                        break;
                    }
                    case 2:{
                        AppUtils.showUpdateDialog(SplashActivity.this, message, new AppUtils.DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                navigateToHome();
                            }
                        });
                        break;
                    }
                    case 3:{
                        AppUtils.showForceUpdateDialog(SplashActivity.this, message);
                        break;
                    }
                }

            }
        }, this, this);
    }

    private void navigateToHome(){
        // The email comes from the local database; the home screen opens only after the details
        // fetch succeeds.
        String email = userDatabase.getUserProperty("email");
        requestManager.fetchUserDetailByEmailId(email, new ApiManager.UserDetailForExistingListener() {
            @Override
            public void onUserDetailForExistingFetched() {
                showHome();
            }
        }, this, this);
    }

    private void showHome() {
        // supportMode is cleared before every move to the home screen.
        supportMode = false;
        startActivity(new Intent(SplashActivity.this, DeliveryHomeActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash once another activity covers it.
        finish();
    }

    private void restoreSessionFromProfile(){
        // With no stored user, the session is left as it is and home still opens.
        UserProfile user = userDatabase.getUser();
        if(user != null){
            // Each missing field becomes 0 or an empty string, so these session values are never
            // null.
            userSession.setLoginType(user.getLoginType() != null ? user.getLoginType() : 0);
            userSession.setCity(user.getCity() != null ? user.getCity() : "");
            userSession.setLocality(user.getLocality() != null ? user.getLocality() : "");
            userSession.setEmail(user.getEmail() != null ? user.getEmail() : "");
            // A missing communication email falls back to the login email, or to an empty string.
            if(user.getCommunicationEmail() != null){
                userSession.setCommunicationEmail(user.getCommunicationEmail());
            } else{
                userSession.setCommunicationEmail(user.getEmail() != null ? user.getEmail() : "");
            }
            userSession.setFirstName(user.getFirstName() != null ? user.getFirstName() : "");
            userSession.setLastName(user.getLastName() != null ? user.getLastName() : "");
            userSession.setAccessToken(user.getAccessToken() != null ? user.getAccessToken() : "");
            userSession.setMobileNumber(user.getMobileNumber() != null ? user.getMobileNumber() : "");
            userSession.setStreet1(user.getStreet1() != null ? user.getStreet1() : "");
            userSession.setStreet2(user.getStreet2() != null ? user.getStreet2() : "");
            userSession.setCorporateCode(user.getCorporateCode() != null ? user.getCorporateCode() : "");
            // The card number is stored upper-cased.
            userSession.setIrtawiCardNumber(user.getIrtawiCardNumber() != null ? user.getIrtawiCardNumber().toUpperCase() : "");
            userSession.setReferenceCustomerNumber(user.getReferenceCustomerNumber() != null ? user.getReferenceCustomerNumber() : "");
            // A location is set only when both latitude and locality are stored; otherwise the
            // session location is not touched.
            if(user.getLatitude() != null && user.getLocality() != null){
                Address address = new Address(Locale.ENGLISH);
                address.setLatitude(user.getLatitude());
                address.setLongitude(user.getLongitude());
                userSession.setLocation(address);
            }
            userSession.setTranslatedName(user.getTranslatedName() != null ? user.getTranslatedName() : "");
            userSession.setTranslatedAddress(user.getTranslatedAddress() != null ? user.getTranslatedAddress() : "");
            userSession.setTranslatedAddress2(user.getTranslatedAddress2() != null ? user.getTranslatedAddress2() : "");
            userSession.setArabicCityName(user.getArabicCityName() != null ? user.getArabicCityName() : "");
            userSession.setArabicLocalityName(user.getArabicLocalityName() != null ? user.getArabicLocalityName() : "");
        }
    }

    @Override
    public void onError(int errorResourceId) {
        // Errors from either request still lead home, using the stored profile instead of fresh
        // data.
        restoreSessionFromProfile();
        showHome();
    }

    @Override
    public void onServerError(int serverErrorCode) {
        restoreSessionFromProfile();
        showHome();
    }
}
