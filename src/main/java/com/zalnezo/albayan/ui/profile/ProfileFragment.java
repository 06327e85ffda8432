/*
 * Shows and edits the signed-in user's profile, meaning the name, email, mobile, address and card
 * details, and submits it either as a first-time card sign-up or as a profile update. On resume
 * the fields are filled from the session. The static flags inputsSaved and addressEdited on
 * SessionManager make unsaved drafts win over stored values when the user comes back from the map,
 * address or corporate code screens. The stored "PROFILE_MODE" and "PROFILE_EDIT_MODE" strings
 * decide which header, buttons and toolbar action (Done or Save) appear, and text watchers switch
 * to Save once the user makes a valid edit. A submission passes through validateAndSubmit, then an
 * optional translation step when Arabic text is present, then submitCardRequest or saveProfile; a
 * changed mobile number is sent through number validation and an OTP screen first.
 */
package com.zalnezo.albayan.ui.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.EditOtpListener;
import com.zalnezo.albayan.api.ApiManager.MapCoordinateListener;
import com.zalnezo.albayan.api.ApiManager.ValidateMobileNumberListener;
import com.zalnezo.albayan.api.ApiManager.SignUpListener;
import com.zalnezo.albayan.api.ApiManager.TranslationListener;
import com.zalnezo.albayan.api.ApiManager.UserUpdateListener;
import com.zalnezo.albayan.api.model.AddressPairs;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.c.UserProfile;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.otp.OtpConfirmationFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The Profile Fragment to display user information.
 */
