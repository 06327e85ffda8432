/*
 * Collects the code for a corporate or member-ID card on the profile screen. It loads the card
 * types from the server into a spinner, and the chosen card's flow value switches the input into
 * member-ID mode (flow 2) or corporate-code mode (any other non-zero flow). Submitting runs a
 * local length check and then server validation. A valid member ID is stored in the base class's
 * memberId and editing is finished. A valid corporate code instead leads to a gallery or camera
 * choice, and the picked image's Uri goes to the host activity through OnImagePickedListener. The
 * card type, names and codes live in fields of ProfileCorporateCodeBaseFragment, so the spinner
 * selection must run before submission reads them.
 */
package com.zalnezo.albayan.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.ValidateCorporateCardListener;
import com.zalnezo.albayan.api.ApiManager.CardDetailsListener;
import com.zalnezo.albayan.api.model.CardStatusContainer;
import com.zalnezo.albayan.api.model.IdentityCardInfo;
import com.zalnezo.albayan.common.AGSpinner;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.common.PermissionUtils;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, focus, error and cancel listener, and is passed as the error
 * handler to both server requests.
 */
public class CorporateCodeFragment extends ProfileCorporateCodeBaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        ErrorHandler, BaseActivity.CancelListener {

    private Button uploadButton;
    private EditText corpCodeEdit;
    private EditText cardTypeEdit;
    private RadioButton municipalRadio, employeeRadio;
    private AGSpinner cardSpinner;
    private TextView cardLabel;

    /**
     * True only while the selected card has flow 2; it decides both the submit rules and which
     * dialogs and results follow validation.
     */
    private boolean isMemberIdCard = false;
    /**
     * Holds every card received from the server. showCards appends to it, and the spinner's
     * selected text is matched back to an entry here.
     */
    private List<IdentityCardInfo.IdentityCardDetails> cards = new ArrayList<>();

    /**
     * The host activity, set in onAttach and cleared in onDetach, so image results arriving while
     * detached are dropped.
     */
    private OnImagePickedListener imagePickedListener;

    /**
     * Implemented by the host activity to receive the chosen image together with the card's
     * English name.
     */
    public interface OnImagePickedListener {
        void onImagePicked(Uri imageUri, String cardName);
    }

