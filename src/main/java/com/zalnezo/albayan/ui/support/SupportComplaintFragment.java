/*
 * Collects a support complaint with optional image attachments and sends it, either straight to
 * the CRM endpoint or first through an email app chooser and then to the CRM. A send tap first
 * fetches the customer number, may then fetch user details behind a progress dialog, and finally
 * reaches dispatchSend, which chooses the path. With no images it submits directly with a mail
 * flag of 1. With images it opens an email intent under request 102 and submits with flag 0 when
 * that chooser returns. Images come from the gallery (request 101) or the camera (request 100),
 * are handled in onActivityResult and build up in attachedImages, which the close icon clears.
 */
package com.zalnezo.albayan.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.common.PermissionUtils;
import com.zalnezo.albayan.common.VAGRoundedStdThinEditText;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SupportComplaintFragment extends ApiRequestBaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, BaseActivity.RightOptionListener {

    private VAGRoundedStdThinTextView attachmentCountView;

    private LinearLayout attachmentLayout;

    private VAGRoundedStdThinEditText complaintEditText;

    /**
     * Set by dispatchSend or openEmailIntent before submitToServer reads it; true means no images
     * went out by email and maps to a mail flag of 1.
     */
    private boolean sendWithoutAttachment;

    /**
     * Gallery and camera results are appended here, and only the close icon clears it; whether it
     * is empty decides the send path in dispatchSend.
     */
    private ArrayList<Uri> attachedImages = new ArrayList<>();

    /**
     * The keys stored here are read back in bindViews, openEmailIntent and submitToServer; the
     * Arabic title is used only for display.
     */
    public static SupportComplaintFragment newInstance(String selectedQueryTitle, String selectedQueryTitleAr, String type) {
        SupportComplaintFragment supportComplaintFragment = new SupportComplaintFragment();
        Bundle bundle = new Bundle();
        bundle.putString("support_query_title", selectedQueryTitle);
        bundle.putString("support_query_title_ar", selectedQueryTitleAr);
        bundle.putString("support_query_type", type);
        supportComplaintFragment.setArguments(bundle);
        return supportComplaintFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mail_the_complaint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    private void bindViews(View view) {
        VAGRoundedStdThinTextView txtSelectedQueryTittle = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_selected_query);
        attachmentCountView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_attachment_count);
        complaintEditText = (VAGRoundedStdThinEditText) view.findViewById(R.id.edit_complaint_note);

        VAGRoundedStdThinTextView uploadImage = (VAGRoundedStdThinTextView) view.findViewById(R.id.upload_image_tv);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.image_attached_layout);
        LinearLayout complaintLayout = (LinearLayout) view.findViewById(R.id.layout_complaint_container);
        Button sendMail = (Button) view.findViewById(R.id.btn_send_mail);
        ImageView closeIcon = (ImageView) view.findViewById(R.id.close_icon);
        // The locale string resource decides which stored title is shown; when there is no
        // arguments bundle the title view is left as inflated.
        if (getArguments() != null) {
            if(getString(R.string.locale).equalsIgnoreCase("Arabic")) {
                txtSelectedQueryTittle.setText(getArguments().getString("support_query_title_ar"));
            } else {
                txtSelectedQueryTittle.setText(getArguments().getString("support_query_title"));
            }
        }


        closeIcon.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        txtSelectedQueryTittle.setOnClickListener(this);
        sendMail.setOnClickListener(this);
        // When the complaint field loses focus, onFocusChange hides the soft keyboard.
        complaintEditText.setOnFocusChangeListener(this);
        complaintLayout.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_mail:
                // No break follows, so control continues into the next case and the keyboard is
                // also hidden after sending starts.
                checkAccountThenSend();
            case R.id.layout_complaint_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.upload_image_tv:
                pickImage();
                break;
            case R.id.close_icon:
                // INVISIBLE hides the attachment row but keeps its space in the layout, and
                // clearing the list sends the next submission down the no-attachment path.
                attachmentLayout.setVisibility(View.INVISIBLE);
                attachedImages.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Each send starts with a customer number lookup for the session email. The flow continues
     * only from the fetched callback, where AppUtils.shouldFetchUserDetails decides whether user
     * details are loaded first.
     */
    private void checkAccountThenSend() {
        requestManager.fetchCustomerNumber(
                sessionManager.getEmail(),
                new ApiManager.CustomerNumberListener() {
                    @Override
                    public void onCustomerNumberFetched() {
                        if (AppUtils.shouldFetchUserDetails()) {
                            prepareSend();
                        } else {
                            dispatchSend();
                        }
                    }
                },
                this,
                this
        );
    }

    private void prepareSend() {
        // The progress dialog opened here is dismissed in dispatchSend on the email path or in the
        // CRM callback on the direct path.
        AppUtils.showProgressDialog(getActivity());
        requestManager.fetchUserDetailByEmailId(sessionManager
                .getEmail(), new ApiManager.UserDetailForExistingListener() {
            @Override
            public void onUserDetailForExistingFetched() {
                dispatchSend();
            }
        }, this, this);
    }

    private void dispatchSend() {
        // Example: with no images the flag becomes true and the CRM request goes out at once. With
        // two images the progress dialog closes and a multi-attachment email chooser opens, and
        // the CRM call waits for onActivityResult.
        if (attachedImages.isEmpty()) {
            sendWithoutAttachment = true;
            submitToServer();
        } else {
            AppUtils.dismissProgressDialog();
            openEmailIntent();
        }
    }

    private void openEmailIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String city;
        // A null city becomes an empty string, so the location line never shows null.
        if (sessionManager.getCity() != null) {
            city = sessionManager.getCity();
        } else {
            city = "";
        }
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_id_agthia)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
        // The plain-text body has one labelled line per session profile field, followed by the
        // case type, the English query title and the typed complaint.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "<Name1>:" + sessionManager.getFirstName()+ " " +
                "\n<Name2>:" + sessionManager.getLastName()+ " " +
                "\n<Customer number>:" + sessionManager.getReferenceCustomerNumber() +"\n<IRTAWI number>:" + sessionManager.getIrtawiCardNumber()+
                "\n<Email>:" + sessionManager.getEmail() + " " + "\n<Mobile>:" + sessionManager.getMobileNumber() +
                " \n \n<Location>:" + city + "\n \n" +
                "User has requested for support: \n \n<Case type>:" +
                getArguments().getString("support_query_type") + "\n<Case subtype>:" +
                getArguments().getString("support_query_title") + "\n<UserComments>:" +
                complaintEditText.getText().toString() + "\n");
        try {
            // dispatchSend calls this only with at least one image, so the empty branch just sets
            // the flag and launches nothing.
            if (attachedImages.isEmpty()) {
                sendWithoutAttachment = true;
            } else if (attachedImages.size() == 1) {
                sendWithoutAttachment = false;
                // One image goes as a single EXTRA_STREAM Uri under ACTION_SEND; more than one
                // switches the action to ACTION_SEND_MULTIPLE and passes the whole list.
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_STREAM, attachedImages.get(0));
                emailIntent.setType("message/rfc822");
                // Request code 102 sends the chooser's return to submitToServer in
                // onActivityResult.
                startActivityForResult(Intent.createChooser(emailIntent, "Brightwater"), 102);
            } else {
                sendWithoutAttachment = false;
                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachedImages);
                emailIntent.setType("message/rfc822");
                startActivityForResult(Intent.createChooser(emailIntent, "Brightwater"), 102);
            }
        } catch (Throwable t) {
            // Any failure while building or launching the chooser ends here with a toast, and no
            // CRM submission follows.
            Toast.makeText(getContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void submitToServer() {
        // The mail flag is 1 when sendWithoutAttachment is true and 0 otherwise.
        int shouldsendMail = 0;
        if (sendWithoutAttachment) {
            shouldsendMail = 1;
        }
        // Sends the stored access token, the flag, the English query title and the complaint text.
        requestManager.submitSupportCrm(PreferenceStore.getString(getActivity(), "access_token"),
                shouldsendMail, getArguments().getString("support_query_title"),
                complaintEditText.getText().toString(), new ApiManager.SupportCrmListener() {

                    @Override
                    public void onSupportCrmSubmitted(String result) {
                        // The progress dialog closes on any result, but only a case-insensitive
                        // "SUCCESS" shows the confirmation; any other result leaves the user on
                        // this screen.
                        AppUtils.dismissProgressDialog();
                        if (result.equalsIgnoreCase("SUCCESS")) {
                            showSuccessDialog();
                        }
                    }

                }, this, this);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        // The dialog cannot be cancelled, so its OK button is the only way out and always leads
        // back to the FAQ list.
        alert.setCancelable(false);
        alert.setTitle(R.string.support_txt_success);
        alert.setMessage(R.string.support_txt_thankyou_forrequest);
        alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                returnToSupportHome();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        AppUtils.setAlertTitleColor(alertDialog);

    }

    private void returnToSupportHome() {
        SupportFaqListFragment supportFragment = SupportFaqListFragment.newInstance();
        // The back stack is cleared before the replace, so Back from the FAQ list cannot return to
        // this complaint screen.
        interactionListener.showFragment(supportFragment, supportFragment.getClass()
                .getName(), 0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onRightOptionClicked() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results count only with RESULT_OK. Request 102 is checked in both branches, so it
        // submits to the CRM whatever result code the chooser returns.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Uri selectedImage = data.getData();
                // Example: a second gallery pick makes the size 2, so the plural string is
                // formatted with 2; the first pick uses the singular string.
                attachedImages.add(selectedImage);
                attachmentLayout.setVisibility(View.VISIBLE);
                if (attachedImages.size() > 1) {
                    attachmentCountView.setText(String
                            .format(getString(R.string.support_txt_images_attached), attachedImages.size()));
                } else {
                    attachmentCountView.setText(String
                            .format(getString(R.string.support_txt_image_attached), attachedImages.size()));
                }
            } else if (requestCode == 100) {
                try {
                    // The camera intent is started without an output Uri, so the result holds only
                    // a Bitmap under the "data" extra. That Bitmap is stored through MediaStore to
                    // get a Uri the email intent can attach.
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    Uri selectedImage = saveBitmapToUri(getContext(), imageBitmap);
                    // A failed save leaves the list and the views unchanged.
                    if (selectedImage == null) return;
                    attachedImages.add(selectedImage);
                    attachmentLayout.setVisibility(View.VISIBLE);

                    if (attachedImages.size() > 1) {
                        attachmentCountView.setText(String
                                .format(getString(R.string.support_txt_images_attached), attachedImages.size()));
                    } else {
                        attachmentCountView.setText(String
                                .format(getString(R.string.support_txt_image_attached), attachedImages.size()));
                    }
                } catch (NullPointerException e) {
                    // When data or its extras are null, the case is logged and otherwise ignored.
                    AppLogger.verbose("error", "UNUSUAL User action");
                }
            } else if (requestCode == 102) {
                submitToServer();
            }
        } else if (requestCode == 102) {
            submitToServer();
        }
    }

    private void pickImage() {
        showImageSourceDialog();
    }

    /**
     * Inserts the bitmap into the device image store and returns the resulting Uri. It returns
     * null when a NullPointerException arises, as with a null bitmap or when insertion gives no
     * path to parse.
     */
    private Uri saveBitmapToUri(Context inContext, Bitmap inImage) {
        Uri uri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media
                    .insertImage(inContext.getContentResolver(), inImage, "title", null);
            uri = Uri.parse(path);
        } catch (NullPointerException e) {
            AppLogger.verbose("error", "UNUSUAL User action");
        }
        return uri;
    }

    /**
     * Item 0 is the gallery and item 1 the camera, following the order of the array.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(new CharSequence[]{
                getString(R.string.gallery),
                getString(R.string.camera),

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Permissions are checked here from SDK 23; on older versions the
                        // picker or camera is launched directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Without the permission, only a permission request is made and
                            // nothing is launched on this tap.
                            if (PermissionUtils.hasStoragePermission(getActivity())) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                intent.putExtra("return-data", true);
                                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 101);
                            } else {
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
                            // The camera path needs both camera and storage permission, since the
                            // captured bitmap is later written to MediaStore; when either is
                            // missing nothing is launched.
                            if (PermissionUtils.hasCameraPermission(getActivity()) && PermissionUtils.hasStoragePermission(getActivity())) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, 100);
                            } else {
                                PermissionUtils.requestCameraPermission(getActivity());
                            }
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 100);

                        }
                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R
                .string.title_activity_support), true);
        ((BaseActivity) getActivity()).setRightOption(getResources().getString(R.string
                .title_activity_support), this, true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard only on focus loss; gaining focus changes nothing.
        if (!hasFocus) {
            AppUtils.hideSoftInput(v);
        }
    }
}
