/*
 * Collects corporate-card details in static fields shared by the corporate-code profile screens
 * and commits them to the server and local storage. finishEditing marks the edit as saved,
 * optionally submits the corporate card CRM request, and then sends a profile update. That update
 * is built from the session, the local database and the static fields. When the update succeeds,
 * the card type, the card names and either the corporate code or the member id are written to both
 * the session and the database, and the host's OnBackListener is called. Subclasses set the static
 * fields before calling finishEditing, and the host activity must implement OnBackListener.
 */
package com.zalnezo.albayan.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.CorporateCardCrmListener;
import com.zalnezo.albayan.api.ApiManager.UserUpdateListener;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.c.UserProfile;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;

public class ProfileCorporateCodeBaseFragment extends ApiRequestBaseFragment {
    /**
     * These fields are static, so a value set through one instance is seen by every instance of
     * this class and its subclasses for the life of the process. Empty strings are the unset
     * defaults.
     */
    protected static String corporateCode="", memberId="", cardName = "", arabicCardName = "";
    protected static int cardType = 0;
    /**
     * This is set only between onAttach and onDetach, and saveProfile's success handler calls it
     * to leave the screen.
     */
    protected ProfileSubmitCorporateCodeFragment.OnBackListener callback;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host context does not implement
        // OnBackListener, so the fragment cannot attach to any other activity.
        callback = (ProfileSubmitCorporateCodeFragment.OnBackListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it on detach drops the fragment's reference to the activity.
        callback = null;
    }

    /**
     * Builds the user entity for the profile update from the session data
     */
    private UserProfile buildUserEntity() {
        final UserProfile userEntity = new UserProfile();
        // The first name follows the Arabic-mode flag; the email is the communication email either
        // way. The last name is always taken from getLastName.
        if (SessionManager.isArabicMode) {
            userEntity.setCommunicationEmail(sessionManager.getCommunicationEmail());
            userEntity.setName(sessionManager.getTranslatedName());
        } else {
            userEntity.setCommunicationEmail(sessionManager.getCommunicationEmail());
            userEntity.setName(sessionManager.getFirstName());
        }

        userEntity.setName2(sessionManager.getLastName());
        // The mobile number is converted to English numerals before it is placed in the request.
        userEntity.setMobileNo(AppUtils.toEnglishNumerals(sessionManager.getMobileNumber()));

        // The static flag chooses between the address held in the session and the address stored
        // as user properties in the local database.
        if (SessionManager.useSessionAddress) {
            userEntity.setAddress(sessionManager.getStreet1());
            userEntity.setAddress2(sessionManager.getStreet2());
            userEntity.setCity(sessionManager.getCity());
            userEntity.setLocality(sessionManager.getLocality());
        } else {
            userEntity.setAddress(database.getUserProperty("street1"));
            userEntity.setAddress2(database.getUserProperty("street2"));
            userEntity.setCity(database.getUserProperty("city"));
            userEntity.setLocality(database.getUserProperty("locality"));
        }

        userEntity.setName2(sessionManager.getLastName());
        // The access token for the update comes from PreferenceStore, while
        // sendCorporateCodeRequest takes its token from the session.
        userEntity.setAccessToken(PreferenceStore.getString(getActivity(), "access_token"));

        userEntity.setCorporateCard(corporateCode);
        userEntity.setMemberId(memberId);
        userEntity.setCardType(cardType);

        // Latitude and longitude are set only when the session has a location; otherwise they keep
        // UserProfile's defaults.
        if (sessionManager.getLocation() != null) {
            userEntity.setLatitude(sessionManager.getLocation().getLatitude());
            userEntity.setLongitude(sessionManager.getLocation().getLongitude());
        }

        // Any +971 is stripped from the session number before it is compared with the stored
        // number. For example, "+971X" against a stored "X" counts as unchanged. Because this runs
        // after finishEditing writes PROFILE_EDIT_SAVED, a mismatch overwrites that value with
        // PROFILE_EDIT.
        if (!sessionManager.getMobileNumber().replace("+971", "").equals(database.getUserProperty("mobileNumber"))) {
            PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT");
        }

        // The translation block is filled in either language mode. The Arabic city and locality
        // names fall back to the plain names when they are empty strings.
        userEntity.getTranslation().setName(sessionManager.getTranslatedName());
        userEntity.getTranslation().setAddress2(sessionManager.getTranslatedAddress2());
        userEntity.getTranslation().setAddress1(sessionManager.getTranslatedAddress());
        userEntity.getTranslation().setCity(((sessionManager.getArabicCityName().equals("")) ?
                sessionManager.getCityName() : sessionManager.getArabicCityName()));
        userEntity.getTranslation().setLocality((sessionManager.getArabicLocalityName().equals("") ?
                sessionManager.getLocalityName() : sessionManager.getArabicLocalityName()));

        return userEntity;
    }

    private void sendCorporateCodeRequest() {
        // The card type is sent as text, so 2 becomes "2". The success listener is empty, so a
        // successful submission has no follow-up action here.
        requestManager.submitCorporateCardCrm(sessionManager.getAccessToken(), String.valueOf(cardType), corporateCode, false, new CorporateCardCrmListener() {
            @Override
            public void onCorporateCardCrmSubmitted() {

            }
        }, this, this);
    }

    private void saveProfile() {
        requestManager.updateUser(buildUserEntity(), new UserUpdateListener() {
            @Override
            public void onUserUpdated() {
                // The success message is shown through the error-dialog helper.
                AppUtils.showErrorDialog(getString(R.string.corporate_code_update_success_message), getString(R.string.ok),
                        true, getActivity());

                // The session and the database are updated with the same values so that both agree
                // after the save.
                sessionManager.setCardType(cardType);
                sessionManager.setCardName(cardName);
                sessionManager.setArabicCardName(arabicCardName);

                database.setUserIntProperty("cardType", cardType);
                database.setUserProperty("cardName", cardName);
                database.setUserProperty("arabicCardName", arabicCardName);

                // Exactly one of corporate code and member id is kept, in both the session and the
                // database. An empty memberId stores the code; otherwise the code is
                // cleared.
                if (TextUtils.isEmpty(memberId)) {
                    sessionManager.setMemberId("");
                    sessionManager.setCorporateCode(corporateCode);

                    database.setUserProperty("corporateCode", corporateCode);
                    database.setUserProperty("memberId", "");
                } else {
                    sessionManager.setCorporateCode("");
                    sessionManager.setMemberId(memberId);

                    database.setUserProperty("corporateCode", "");
                    database.setUserProperty("memberId", memberId);
                }

                // The host activity closes the flow, so the card details are stored before this
                // call.
                callback.onCancelPressed();
            }
        }, this, this);
    }

    /**
     * The steps run in order: the edit flag, then the optional CRM request, then the profile save.
     * Both requests are issued in turn without waiting for each other's result.
     */
    protected void finishEditing(boolean shouldSendSupportRequest) {
        PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT_SAVED");

        if (shouldSendSupportRequest) {
            sendCorporateCodeRequest();
        }

        saveProfile();
    }
}