    public static CorporateCodeFragment newInstance() {
        return new CorporateCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_upload_corporate_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs here, after the view exists and before onResume reads corpCodeEdit.
        if (getView() != null) {
            bindViews(getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // deliveryButtonController is a base-class field; the delivery buttons stay hidden while
        // this screen is showing.
        deliveryButtonController.showDeliveryButtons(false);
    }

    private void bindViews(View view) {
        uploadButton = (Button) view.findViewById(R.id.btn_upload_card);
        corpCodeEdit = (EditText) view.findViewById(R.id.edittxt_corp_code);
        cardTypeEdit = (EditText) view.findViewById(R.id.edt_card_type);
        employeeRadio = (RadioButton) view.findViewById(R.id.radiobtn_employee_id);
        municipalRadio = (RadioButton) view.findViewById(R.id.radiobtn_muncipal_card);
        cardSpinner = (AGSpinner) view.findViewById(R.id.spin_option);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_corpcode_container);
        cardLabel = (TextView) view.findViewById(R.id.txt_profile_corporate_card_label);

        corpCodeEdit.addTextChangedListener(corpCodeWatcher);
        // Touching the card-type field opens the spinner instead of editing text, so the field
        // only ever shows the spinner's choice.
        cardTypeEdit.setOnTouchListener(spinnerTouchListener);
        cardTypeEdit.requestFocus();
        uploadButton.setOnClickListener(this);
        // The button stays hidden until a card with a non-zero flow is selected.
        uploadButton.setVisibility(View.GONE);

        corpCodeEdit.setOnFocusChangeListener(this);
        container.setOnClickListener(this);

        // Loads the card list. showCards dismisses the progress dialog on success, and
        // onError also dismisses it.
        loadCardTypes();
    }

    /**
     * The progress dialog opened here is closed either by showCards or by onError, whichever the
     * request triggers.
     */
    private void loadCardTypes() {
        AppUtils.showProgressDialog(getActivity());
        requestManager.fetchCardDetails(new CardDetailsListener() {
            @Override
            public void onCardDetailsFetched(IdentityCardInfo.IdentityCardList response) {
                showCards(response.getIdentityCards());
            }
        }, this, this);
    }

    /**
     * The spinner shows Arabic or English names depending on the locale. The same locale test is
     * used again in cardSelectedListener to match the name back to its card.
     */
    private void showCards(List<IdentityCardInfo.IdentityCardDetails> cardsList) {
        AppUtils.dismissProgressDialog();
        if (cardsList != null) {
            // Cards are appended rather than replaced, so if two cards share a display name, the
            // earlier one wins in the selection lookup.
            cards.addAll(cardsList);
            // Clears the old adapter before the new list is attached.
            cardSpinner.setAdapter(null);
            ArrayAdapter<String> optionAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_lead);
            optionAdapter.setDropDownViewResource(R.layout.item_spinner);
            for (IdentityCardInfo.IdentityCardDetails card : cardsList) {
                optionAdapter.add(AppUtils.isArabicLocale() ? card.getIdentityCardAr() : card.getIdentityCard());
            }
            cardSpinner.setAdapter(optionAdapter);
            // The listener is attached only after the initial selection is set.
            cardSpinner.setSelection(0, false);
            cardSpinner.setOnItemSelectedListener(cardSelectedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showCancelToolbar(getString(R.string.profile_corporate), this);
        // On first resume the code field is empty, so input and label stay hidden until a card
        // selection shows them. A non-empty code, for example after returning from the image
        // picker, keeps the button visible.
        if (TextUtils.isEmpty(corpCodeEdit.getText().toString())) {
            corpCodeEdit.setVisibility(View.GONE);
            cardLabel.setVisibility(View.GONE);
            uploadButton.setEnabled(false);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The container click only hides the keyboard, acting as a tap-outside to dismiss.
        switch (v.getId()) {
            case R.id.btn_upload_card:
                submitCorporateCode();
                break;
            case R.id.layout_corpcode_container:
                AppUtils.hideKeyboard(getActivity());
                break;
        }
    }

    /**
     * Runs only when the upload/validate button is tapped. An empty code sets an error without
     * contacting the server.
     */
    private void submitCorporateCode() {
        String corporateCode = corpCodeEdit.getText().toString();
        if (!TextUtils.isEmpty(corporateCode)) {

            // Applies only to member-ID cards with card id 3, whose field is limited to 7 digits
            // by the filter. Shorter input fails here: "12345" has length 5, so the button is
            // disabled and an error shown, while "1234567" goes on to the server.
            if (isMemberIdCard && corporateCode.length() != 7 && cardType == 3) {
                uploadButton.setEnabled(false);
                String displayCardName;
                if (AppUtils.isArabicLocale()) {
                    displayCardName = arabicCardName;
                } else {
                    displayCardName = cardName;
                }
                if (AppUtils.isArabicLocale()) {
                    // The Arabic message has a trailing string after the card name; the English
                    // one ends with the name.
                    corpCodeEdit.setError(String.format("%s %s %s", getString(R.string.profile_member_id_enter_valid), displayCardName,
                                    getString(R.string.profile_member_id_enter_valid_end)));
                } else {
                    corpCodeEdit.setError(String.format("%s %s", getString(R.string.profile_member_id_enter_valid), displayCardName));
                }
            } else {
                // The local variable shadows the base-class field of the same name, so the static
                // field is written through the class name.
                ProfileCorporateCodeBaseFragment.corporateCode = corporateCode;
                uploadButton.setEnabled(true);
                verifyCorporateCode();
            }

        } else {
            uploadButton.setEnabled(false);
            corpCodeEdit.setError(getActivity().getResources().getString(R.string.profile_corporate_code_empty_error));
        }
    }

    /**
     * Sends the stored code and card type with the session's access token; the progress dialog is
     * closed on success here or in onError.
     */
    private void verifyCorporateCode() {
        AppUtils.showProgressDialog(getActivity());
        requestManager.validateCorporateCard(sessionManager.getAccessToken(), corporateCode, cardType,
                new ValidateCorporateCardListener() {
                    @Override
                    public void onCorporateCardValidated(CardStatusContainer.CardStatusResponse response) {
                        AppUtils.dismissProgressDialog();
                        if (isMemberIdCard) {
                            if (cardType == 3) {
                                // For card id 3 the status string decides the result: "0" shows
                                // the inactive-card dialog, "1" accepts the ID, and any other
                                // value only closes the progress dialog.
                                if (response.getCardStatus().equals("0")) {
                                    showInactiveCardDialog();
                                } else if (response.getCardStatus().equals("1")) {
                                    memberId = corporateCode;
                                    corporateCode = "";
                                    // The accepted ID moves into memberId and the corporate code
                                    // is cleared before editing finishes.
                                    finishEditing(false);
                                }
                            } else {
                                // Other member-ID cards are accepted on any successful response,
                                // without a status check.
                                memberId = corporateCode;
                                corporateCode = "";
                                finishEditing(false);
                            }
                        } else {
                            // Corporate-code cards clear any earlier member ID and go on to supply
                            // a card image.
                            memberId = "";
                            showUploadOptions();
                        }
                    }
                }, this, this);
    }

    private void showUploadOptions() {
        showImageSourceDialog();
    }

    /**
     * Item 0 opens the gallery and item 1 the camera; the request codes are matched again in
     * onActivityResult.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setItems(new CharSequence[]{getString(R.string.gallery), getString(R.string.camera)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:
                        // Runtime permissions apply only from Android M; below that the intent is
                        // started directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.hasStoragePermission(getActivity())) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                intent.putExtra("return-data", true);
                                // 101: gallery pick request
                                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 101);
                            } else {
                                // Without permission this only asks for it, and nothing is picked;
                                // the user has to choose the option again after granting.
                                PermissionUtils.requestStoragePermission(getActivity());
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            intent.putExtra("return-data", true);
                            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 101);
                        }
                        break;

                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Both camera and storage permission are required, since the captured
                            // bitmap is later written to MediaStore.
                            if (PermissionUtils.hasCameraPermission(getActivity()) && PermissionUtils.hasStoragePermission(getActivity())) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 100: camera capture request
                                startActivityForResult(intent, 100);
                            } else {
                                // Only the camera permission is requested here, and no capture
                                // starts on this tap.
                                PermissionUtils.requestCameraPermission(getActivity());
                            }
                        } else {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 100);
                        }
                        break;
                }
            }
        });

        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage = null;
            // On M and above the result is used only if write-storage permission is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 101) {
                    selectedImage = data.getData();
                } else if (requestCode == 100) {
                    try {
                        // The camera returns a bitmap in the "data" extra rather than a file Uri,
                        // so it is saved through bitmapToUri to get one.
                        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                        selectedImage = bitmapToUri(getContext(), imageBitmap);
                    } catch (NullPointerException ex) {
                        AppLogger.verbose("error", "UNUSUAL User action");
                    }
                }
                // Passes the base-class English card name, whatever the locale.
                if (selectedImage != null && imagePickedListener != null) {
                    imagePickedListener.onImagePicked(selectedImage, cardName);
                }
            }

        }
    }

    /**
     * Saves the bitmap into the device gallery with the title "title" and returns its content Uri,
     * or null on a null bitmap.
     */
    private Uri bitmapToUri(Context inContext, Bitmap inImage) {
        Uri bitmapUri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage stores the bitmap itself; the JPEG bytes compressed above are not passed
            // to it.
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "title", null);
            bitmapUri = Uri.parse(path);
        } catch (NullPointerException ex) {
            AppLogger.verbose("error", "UNUSUAL User action");
        }
        return bitmapUri;
    }

    @Override
    public void onCancelPressed() {
        // Pops this fragment off the back stack at once; unsaved input is discarded.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OnImagePickedListener.
        imagePickedListener = (OnImagePickedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        imagePickedListener = null;
    }

    /**
     * Reconfigures the input whenever a card is chosen. Flow 2 selects member-ID mode, card id 3
     * adds a 7-digit numeric limit, and other non-zero flows select corporate-code mode.
     */
    private AdapterView.OnItemSelectedListener cardSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            boolean isLocaleInArabic = AppUtils.isArabicLocale();
            int flow = 0;
            int cardId = 0;
            // This is the displayed name, Arabic or English by locale, and is overwritten below
            // with the card's English name.
            String cardName = parent.getAdapter().getItem(position).toString();
            String cardNameArabic = "";
            cardTypeEdit.setText(cardName);
            // For example, in Arabic locale the chosen Arabic name is matched on
            // getIdentityCardAr. The loop then takes that card's flow and id and stores its
            // English name in cardName.
            for (IdentityCardInfo.IdentityCardDetails card : cards) {
                if (isLocaleInArabic) {
                    if (card.getIdentityCardAr().equals(cardName)) {
                        flow = card.getFlow();
                        cardId = card.getCardId();
                        cardName = card.getIdentityCard();
                        cardNameArabic = card.getIdentityCardAr();
                        break;
                    }
                } else {
                    if (card.getIdentityCard().equals(cardName)) {
                        flow = card.getFlow();
                        cardId = card.getCardId();
                        cardName = card.getIdentityCard();
                        cardNameArabic = card.getIdentityCardAr();
                        break;
                    }
                }
            }
            // A flow of 0, which is also the result when no card name matches, leaves the form
            // untouched.
            if (flow != 0) {
                corpCodeEdit.setVisibility(View.VISIBLE);
                cardLabel.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);
                // Any previous code and error are cleared, since they belonged to the earlier card
                // type.
                corpCodeEdit.setText("");
                corpCodeEdit.setError(null);
                if (flow == 2) {
                    isMemberIdCard = true;
                    // Card id 3 is limited to 7 characters of numeric input; other member-ID cards
                    // drop the filter and accept text.
                    if (cardId == 3) {
                        InputFilter[] cardNumberInputFilter = {new InputFilter.LengthFilter(7)};
                        corpCodeEdit.setFilters(cardNumberInputFilter);
                        corpCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        // An empty filter array removes the 7-character limit left by an earlier
                        // id-3 selection.
                        corpCodeEdit.setFilters(new InputFilter[0]);
                        corpCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    uploadButton.setText(getResources().getString(R.string.profile_txt_validate));

                    if (AppUtils.isArabicLocale()) {
                        cardLabel.setText(String.format("%s %s %s", getResources().getString(R.string.profile_enter_member_id),
                                cardNameArabic.trim(), getResources().getString(R.string.profile_enter_member_id_end)));
                    } else {
                        cardLabel.setText(String.format("%s %s", getResources().getString(R.string.profile_enter_member_id), cardName));
                    }
                } else {
                    isMemberIdCard = false;
                    corpCodeEdit.setFilters(new InputFilter[0]);
                    corpCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    uploadButton.setText(getResources().getString(R.string.profile_txt_upload));
                    cardLabel.setText(getResources().getString(R.string.profile_enter_corporate_code));
                }
                // The text was just cleared, so the button is always disabled here until the
                // watcher sees input.
                if (TextUtils.isEmpty(corpCodeEdit.getText().toString())) {
                    uploadButton.setEnabled(false);
                }
                corpCodeEdit.requestFocus();
                AppUtils.showSoftInput(getActivity(), corpCodeEdit);
                // These base-class fields are read later by submission, validation and the
                // dialogs. The local cardName shadows the static field, hence the qualified name.
                cardType = cardId;
                ProfileCorporateCodeBaseFragment.cardName = cardName;
                arabicCardName = cardNameArabic;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            cardSpinner.performClick();
            // Returning true consumes every touch, so the field never gets a cursor or keyboard of
            // its own.
            return true;
        }
    };

    private TextWatcher corpCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the trimmed text, so input of only spaces keeps the button disabled even though
            // submit checks the untrimmed text.
            if (corpCodeEdit.getText().toString().trim().length() > 0) {
                uploadButton.setEnabled(true);
            } else {
                uploadButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard when the code field loses focus.
        if (!hasFocus) {
            AppUtils.hideSoftInput(v);
        }
    }

    /**
     * Every error closes the progress dialog. Only a no-corporate-card-found error shows a dialog
     * here; other errors show nothing from this method.
     */
    @Override
    public void onError(int errorResourceId) {
        AppUtils.dismissProgressDialog();
        if (errorResourceId == R.string.no_corporate_card_found) {
            showInvalidCodeDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside; OK only closes it. In member-ID mode it
     * names the card in the locale's language.
     */
    private void showInvalidCodeDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setCancelable(false);
        if (isMemberIdCard) {
            String displayCardName;
            if (AppUtils.isArabicLocale()) {
                displayCardName = arabicCardName;
            } else {
                displayCardName = cardName;
            }
            // Trimmed because the card name is placed between other strings in the title.
            displayCardName = displayCardName.trim();
            alert.setTitle(String.format("%s %s", displayCardName, getString(R.string.profile_member_id_not_valid)));
            if (AppUtils.isArabicLocale()) {
                alert.setMessage(String.format("%s %s %s", getString(R.string.profile_member_id_enter_valid), displayCardName,
                                        getString(R.string.profile_member_id_enter_valid_end)));
            } else {
                alert.setMessage(String.format("%s %s", getString(R.string.profile_member_id_enter_valid), displayCardName));
            }
        } else {
            alert.setTitle(R.string.profile_corp_code_not_valid);
            alert.setMessage(R.string.profile_corp_code_enter_valid);
        }
        alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AppUtils.setAlertTitleColor(alertDialog);
    }

    /**
     * Shown only for card id 3 when the server status is "0", and built the same way as the
     * member-ID branch of the invalid-code dialog.
     */
    private void showInactiveCardDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setCancelable(false);

        String displayCardName;
        if (AppUtils.isArabicLocale()) {
            displayCardName = arabicCardName;
        } else {
            displayCardName = cardName;
        }
        displayCardName = displayCardName.trim();

        // The card name leads the title, followed by the not-active text.
        alert.setTitle(String.format("%s %s", displayCardName, getString(R.string.profile_member_id_not_active)));

        if (AppUtils.isArabicLocale()) {
            alert.setMessage(String.format("%s %s %s", getString(R.string.profile_member_id_enter_active),
                            displayCardName, getString(R.string.profile_member_id_enter_active_end)));
        } else {
            alert.setMessage(String.format("%s %s", getString(R.string.profile_member_id_enter_active),
                            displayCardName));
        }

        alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AppUtils.setAlertTitleColor(alertDialog);
    }
}