public class ProfileFragment extends ApiRequestBaseFragment implements View.OnClickListener {
  /**
   * Host callback, set in onAttach from the attaching context and set back to null in onDetach;
   * the profile flow uses it to tell the host it has finished.
   */
  private ProfileListener listener;
  private EditText nameEdit;
  private EditText emailEdit;
  private EditText mobileEdit;
  private EditText addressEdit;
  private Button generateButton;
  private TextView usernameText;
  private TextView welcomeText;
  private TextView furtherCommunicationText;
  private Button corporateCodeButton;
  private Button corporateCodeChangeButton;
  private Button cardNoButton;
  private LinearLayout topLayout;
  private LinearLayout corporateCardContainer;
  private LinearLayout mobileContainer;
  private ScrollView scrollView;
  /**
   * Copy of the "PROFILE_MODE" preference. Each method that branches on it reads the preference
   * again first, so a value written by another screen or by submitCardRequest takes effect.
   */
  private String profileMode;
  private TextView corporateCardNumberText;
  private TextView corporateCardMessageText;
  /**
   * Validity flags for the three editable fields. The watchers and validateAndSubmit recompute
   * them; saveProfile and submitCardRequest check all three and send no request when any is false.
   */
  private boolean nameValid = true;
  private boolean emailValid = true;
  private boolean mobileValid = true;
  /**
   * True after applyEditMode("PROFILE_EDIT"). It is cleared after a successful save, or when
   * sendOtpForMobile finds the mobile unchanged, and onSaveClicked reads it to choose between
   * saving and finishing.
   */
  private boolean editMode;
  /**
   * Runs after each change to the mobile field. It validates the field again, and a valid edit
   * outside first-time generation stores "PROFILE_EDIT" so that onResume shows the Save action
   * again after navigation.
   */
  private TextWatcher mobileWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      //no implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      //no implementation
    }

    @Override
    public void afterTextChanged(Editable s) {
      mobileValid = AppUtils.validateMobileNumber(mobileEdit);
      if (mobileValid) {
        profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");
        // During "PROFILE_FIRST_TIME_GENERATE" the generate button is how the form is submitted,
        // so edits there must not install the Save toolbar action.
        if (!profileMode.equals("PROFILE_FIRST_TIME_GENERATE")) {
          PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT");
          applyEditMode("PROFILE_EDIT");
        }
      }
    }
  };
  /**
   * Shared by the name and email fields, so a change to either one validates both again, and valid
   * values switch to edit mode as in the mobile watcher.
   */
  private TextWatcher nameEmailWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      //no implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      //no implementation
    }

    @Override
    public void afterTextChanged(Editable s) {
      nameValid = AppUtils.validateNotEmpty(nameEdit, getString(R.string.account_name_error));
      nameValid = AppUtils.validateName(nameEdit);
      emailValid = AppUtils.validateNotEmpty(emailEdit, getString(R.string.email_sign_in_email_error));
      // The email format check runs only when the emptiness check passed, so an empty field gets
      // only the empty-field error.
      if (emailValid) {
        emailValid = AppUtils.isValidEmail(emailEdit);
      }
      if (nameValid && emailValid) {
        profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");
        if (!profileMode.equals("PROFILE_FIRST_TIME_GENERATE")) {
          PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT");
          applyEditMode("PROFILE_EDIT");
        }
      }
    }
  };

  /**
   * Static constructor to return the fragment instance.
   *
   * @return Fragment instance
   */
  public static ProfileFragment newInstance() {
    // Takes no arguments bundle: everything the screen shows comes from the session, the database
    // and the stored preferences.
    return new ProfileFragment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host activity must implement ProfileListener; a failed cast is thrown again with a
      // message that names the context.
      listener = (ProfileListener) context;
    } catch (ClassCastException castException) {
      throw new ClassCastException(context.toString()
          + " must implement ProfileListener");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the same fragment instance across configuration changes, so fields such as editMode
    // and the validity flags survive while the views are recreated.
    setRetainInstance(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_profile, container, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no view there is nothing to wire, so the fragment removes itself from the back stack.
    if (getView() != null) {
      scrollView = (ScrollView) getView().findViewById(R.id.scroll_profile);
      nameEdit =  (EditText) getView().findViewById(R.id.edt_profile_user_name);
      emailEdit =  (EditText) getView().findViewById(R.id.edt_profile_user_email);
      mobileEdit =  (EditText) getView().findViewById(R.id.edt_profile_user_mobile);
      addressEdit =  (EditText) getView().findViewById(R.id.edt_profile_user_address);
      // The text fields start non-focusable so they cannot be typed into until their edit icon is
      // tapped; onResume resets this on every resume.
      nameEdit.setFocusable(false);
      emailEdit.setFocusable(false);
      mobileEdit.setFocusable(false);
      addressEdit.setFocusable(false);

      ImageView icoName = (ImageView) getView().findViewById(R.id.img_profile_user_edit_icon);
      ImageView icoEmail = (ImageView) getView().findViewById(R.id.img_profile_email_edit_icon);
      ImageView icoMobile = (ImageView) getView().findViewById(R.id.img_profile_mobile_edit_icon);
      ImageView icoAddress = (ImageView) getView().findViewById(R.id.img_profile_address_edit_icon);

      // The four icons share one listener, which dispatches on the view id.
      icoName.setOnClickListener(editIconListener);
      icoEmail.setOnClickListener(editIconListener);
      icoMobile.setOnClickListener(editIconListener);
      icoAddress.setOnClickListener(editIconListener);

      usernameText = (TextView) getView().findViewById(R.id.txt_profile_username);
      welcomeText = (TextView) getView().findViewById(R.id.txt_profile_welcome_message);
      furtherCommunicationText = (TextView) getView().findViewById(R.id.txt_profile_further_communication_message);
      furtherCommunicationText.setTypeface(Typeface.DEFAULT_BOLD);
      corporateCardNumberText = (TextView) getView().findViewById(R.id.txt_profile_corporate_card_number);
      corporateCardMessageText = (TextView) getView().findViewById(R.id.txt_profile_corporate_card_message);
      TextView txtViewLocation = (TextView) getView().findViewById(R.id.txt_profile_view_location);
      generateButton = (Button) getView().findViewById(R.id.btn_profile_generate);
      corporateCodeButton = (Button) getView().findViewById(R.id.btn_profile_corporate_code);
      corporateCodeChangeButton = (Button) getView().findViewById(R.id.btn_profile_corporate_code_change);
      cardNoButton = (Button) getView().findViewById(R.id.btn_profile_card_no);
      topLayout = (LinearLayout) getView().findViewById(R.id.layout_profile_top);
      corporateCardContainer = (LinearLayout) getView().findViewById(R.id.profile_having_corporate_card_container);
      mobileContainer = (LinearLayout) getView().findViewById(R.id.layout_profile_mobile_container);
      txtViewLocation.setText(Html.fromHtml(getString(R.string.profile_map_view_location_message)));
      profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");
      // Touching the scroll area hides the keyboard. Returning false leaves the touch unconsumed,
      // so the ScrollView still scrolls.
      scrollView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          AppUtils.hideSoftInput(getView());
          return false;
        }
      });
      // The editable fields and the corporate buttons use the primary color, while the card number
      // button uses black.
      nameEdit.setTextColor(AppUtils.getColorById(R.color.primary));
      emailEdit.setTextColor(AppUtils.getColorById(R.color.primary));
      mobileEdit.setTextColor(AppUtils.getColorById(R.color.primary));
      addressEdit.setTextColor(AppUtils.getColorById(R.color.primary));
      corporateCodeButton.setTextColor(AppUtils.getColorById(R.color.primary));
      corporateCodeChangeButton.setTextColor(AppUtils.getColorById(R.color.primary));
      cardNoButton.setTextColor(Color.BLACK);
      addressEdit.setOnClickListener(this);
      addressEdit.setFocusable(false);
      generateButton.setOnClickListener(this);
      corporateCodeButton.setOnClickListener(this);
      corporateCodeChangeButton.setOnClickListener(this);
      txtViewLocation.setOnClickListener(this);
      // Tells the session that the profile screen was opened, through the sessionManager field
      // inherited from the base fragment.
      sessionManager.onProfileScreenOpened();
    } else {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    super.onStart();
    // Hides the delivery buttons while the profile is on screen.
    deliveryButtonController.showDeliveryButtons(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    // The order matters here. Focus is reset, the mode layout and saved edit mode are applied, and
    // the fields are filled. The watchers are attached only at the end, so filling the fields does
    // not trigger validation or switch the screen into edit mode.
    super.onResume();
    nameEdit.setFocusable(false);
    emailEdit.setFocusable(false);
    mobileEdit.setFocusable(false);
    addressEdit.setFocusable(false);
    applyProfileMode();
    // Restores the Save action after the user returns from another screen. Any other stored value,
    // such as "PROFILE_EDIT_SAVED", reaches the default branch of applyEditMode and changes
    // nothing.
    String mProfileEditMode = PreferenceStore.getString(getActivity(), "PROFILE_EDIT_MODE");
    if (mProfileEditMode != null) {
      applyEditMode(mProfileEditMode);
    }
    if (sessionManager != null) {
      // saveInputsToModel sets this flag before leaving for another screen. When it is set, the
      // drafts typed earlier are shown instead of the stored profile.
      if (SessionManager.inputsSaved) {
        nameEdit.setText(sessionManager.getEditedName().trim());
        emailEdit.setText(sessionManager.getEditedEmail().trim());
        String mobileNo = sessionManager.getEditedMobile().trim();
        // replace removes every occurrence of "+971", not only a leading one; for example
        // "+971501234567" is shown as "501234567".
        if (mobileNo.contains("+971")) {
          mobileNo = mobileNo.replace("+971", "");
        }
        // In an Arabic locale the digits are shown converted by toArabicNumerals; buildUserEntity
        // and saveInputsToModel convert them back with toEnglishNumerals before use.
        if (AppUtils.isArabicLocale()) {
          mobileEdit.setText(AppUtils.toArabicNumerals(mobileNo));
        } else {
          mobileEdit.setText(mobileNo);
        }
      } else {
        // The translated name is preferred when it is non-empty; otherwise the first name is
        // shown.
        if (!sessionManager.getTranslatedName().equals("")) {
          nameEdit.setText(sessionManager.getTranslatedName().trim());
        } else {
          nameEdit.setText(sessionManager.getFirstName().trim());
        }
        // Email precedence: a non-empty profile email is used first. If the profile email is
        // empty, the account email is used. If the profile email is null, a non-empty account
        // email is used, otherwise the "email" value from the database.
        if (sessionManager.getCommunicationEmail() != null) {
          if (sessionManager.getCommunicationEmail().equals("")) {
            emailEdit.setText(sessionManager.getEmail().trim());
          } else {
            emailEdit.setText(sessionManager.getCommunicationEmail().trim());
          }
        } else if (sessionManager.getEmail() != null && !sessionManager.getEmail().equals("")) {
          emailEdit.setText(sessionManager.getEmail().trim());
        } else {
          emailEdit.setText(database.getUserProperty("email"));
        }
        String mobileNo = sessionManager.getMobileNumber().trim();
        if (mobileNo.contains("+971")) {
          mobileNo = mobileNo.replace("+971", "");
        }
        if (AppUtils.isArabicLocale()) {
          mobileEdit.setText(AppUtils.toArabicNumerals(mobileNo));
        } else {
          mobileEdit.setText(mobileNo);
        }
      }
      // addressEdited makes the full address built on the address screen win over the stored full
      // address.
      if (SessionManager.addressEdited) {
        addressEdit.setText(sessionManager.getEditedFullAddress().trim());
      } else {
        addressEdit.setText(sessionManager.getFullAddress().trim());
      }
      // Shows the stored card number in upper case after the card-number label.
      cardNoButton.setText(String.format("%s  %s", getString(R.string.profile_card_no)
          , sessionManager.getIrtawiCardNumber().toUpperCase()));
      if (AppUtils.isArabicLocale()) {
        // The mobile row is aligned to the end in an Arabic locale and to the start otherwise.
        mobileContainer.setGravity(Gravity.END);
      } else {
        mobileContainer.setGravity(Gravity.START);
      }
      // A location of exactly 0,0, or none after an address edit, counts as unset. In that case
      // the address is geocoded, and the result arrives asynchronously through geocodeAddress.
      if (sessionManager.getLocation() == null || sessionManager.getLocation().getLatitude() == 0 && sessionManager.getLocation().getLongitude() == 0) {
        if (SessionManager.addressEdited) {
          geocodeAddress(sessionManager.getEditedFullAddress());
        } else {
          geocodeAddress(sessionManager.getFullAddress());
        }
      }
      // The watchers are removed in onPause, so each resume adds exactly one registration per
      // field.
      nameEdit.addTextChangedListener(nameEmailWatcher);
      emailEdit.addTextChangedListener(nameEmailWatcher);
      mobileEdit.addTextChangedListener(mobileWatcher);
    }
  }

  /**
   * Sets up the appearance of the view depending on user experience.
   */
  private void applyProfileMode() {
    // A null mode, or any value other than the three handled cases, leaves the views as they were
    // inflated.
    profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");
    if (profileMode != null) {
      switch (profileMode) {
        // First-time generation hides the menu button, the toolbar action, the top header and all
        // corporate controls, so only the form and the generate button remain.
        case "PROFILE_FIRST_TIME_GENERATE":
          ((BaseActivity) getActivity()).showProfileMenuButton(false);
          ((BaseActivity) getActivity()).hideProfileRightOption();
          topLayout.setVisibility(View.GONE);
          corporateCodeButton.setVisibility(View.GONE);
          corporateCodeChangeButton.setVisibility(View.GONE);
          corporateCardContainer.setVisibility(View.GONE);

          break;
        // Just after generation a greeting is shown with the translated name preferred, the
        // generate button is hidden and the card section is refreshed. The Done action calls
        // onSaveClicked, which finishes through the listener unless an edit has turned on
        // editMode.
        case "PROFILE_FIRST_TIME_GENERATED":
          ((BaseActivity) getActivity()).showProfileMenuButton(true);
          usernameText.setVisibility(View.VISIBLE);
          furtherCommunicationText.setVisibility(View.VISIBLE);
          welcomeText.setVisibility(View.VISIBLE);
          generateButton.setVisibility(View.GONE);
          usernameText.setText(String.format("%s %s", getString(R.string.name_hi_prefix)
              , sessionManager.getTranslatedName().equals("") ? sessionManager.getFirstName() : sessionManager.getTranslatedName()));
          updateCorporateCard();
          ((BaseActivity) getActivity())
              .setRightOption(getResources().getString(R.string.right_option_done),
                  new BaseActivity.RightOptionListener() {
                    @Override
                    public void onRightOptionClicked() {
                      onSaveClicked();
                    }
                  }, false);
          break;
        // The normal mode hides the greeting texts and the generate button and refreshes the card
        // section. It sets no toolbar action, so Save appears only through applyEditMode.
        case "PROFILE_NORMAL":
          ((BaseActivity) getActivity()).showProfileMenuButton(true);
          usernameText.setVisibility(View.GONE);
          welcomeText.setVisibility(View.GONE);
          furtherCommunicationText.setVisibility(View.GONE);
          generateButton.setVisibility(View.GONE);
          updateCorporateCard();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Updates the corporate card details in view.
   */
  private void updateCorporateCard() {
    // The member id takes precedence over the corporate code. When both are empty, only the
    // add-code button is shown and the method returns early. For example, an empty member id with
    // the code "X1" puts "X1" in the number text.
    if (TextUtils.isEmpty(sessionManager.getMemberId())) {
      if (TextUtils.isEmpty(sessionManager.getCorporateCode())) {
        corporateCodeButton.setVisibility(View.VISIBLE);
        corporateCardContainer.setVisibility(View.GONE);
        return;
      }
      corporateCardNumberText.setText(sessionManager.getCorporateCode());
    } else {
      corporateCardNumberText.setText(sessionManager.getMemberId());
    }
    // An empty card name shows the generic card message; otherwise the Arabic or English card name
    // is shown, chosen by locale.
    if (TextUtils.isEmpty(sessionManager.getCardName())) {
      corporateCardMessageText.setText(getString(R.string.profile_corporate_card_message));
    } else {
      corporateCardMessageText.setText(AppUtils.isArabicLocale()
          ? sessionManager.getArabicCardName() : sessionManager.getCardName());
    }
    // Reached only when a member id or a corporate code exists: the card section and the change
    // button are shown, and the add button is hidden.
    corporateCardContainer.setVisibility(View.VISIBLE);
    corporateCodeButton.setVisibility(View.GONE);
    corporateCodeChangeButton.setVisibility(View.VISIBLE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    super.onPause();
    // Removing the watchers here pairs with adding them at the end of onResume.
    nameEdit.removeTextChangedListener(nameEmailWatcher);
    emailEdit.removeTextChangedListener(nameEmailWatcher);
    mobileEdit.removeTextChangedListener(mobileWatcher);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the reference to the host activity.
    listener = null;
  }

  /**
   * Sets up the edit mode text and actions in profile screen.
   *
   * @param profileEditMode Edit mode (with changes or saved)
   */
  private void applyEditMode(String profileEditMode) {
    // Only "PROFILE_EDIT" has an effect: it installs a Save action that calls onSaveClicked and
    // sets editMode. Every other value is ignored.
    switch (profileEditMode) {
      case "PROFILE_EDIT":
        ((BaseActivity) getActivity())
            .setRightOption(getResources().getString(R.string.right_option_save),
                new BaseActivity.RightOptionListener() {
                  @Override
                  public void onRightOptionClicked() {
                    onSaveClicked();
                  }
                }, false);
        editMode = true;
        break;
      default:
        break;
    }
  }

  /**
   * Verify whether the mobile number has been verified.
   *
   * @param userEntity User model
   */
  private void verifyMobileNumber(final UserProfile userEntity) {
    // The field is validated again here, and an invalid number returns without a request. The
    // number is sent with English digits and without further formatting.
    mobileValid = AppUtils.validateMobileNumber(mobileEdit);
    if (mobileValid) {
      String mobNo = AppUtils.toEnglishNumerals(mobileEdit.getText().toString().trim());
      requestManager.validateMobileNumber(
          sessionManager.getAccessToken(), mobNo, new ValidateMobileNumberListener() {
            @Override
            public void onMobileValidated() {
              // Once the server accepts the number, it is kept as the edited mobile and an OTP is
              // requested. If a sign-up is pending and a profile was passed in, that profile is
              // stored in the session as the pending user; saveProfile passes null, so nothing is
              // stored on that path.
              sessionManager.setEditedMobile(mobNo);
              sendOtpForMobile(mobNo);
              if (SessionManager.signUpPending) {
                if (userEntity != null) {
                  sessionManager.setPendingUser(userEntity);
                }
              }
            }
          }, this, this);
    }
  }

  /**
   * Click listener for save button.
   */
  private void onSaveClicked() {
    // In edit mode the profile is validated and submitted as an update, with the mobile taken from
    // the session model; otherwise the toolbar action is hidden and the host is told the profile
    // is complete.
    if (editMode) {
      validateAndSubmit(buildUserEntity(true), false);
    } else {
      ((BaseActivity) getActivity()).hideProfileRightOption();
      listener.onProfileComplete();
    }
  }

  /**
   * Save user details.
   *
   * @param entity Input user model
   */
  private void saveProfile(final UserProfile entity) {
    // With any flag false, no progress dialog is shown and no request is sent.
    if (nameValid && emailValid && mobileValid) {
      // When the mobile is unchanged, the success branch dismisses this dialog; when it has
      // changed, the OTP callback in sendOtpForMobile dismisses it.
      AppUtils.showProgressDialog(getActivity());
      requestManager.updateUser(entity, new UserUpdateListener() {
        @Override
        public void onUserUpdated() {
          PreferenceStore.putString(
              getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT_SAVED");
          ((BaseActivity) getActivity()).hideProfileRightOption();
          editMode = false;
          // The entity was built with the session mobile, so the update itself keeps the old
          // number. A different number in the field is then sent through verification and OTP,
          // with no pending profile.
          if (!sessionManager.getMobileNumber().replace("+971", "")
              .equals(AppUtils.toEnglishNumerals(mobileEdit.getText().toString()))) {
            verifyMobileNumber(null);
          } else {
            AppUtils.dismissProgressDialog();
            profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");
            // Right after generation, the success dialog's cancel callback finishes the profile
            // flow; in other modes a plain dialog only reports success.
            if (profileMode.equals("PROFILE_FIRST_TIME_GENERATED")) {
              AppUtils.showConfirmDialog(getString(R.string.profile_save_successful_message), getString(R.string.ok),
                  true, getActivity(),
                  new AppUtils.DialogCancelListener() {
                    @Override
                    public void onCancel() {
                      listener.onProfileComplete();
                    }
                  });
            } else {
              AppUtils.showErrorDialog(getString(R.string.profile_save_successful_message), getString(R.string.ok),
                  true, getActivity());
            }
          }
          // Runs on both branches: the saved entity is written to the database and the session,
          // and the draft flags are cleared.
          database.updateUserFromInfo(entity);
          storeUserEntity(entity);
          SessionManager.inputsSaved = false;
          SessionManager.addressEdited = false;
        }
      }, this, this);
    }
  }

  /**
   * Store user model in session manager.
   *
   * @param inUserEntity User model
   */
  private void storeUserEntity(UserProfile inUserEntity) {
    // Copies each saved field into the session, including the translated name and addresses from
    // the entity's translation part.
    sessionManager.setFirstName(inUserEntity.getName());
    sessionManager.setTranslatedName(inUserEntity.getTranslation().getName());
    sessionManager.setMobileNumber(inUserEntity.getMobileNo());
    sessionManager.setCorporateCode(inUserEntity.getCorporateCard());
    sessionManager.setStreet1(inUserEntity.getAddress());
    sessionManager.setStreet2(inUserEntity.getAddress2());
    sessionManager.setTranslatedAddress(inUserEntity.getTranslation().getAddress1());
    sessionManager.setTranslatedAddress2(inUserEntity.getTranslation().getAddress2());
    sessionManager.setEmail(inUserEntity.getEmail());
    sessionManager.setCommunicationEmail(inUserEntity.getCommunicationEmail());
    sessionManager.setCity(inUserEntity.getCity());
    sessionManager.setLocality(inUserEntity.getLocality());
    sessionManager.setMemberId(inUserEntity.getMemberId());
    // Keeps an existing Arabic locality or city name; an empty one falls back to the English value
    // just stored. For example, an empty Arabic city and a city "X" leave the Arabic city as "X".
    sessionManager.setArabicLocalityName(sessionManager.getArabicLocalityName().equals("")
        ? sessionManager.getLocality() : sessionManager.getArabicLocalityName());
    sessionManager.setArabicCityName(sessionManager.getArabicCityName().equals("")
        ? sessionManager.getCity() : sessionManager.getArabicCityName());
    ((BaseActivity) getActivity()).setUserName(sessionManager.getTranslatedName().equals("")
        ? inUserEntity.getName() : sessionManager.getTranslatedName());
  }

  /**
   * Build user entity based on inputs.
   *
   * @param shouldFetchMobileFromModel Flag to get mobile number from model or input field.
   * @return User model.
   */
  private UserProfile buildUserEntity(boolean shouldFetchMobileFromModel) {
    // The account email comes from the session, while the communication email and the name come
    // from the form fields.
    UserProfile userEntity = new UserProfile();
    userEntity.setEmail(sessionManager.getEmail());
    userEntity.setCommunicationEmail(emailEdit.getText().toString());
    userEntity.setName(nameEdit.getText().toString());
    userEntity.setMemberId(sessionManager.getMemberId());
    // True takes the mobile from the session, which the update path uses; false takes the typed
    // mobile, which the sign-up path uses. Both are converted to English digits.
    if (shouldFetchMobileFromModel) {
      userEntity.setMobileNo(AppUtils.toEnglishNumerals(sessionManager.getMobileNumber()));
    } else {
      userEntity.setMobileNo(AppUtils.toEnglishNumerals(mobileEdit.getText().toString()));
    }
    userEntity.setAccessToken(PreferenceStore.getString(getActivity(), "access_token"));
    // Address lines, city and locality come from the address-screen edits when addressEdited is
    // set, and from the stored profile otherwise.
    if (SessionManager.addressEdited) {
      userEntity.setAddress(sessionManager.getEditedAddressLine1());
      userEntity.setAddress2(sessionManager.getEditedAddressLine2());
      userEntity.setCity(sessionManager.getEditedAddressCity());
      userEntity.setLocality(sessionManager.getEditedAddressArea());
    } else {
      userEntity.setAddress(sessionManager.getStreet1());
      userEntity.setAddress2(sessionManager.getStreet2());
      userEntity.setCity(sessionManager.getCity());
      userEntity.setLocality(sessionManager.getLocality());
    }
    userEntity.setCorporateCard(sessionManager.getCorporateCode());
    userEntity.setMemberId(sessionManager.getMemberId());
    userEntity.setCardType(sessionManager.getCardType());
    // Coordinates are copied only when the session has a location; otherwise the entity's latitude
    // and longitude are left unset.
    if (sessionManager.getLocation() != null) {
      userEntity.setLatitude(sessionManager.getLocation().getLatitude());
      userEntity.setLongitude(sessionManager.getLocation().getLongitude());
    }
    return userEntity;
  }

  /**
   * Click listener for all the click events on profile screen.
   */
  @Override
  public void onClick(View v) {
    // Dispatches taps on the location link, the two corporate code buttons and the generate button
    // by view id.
    switch (v.getId()) {
      case R.id.txt_profile_view_location:
        // Opens the map only when the Play services check passes. The drafts are saved first so
        // that onResume shows them again on return.
        if (AppUtils.checkGooglePlayServices(getActivity(), getActivity(),
            getString(R.string.play_services_error_map))) {
          // Show Location on Map
          saveInputsToModel();
          ProfileMapFragment profileMapFragment = ProfileMapFragment.newInstance();
          interactionListener.showFragment(profileMapFragment, profileMapFragment.getClass().getName(), 0, 0,
              BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        }
        break;
      case R.id.btn_profile_corporate_code:
      case R.id.btn_profile_corporate_code_change:
        // The corporate code screen needs a network connection, and the drafts are saved before it
        // opens; without a connection an error dialog is shown instead.
        if (AppUtils.isNetworkConnected()) {
          saveInputsToModel();
          CorporateCodeFragment corporateCodeFragment = CorporateCodeFragment.newInstance();
          interactionListener.showFragment(corporateCodeFragment, corporateCodeFragment
                  .getClass().getName(), 0, 0,
              BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
          AppUtils.showErrorDialog(getString(R.string.no_connection_error), getString(R.string.ok),
              true, getActivity());
        }
        break;
      case R.id.btn_profile_generate:
        // The generate button submits a sign-up that uses the mobile typed in the field.
        validateAndSubmit(buildUserEntity(false), true);
        break;
      default:
        break;
    }
  }

  /**
   * Save inputs to user model.
   */
  private void saveInputsToModel() {
    // This flag is static, so it is seen by any instance. The successful save, sign-up and OTP
    // paths clear it again.
    SessionManager.inputsSaved = true;
    sessionManager.setEditedName(nameEdit.getText().toString().trim());
    sessionManager.setEditedEmail(emailEdit.getText().toString().trim());
    // The mobile draft is stored with English digits; the name and email drafts are trimmed.
    sessionManager.setEditedMobile(AppUtils.toEnglishNumerals(mobileEdit.getText().toString().trim()));
  }

  /**
   * Setup view to reflect the latest actions and notify the next activity based on the success of the
   * API call.
   *
   * @param userEntity User model
   */
  private void submitCardRequest(final UserProfile userEntity, final String email) {
    // When validation failed, the view scrolls to the top, where the field errors are.
    if (nameValid && emailValid && mobileValid) {
      // Validate the mobile number whether it has been changed and call signup based on that
      if (!sessionManager.getMobileNumber().replace("+971", "")
          .equals(userEntity.getMobileNo())) {
        verifyMobileNumber(userEntity);
        SessionManager.signUpPending = true;
      } else {
        requestManager.signUp(userEntity, email, new SignUpListener() {
          @Override
          public void onSignedUp(final String irtawiCardNo) {
            // Save card number to the model and the local store
            SessionManager.signUpPending = false;
            if (SessionManager.finishOnSignUp) {
              listener.onProfileComplete();
            } else {
              cardNoButton.setText(String.format("%s %s", getString(R.string.profile_card_no),
                  irtawiCardNo.toUpperCase()));
              // The new card number is stored in upper case in the entity, the session and the
              // database property "irtawiCard".
              userEntity.setItrawicardNo(irtawiCardNo.toUpperCase());
              sessionManager.setIrtawiCardNumber(irtawiCardNo.toUpperCase());
              database.setUserProperty("irtawiCard", irtawiCardNo.toUpperCase());
              scrollView.fullScroll(ScrollView.FOCUS_UP);
              generateButton.setVisibility(View.GONE);
              corporateCodeButton.setVisibility(View.VISIBLE);
              topLayout.setVisibility(View.VISIBLE);
              usernameText.setText(String.format("%s %s", getString(R.string.name_hi_prefix),
                  userEntity.getTranslation().getName().equals("")
                      ? userEntity.getName() : userEntity.getTranslation().getName()));
              ((BaseActivity) getActivity()).showProfileMenuButton(true);
              // Stores the generated mode and the logged-in mode so later resumes apply the
              // generated layout; the Done action matches the one set in applyProfileMode.
              PreferenceStore.putString(getActivity(), "PROFILE_MODE"
                  , "PROFILE_FIRST_TIME_GENERATED");
              PreferenceStore.putString(getActivity(), "LOGGED_IN_MODE", "LOGGED_IN");
              ((BaseActivity) getActivity())
                  .setRightOption(getResources().getString(R.string.right_option_done),
                      new BaseActivity.RightOptionListener() {
                        @Override
                        public void onRightOptionClicked() {
                          onSaveClicked();
                        }
                      }, false);
              database.updateUserFromInfo(userEntity);
              storeUserEntity(userEntity);
            }
            // The draft flags are cleared on both branches of the sign-up result.
            SessionManager.inputsSaved = false;
            SessionManager.addressEdited = false;
          }
        }, this, this);
      }
    } else {
      scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
  }

  /**
   * Send OTP for mobile number.
   *
   * @param mobile Mobile number
   */
  private void sendOtpForMobile(final String mobile) {
    // Validates the field again and compares it with the session number without "+971". A
    // different number requests an edit OTP; when the server accepts it, the drafts are cleared,
    // the dialog is dismissed and the OTP confirmation screen opens with "PROCEED_TO_PROFILE".
    mobileValid = AppUtils.validateMobileNumber(mobileEdit);
    if (mobileValid) {
      if (!sessionManager.getMobileNumber().replace("+971", "")
          .equals(AppUtils.toEnglishNumerals(mobileEdit.getText().toString()))) {
        requestManager.validateEditOtp(sessionManager.getAccessToken()
            , mobile, new EditOtpListener() {
              @Override
              public void onEditOtpValidated() {
                SessionManager.inputsSaved = false;
                SessionManager.addressEdited = false;
                AppUtils.dismissProgressDialog();
                OtpConfirmationFragment otpConfirmationFragment
                    = OtpConfirmationFragment.newInstance(
                    "PROCEED_TO_PROFILE");
                interactionListener.showFragment(otpConfirmationFragment, otpConfirmationFragment
                        .getClass().getName(), 0, 0,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
              }
            }, this, this);
      } else {
        // An unchanged number needs no OTP, so the drafts are cleared and the screen simply leaves
        // edit mode as saved.
        SessionManager.inputsSaved = false;
        SessionManager.addressEdited = false;
        PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE"
            , "PROFILE_EDIT_SAVED");
        editMode = false;
      }
    }
  }

  /**
   * Validate user details and submit to the next screen.
   *
   * @param userEntity  User model
   * @param isForSignUp Flag to submit card request
   */
  private void validateAndSubmit(final UserProfile userEntity, final boolean isForSignUp) {
    // All three fields are validated again here, whatever the watchers found before.
    nameValid = AppUtils.validateNotEmpty(nameEdit, getString(R.string.account_name_error));
    nameValid = AppUtils.validateName(nameEdit);
    emailValid = AppUtils.validateNotEmpty(emailEdit, getString(R.string.email_sign_in_email_error));
    if (emailValid) {
      emailValid = AppUtils.isValidEmail(emailEdit);
    }
    mobileValid = AppUtils.validateMobileNumber(mobileEdit);
    if (nameValid && emailValid && mobileValid) {
      // The Arabic check looks at the name and both address lines of the entity passed in. Without
      // Arabic, the translation fields copy the English values, and city and locality prefer the
      // stored Arabic names and fall back to the English ones.
      if (!AppUtils.containsArabic(userEntity.getName())
          && !AppUtils.containsArabic(userEntity.getAddress())
          && !AppUtils.containsArabic(userEntity.getAddress2())) {
        // The sign-up path uses the typed mobile. The saved edit mode is stored right after the
        // request is issued, not when it succeeds.
        if (isForSignUp) {
          UserProfile entity = buildUserEntity(false);
          entity.getTranslation().setName(entity.getName());
          entity.getTranslation().setAddress1(entity.getAddress());
          entity.getTranslation().setAddress2(entity.getAddress2());
          entity.getTranslation().setCity(sessionManager.getArabicCityName().equals("")
              ? sessionManager.getCity() : sessionManager.getArabicCityName());
          entity.getTranslation().setLocality(sessionManager.getArabicLocalityName().equals("")
              ? sessionManager.getLocality() : sessionManager.getArabicLocalityName());
          entity.setName(entity.getName());
          entity.setAddress(entity.getAddress());
          entity.setAddress2(entity.getAddress2());
          submitCardRequest(entity, sessionManager.getEmail());
          PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE"
              , "PROFILE_EDIT_SAVED");
        } else {
          // The update path takes the mobile from the session, so a changed number is handled
          // after the save succeeds.
          UserProfile entity = buildUserEntity(true);
          entity.getTranslation().setName(entity.getName());
          entity.getTranslation().setAddress1(entity.getAddress());
          entity.getTranslation().setAddress2(entity.getAddress2());
          entity.getTranslation().setCity(sessionManager.getArabicCityName().equals("")
              ? sessionManager.getCity() : sessionManager.getArabicCityName());
          entity.getTranslation().setLocality(sessionManager.getArabicLocalityName().equals("")
              ? sessionManager.getLocality() : sessionManager.getArabicLocalityName());
          entity.setName(entity.getName());
          entity.setAddress(entity.getAddress());
          entity.setAddress2(entity.getAddress2());
          saveProfile(entity);
        }
      } else {
        // With Arabic present, the raw name and address lines are kept as translated values in the
        // session and the database first. Each value is URL-encoded as UTF-8 for the translate
        // request.
        try {
          String tempName = URLEncoder.encode(userEntity.getName(), "UTF-8");
          String tempAddress = URLEncoder.encode(userEntity.getAddress(), "UTF-8");
          String tempAddress2 = URLEncoder.encode(userEntity.getAddress2(), "UTF-8");
          sessionManager.setTranslatedName(userEntity.getName());
          sessionManager.setTranslatedAddress(userEntity.getAddress());
          sessionManager.setTranslatedAddress2(userEntity.getAddress2());
          database.setUserProperty("arabicName", userEntity.getName());
          database.setUserProperty("arabicAddress", userEntity.getAddress());
          database.setUserProperty("arabicAddress2", userEntity.getAddress2());
          // Sort out the Arabic entries with English to submit for signup
          requestManager.translate(tempName, tempAddress, tempAddress2
              , new TranslationListener() {
                @Override
                public void onTranslated(AddressPairs.AddressDetails response) {
                  // The entity is rebuilt from the current fields. Its translation part keeps the
                  // typed Arabic values, while its main name and address lines take the English
                  // values returned by translate. For example, an Arabic name stays in the
                  // translation part and the response's name becomes the submitted name.
                  if (isForSignUp) {
                    UserProfile entity = buildUserEntity(false);
                    entity.getTranslation().setName(entity.getName());
                    entity.getTranslation().setAddress1(entity.getAddress());
                    entity.getTranslation().setAddress2(entity.getAddress2());
                    entity.getTranslation().setCity(sessionManager.getArabicCityName().equals("")
                        ? sessionManager.getCity() : sessionManager.getArabicCityName());
                    entity.getTranslation().setLocality(sessionManager.getArabicLocalityName().equals("")
                        ? sessionManager.getLocality() : sessionManager.getArabicLocalityName());
                    entity.setName(response.getName());
                    entity.setAddress(response.getAddress());
                    entity.setAddress2(response.getAddress2());
                    submitCardRequest(entity, sessionManager.getEmail());
                    PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE"
                        , "PROFILE_EDIT_SAVED");
                  } else {
                    // This is the update counterpart of the sign-up branch above: the mobile comes
                    // from the session and the entity goes to saveProfile.
                    UserProfile entity = buildUserEntity(true);
                    entity.getTranslation().setName(entity.getName());
                    entity.getTranslation().setAddress1(entity.getAddress());
                    entity.getTranslation().setAddress2(entity.getAddress2());
                    entity.getTranslation().setCity(sessionManager.getArabicCityName().equals("")
                        ? sessionManager.getCity() : sessionManager.getArabicCityName());
                    entity.getTranslation().setLocality(sessionManager.getArabicLocalityName().equals("")
                        ? sessionManager.getLocality() : sessionManager.getArabicLocalityName());
                    entity.setName(response.getName());
                    entity.setAddress(response.getAddress());
                    entity.setAddress2(response.getAddress2());
                    saveProfile(entity);
                    PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE"
                        , "PROFILE_EDIT_SAVED");
                  }
                }
              }, this, this);
        } catch (UnsupportedEncodingException e) {
          // Should never happen
          throw new RuntimeException("Broken VM does not support UTF-8");
        }
      }
    }
  }

  /**
   * Get the latitude and longitude from the address provided.
   *
   * @param fullAddress Address of the user
   */
  public void geocodeAddress(String fullAddress) {
    // On success the coordinates go to the session and to the database under "latitude" and
    // "longitude". On an error the default location is stored instead.
    try {
      // Encode address
      String encodedAddress = URLEncoder.encode(fullAddress, "UTF-8");
      // The address is sent URL-encoded as UTF-8. On success the coordinates are put into a fresh
      // Address used only to carry latitude and longitude into the session.
      requestManager.fetchMapCoordinates(encodedAddress, new MapCoordinateListener() {
            @Override
            public void onCoordinatesFound(double latitude, double longitude) {
              Address currentAddress = new Address(Locale.ENGLISH);
              currentAddress.setLatitude(latitude);
              currentAddress.setLongitude(longitude);
              sessionManager.setLocation(currentAddress);
              database.setUserDoubleProperty("latitude", currentAddress.getLatitude());
              database.setUserDoubleProperty("longitude", currentAddress.getLongitude());
            }
          }, new ErrorHandler() {
            @Override
            public void onError(int error) {
              // Fall back to the default location
              AppUtils.dismissProgressDialog();
              sessionManager.setLocation(AppUtils.getDefaultLocation());
              database.setUserDoubleProperty("latitude", AppUtils.getDefaultLocation().getLatitude());
              database.setUserDoubleProperty("longitude", AppUtils.getDefaultLocation().getLongitude());
            }

            @Override
            public void onServerError(int serverErrorCode) {
              // A server error only closes the dialog and leaves the stored location unchanged.
              AppUtils.dismissProgressDialog();
              // Ignored
          }
      }, this);
    } catch (UnsupportedEncodingException e) {
      // Should never happen
      throw new RuntimeException("Broken VM does not support UTF-8");
    }
  }

  /**
   * The profile edit icon clicks.
   */
  private View.OnClickListener editIconListener = new View.OnClickListener() {
    // The name, email and mobile icons make their field focusable, focus it, put the cursor at the
    // end and show the keyboard. The address icon saves the drafts and opens the address screen
    // instead, since the address is not typed here.
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.img_profile_user_edit_icon:
          nameEdit.setFocusableInTouchMode(true);
          nameEdit.requestFocusFromTouch();
          // Puts the cursor after the last character; for a five-character name, the selection
          // index is 5.
          nameEdit.setSelection(nameEdit.length());
          AppUtils.showSoftInput(getActivity(), nameEdit);
          break;
        case R.id.img_profile_email_edit_icon:
          emailEdit.setFocusableInTouchMode(true);
          emailEdit.requestFocusFromTouch();
          emailEdit.setSelection(emailEdit.length());
          AppUtils.showSoftInput(getActivity(), emailEdit);
          break;
        case R.id.img_profile_mobile_edit_icon:
          mobileEdit.setFocusableInTouchMode(true);
          mobileEdit.requestFocusFromTouch();
          mobileEdit.setSelection(mobileEdit.length());
          AppUtils.showSoftInput(getActivity(), mobileEdit);
          break;
        case R.id.img_profile_address_edit_icon:
          saveInputsToModel();
          ProfileAddressFragment addressFragment = ProfileAddressFragment.newInstance();
          interactionListener.showFragment(addressFragment
              , addressFragment.getClass().getName(), 0, 0,
              BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
          break;
        default:
          break;
      }
    }
  };

  /**
   * The interface to initiate the next activity based on the action in profile page.
   */
  public interface ProfileListener {
    /**
     * Called when the user taps Done with no edits, when the post-generation success dialog is
     * cancelled, or on sign-up when finishOnSignUp is set.
     */
    void onProfileComplete();
  }
}
