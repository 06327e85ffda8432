/*
 * Lets the user review a corporate code and an attached card image before submitting them.
 * bindViews shows the static code and card names from the base class, loads the image from the
 * "corpcode_image_uri" argument, rotates it by its EXIF orientation and scales it to about 150dp.
 * Submit first fetches the customer number, then opens an email chooser that carries the user's
 * details and the image. When the chooser returns with request code 102, finishEditing(true)
 * submits the CRM request and saves the profile. The close icon and the toolbar cancel both pop
 * the back stack, and the fragment requires non-null arguments.
 */
package com.zalnezo.albayan.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.ImageUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.CustomerNumberListener;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment screen to submit a corporate code with an attached card image
 */
public class ProfileSubmitCorporateCodeFragment extends ProfileCorporateCodeBaseFragment implements
        View.OnClickListener, BaseActivity.CancelListener {

    private ImageView cardImage;
    private TextView uploadedNameText;
    private TextView attachedTypeText;
    private ImageView closeIcon;
    private TextView corporateCodeText;



    public static ProfileSubmitCorporateCodeFragment newInstance() {
        return new ProfileSubmitCorporateCodeFragment();
    }

    /**
     * The host activity implements this interface, and the base class calls onCancelPressed after
     * a successful profile save.
     */
    public interface OnBackListener {
        void onCancelPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_submit_corporate_code, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView always inflates a layout, so getView() returns the same view that was
        // passed in here.
        if (getView() != null)
            bindViews(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    /**
     * Find & set up views
     */
    private void bindViews(final View view) {
        cardImage = view.findViewById(R.id.img_uploaded_card);
        uploadedNameText = view.findViewById(R.id.txt_uploaded_image_name);
        attachedTypeText = view.findViewById(R.id.txt_uploaded_img_type);
        closeIcon = view.findViewById(R.id.close_icon);
        corporateCodeText=view.findViewById(R.id.txt_corporate_code);
        Button btnSubmit = view.findViewById(R.id.btn_submit_corp_card);
        // The static corporateCode must be set before this screen is shown, otherwise it displays
        // an empty string.
        corporateCodeText.setText(corporateCode);
        // The picked card name is checked only for presence. The label texts come from the static
        // cardName and arabicCardName, so a card name of "Gold" shows as "Gold" followed by the
        // extension string. When the argument is absent, attachedTypeText stays at its layout
        // text.
        String pickedCardName=getArguments().getString("corp_card_type");
        uploadedNameText.setVisibility(View.VISIBLE);
        if (pickedCardName!=null){
            uploadedNameText.setText(String.format("%s%s", cardName, getString(R.string.profile_promo_code_card_extension)));
            attachedTypeText.setText(String.format("%s %s", getString(R.string.profile_txt_you_have_uploaded), AppUtils.isArabicLocale() ? arabicCardName : cardName));
        }
        showUploadedImage();
        btnSubmit.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Loads the attached card image, rotates it by its EXIF orientation and scales it for display
     */
    private void showUploadedImage() {
        Bundle bundle = getArguments();
        // Without an image URI, the image view keeps its layout visibility and nothing is loaded.
        if (bundle.getString("corpcode_image_uri")!=null) {
            cardImage.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(bundle.getString("corpcode_image_uri"));
            try {
                InputStream imageStream = getActivity().getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode. The stream is closed right
                // after decoding, whether or not decoding succeeded.
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    try {
                        // The EXIF data is read from a file path resolved from the URI. An
                        // IOException there leaves the decoded bitmap unrotated but still
                        // displayed.
                        String selectedImagePath = ImageUtils.getFilePathFromUri(uri, getActivity());
                        ExifInterface ei = new ExifInterface(selectedImagePath);
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        int rotationAngle = ImageUtils.getRotationInDegrees(orientation);
                        Matrix matrix = new Matrix();
                        // The image is rotated for every orientation except UNDEFINED, by the
                        // angle that ImageUtils maps from the orientation. createBitmap returns a
                        // new, filtered bitmap.
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotationAngle);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bitmap != null) {

                    // The target is a 150dp square converted to pixels; for example, a density of
                    // 2.0 gives 300 by 300.
                    int requiredSize = (int) ImageUtils.dpToPx(150.0f, getContext());
                    int requiredWidth = requiredSize;
                    int requiredHeight = requiredSize;

                    int srcWidth = bitmap.getWidth();
                    int srcHeight = bitmap.getHeight();
                    AppLogger.info("", "src width=" + srcWidth + "src height=" + srcHeight);
                    AppLogger.info("", "requiredWidth=" + requiredWidth);

                    // For a portrait image, the height stays at the target and the width is
                    // computed from the source size. For a landscape image, the width stays at the
                    // target and the height is computed. A square image keeps both sides at the
                    // target.
                    if (srcWidth < srcHeight) {
                        requiredWidth = ImageUtils.calculateScaledSize(srcWidth, srcHeight, requiredHeight);
                    } else if (srcHeight < srcWidth) {
                        requiredHeight = ImageUtils.calculateScaledSize(srcWidth, srcHeight, requiredWidth);
                    }
                    AppLogger.info("", "src width=" + requiredWidth + "src height=" + requiredHeight);
                    // The bitmap is scaled without filtering to the computed size, which may not
                    // match its source aspect ratio when the image is square.
                    cardImage.setImageBitmap(Bitmap.createScaledBitmap(
                            bitmap, requiredWidth, requiredHeight, false));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_icon) {
            cardImage.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);
            uploadedNameText.setVisibility(View.INVISIBLE);
            // The views are hidden first, and then this screen is popped synchronously.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else if (v.getId() == R.id.btn_submit_corp_card) {
            submitRequest();
        }
    }

    /**
     * Calls the API and sends the support email from its callback
     */
    private void submitRequest() {
        // The support email is sent only from the success callback. If the fetch fails, nothing
        // further happens in this class.
        requestManager.fetchCustomerNumber(sessionManager.getEmail(), new CustomerNumberListener() {
            @Override
            public void onCustomerNumberFetched() {
                sendSupportEmail();
            }
        }, this, this);
    }

    /**
     * Sends support request to support email
     */
    private void sendSupportEmail() {
        String mobileNumber = AppUtils.toEnglishNumerals(sessionManager.getMobileNumber());
        // A null city becomes an empty string, so the location line is still written.
        String city = (sessionManager.getCity() != null) ? sessionManager.getCity() : "";

        // The check is a substring test: a number with no +971 anywhere gets the prefix added in
        // front of it unchanged.
        if (!mobileNumber.contains("+971")) {
            mobileNumber = "+971" + mobileNumber;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_id_agthia)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));

        // The corporate code and the attachment label are read from the TextViews that bindViews
        // filled, so they match what the user saw on screen.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "<Name1>:" + sessionManager.getFirstName()
                + " \n<Name2>:" + sessionManager.getLastName()
                + " \n<Customer number>:" + sessionManager.getReferenceCustomerNumber()
                + " \n<IRTAWI number>:" + sessionManager.getIrtawiCardNumber()
                + " \n<Email>:" + sessionManager.getEmail()
                + " \n<Mobile>:" + mobileNumber
                + "" + "" +
                "\n \n<Location>:" + city
                + "" +
                "\n \nUser has requested for registering his corporate code with following details: " +
                "" +
                "\n \n<Case type>:Request" +
                "\n<Case subtype>:Corporate Code" +
                "\n<Corporate code>:"+corporateCodeText.getText().toString()+"" +
                "\n<Attached document>:"+ attachedTypeText.getText().toString()+"" +
                "\n");

        // Any Throwable raised while building or starting the chooser is caught and shown as a
        // toast, and the profile is not saved in that case.
        try {
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(getArguments().getString("corpcode_image_uri")));
            // Request code 102 is the code that onActivityResult checks.
            startActivityForResult(Intent.createChooser(emailIntent, "Acme"), 102);
        } catch (Throwable t) {
            Toast.makeText(getContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both OK and CANCELED results for 102 lead to finishEditing(true). Any other result code,
        // or any other request code, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                finishEditing(true);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 102) {
                finishEditing(true);
            }
        }
    }

    @Override
    public void onCancelPressed() {
        // popBackStack is asynchronous, whereas the close icon in onClick pops synchronously.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        ((BaseActivity) getActivity()).showCancelToolbar(getString(R.string.profile_corporate), this);
        super.onResume();
    }
}
