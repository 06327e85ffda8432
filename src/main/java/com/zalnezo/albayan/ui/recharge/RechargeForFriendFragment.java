/*
 * Two triggers lead to submitIrtawiNo: the keyboard's Done action when the trimmed text is not
 * empty, and the submit button when validateNotEmpty passes. A lookup that returns a non-null
 * response saves the friend's name and card number in sessionManager, where RechargeAmountFragment
 * later reads the card number for its order. This screen is then replaced by the amount screen and
 * kept on the back stack.
 */
package com.zalnezo.albayan.ui.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.ProfileResponses;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

/**
 * Lets the user enter a friend's Irtawi number, looks the friend up and moves on to the amount
 * screen. Entering the user's own number asks for confirmation before the lookup.
 */
public class RechargeForFriendFragment extends ApiRequestBaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = RechargeForFriendFragment.class.getName();

    private EditText irtawiNoEdit;
    private Button submitButton;
    private LinearLayout irtawiContainer;

    /**
     * Returns true only for the Done action, so other actions keep their default handling. The
     * emptiness check trims the text, but submitIrtawiNo receives the untrimmed text.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideSoftInput(v);
                if (irtawiNoEdit.getText().toString().trim().length() > 0) {
                    submitIrtawiNo();
                }
                handled = true;
            }
            return handled;
        }
    };

    public RechargeForFriendFragment() {

    }

    public static RechargeForFriendFragment newInstance() {
        return new RechargeForFriendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge_for_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    private void fetchFriendDetails(final String irtawiNo) {
        AppUtils.showProgressDialog(getContext());
        requestManager.fetchUserDetailByIrtawi(irtawiNo, new ApiManager.UserDetailRequestListener() {
            @Override
            public void onUserDetailByIrtawiFetched(ProfileResponses.ProfileResponse response) {
                // A null response only dismisses the progress dialog, and the user stays on this
                // screen.
                if (response != null) {
                    AppUtils.dismissProgressDialog();
                    Log.d(TAG, " user" + response.toString());
                    // The translated name is preferred. The response's own name is used when
                    // there is no translation or its name is null.
                    if (response.getTranslation() != null && response.getTranslation().getName() != null) {
                        saveFriendDetails(response.getTranslation().getName());
                        openSelectAmount(response.getTranslation().getName(), response.getMobileNo());
                    } else {
                        saveFriendDetails(response.getName());
                        openSelectAmount(response.getName(), response.getMobileNo());
                    }
                } else {
                    AppUtils.dismissProgressDialog();
                }
            }
        }, this, this);
    }

    /**
     * The card number is read from the field when the response arrives, not taken from the
     * looked-up irtawiNo, so it is whatever the field holds at that moment. RechargeAmountFragment
     * uses it as its requestToken.
     */
    private void saveFriendDetails(String name) {
        String friendCardNo = irtawiNoEdit.getText().toString();
        sessionManager.setFriendName(name);
        sessionManager.setFriendCardNo(friendCardNo);
    }

    private void bindViews(View view) {
        irtawiNoEdit = (EditText) view.findViewById(R.id.edittxt_irtawi_no);
        submitButton = (Button) view.findViewById(R.id.btn_submit_irtawi_no);
        irtawiContainer = (LinearLayout) view.findViewById(R.id.iratwi_no_container);
        irtawiNoEdit.setOnFocusChangeListener(this);
        irtawiNoEdit.setOnEditorActionListener(editorActionListener);
        submitButton.setOnClickListener(this);
        // Tapping the container outside the field hides the keyboard.
        irtawiContainer.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showHomeToolbarTitle(getResources().getString(R.string.title_recharge_for_friend));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iratwi_no_container:
                AppUtils.hideKeyboard(getActivity());
                break;

            case R.id.btn_submit_irtawi_no:
                // Continues only when validateNotEmpty returns true for the field, which it is
                // given along with the error text.
                if (AppUtils.validateNotEmpty(irtawiNoEdit, getResources().getString(R.string.no_irtawi_error))) {
                    submitIrtawiNo();
                }
                break;

            default:
                break;

        }
    }

    private void submitIrtawiNo() {
        // The comparison ignores case and uses the untrimmed text, so extra spaces stop a match
        // with the user's own number.
        if (irtawiNoEdit.getText().toString().equalsIgnoreCase(sessionManager.getIrtawiCardNumber())) {
            showConfirmDialog(getString(R.string.app_name), getString(R.string.recharge_txt_same_irtawi_alert), false, getContext());
        } else {
            fetchFriendDetails(irtawiNoEdit.getText().toString());
        }
    }

    private void showConfirmDialog(String tittle, String message, boolean cancellable, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Called with false, so the dialog cannot be dismissed without choosing Yes or No.
        dialog.setCancelable(cancellable);
        dialog.setTitle(tittle);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes looks the user's own number up, as a friend's number is looked up.
                fetchFriendDetails(irtawiNoEdit.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No clears the field and starts no lookup.
                irtawiNoEdit.setText("");
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        AppUtils.setAlertTitleColor(alertDialog);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the soft keyboard for the field.
        if (!hasFocus) AppUtils.hideSoftInput(v);
    }

    private void openSelectAmount(String name, String mobileNo) {
        RechargeAmountFragment selectAmountForRechargeFragment = RechargeAmountFragment.newInstance(name, mobileNo);
        // ADD_TO_BACK_STACK_AND_REPLACE keeps this screen on the back stack, so Back from the
        // amount screen returns here.
        interactionListener.showFragment(selectAmountForRechargeFragment, selectAmountForRechargeFragment.getClass().getName(),
                0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }
}
