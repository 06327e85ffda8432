/*
 * Shows a running delivery pause. The from and to labels come from the fragment arguments, and two
 * matching CRM date strings are held in fields for later calls. The extend button opens
 * PauseDeliveryActivity for a result under request code 121, passing the shown dates and the CRM
 * strings. A RESULT_OK reply replaces the labels and fields and sends a pause request with mail
 * flag 0. When that succeeds, the shared DeliveryOrder records the new pause, and DeliveryFragment
 * replaces this screen unless DeliveryOrder's canShowPause returns true. The resume button sends
 * today's date instead; success clears the stored dates and opens DeliveryFragment.
 */
package com.zalnezo.albayan.ui.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.common.VAGRoundedStdThinButton;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.PauseDeliveryActivity;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.order.DeliveryOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PauseDeliveryDoneFragment extends ApiRequestBaseFragment implements View.OnClickListener {

    /**
     * The tag is taken from PauseDeliveryActivity, so this fragment's log lines appear under the
     * activity's class name.
     */
    private static final String TAG = PauseDeliveryActivity.class.getName();
    private VAGRoundedStdThinTextView fromDateText, toDateText;
    private VAGRoundedStdThinButton extendButton, resumeButton;
    /**
     * Set from the arguments in showDates and replaced by onActivityResult. They are read both
     * when the extend screen is opened and when the pause is stored in DeliveryOrder.
     */
    private String pauseStartCrm, pauseEndCrm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pause_delivery_done, container, false);
    }

    /**
     * Four string arguments, which showDates reads back by these exact keys, so a key changed here
     * must change there too.
     */
    public static PauseDeliveryDoneFragment newInstance(String fromDate, String toDate, String pauseStartCrm, String pauseEndCrm) {
        PauseDeliveryDoneFragment pauseDeliveryDoneFragment = new PauseDeliveryDoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pause_from_date", fromDate);
        bundle.putString("pause_to_date", toDate);
        bundle.putString("pause_from_crm",pauseStartCrm);
        bundle.putString("pause_to_crm", pauseEndCrm);
        pauseDeliveryDoneFragment.setArguments(bundle);
        return pauseDeliveryDoneFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews needs the inflated layout; with a null view every view field stays null.
        if (view != null)
            bindViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the delivery buttons again, since SelectQuantityFragment hides them in its onStart.
        deliveryButtonController.showDeliveryButtons(true);
    }

    private void bindViews(View view) {
        fromDateText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_from_date);
        toDateText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_to_date);
        extendButton = (VAGRoundedStdThinButton) view.findViewById(R.id.extend_btm);
        resumeButton = (VAGRoundedStdThinButton) view.findViewById(R.id.btn_resume_delivery);
        extendButton.setTextColor(AppUtils.getColorById(R.color.primary));
        extendButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        showDates();
    }

    private void showDates() {
        // Without arguments the labels keep their layout text, and both CRM fields stay null until
        // an extend result arrives.
        if (getArguments() != null) {
            fromDateText.setText(getArguments().getString("pause_from_date"));
            toDateText.setText(getArguments().getString("pause_to_date"));
            pauseStartCrm = getArguments().getString("pause_from_crm");
            pauseEndCrm = getArguments().getString("pause_to_crm");

        }
    }

    /**
     * The casts need the host activity to be a BaseActivity, otherwise they throw
     * ClassCastException. Each resume sets an empty toolbar title with the home logo.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showHomeToolbarTitle("");
        ((BaseActivity) getActivity()).setHomeLogo(R.drawable.logo_navigationbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the extend screen's result is handled: 121 is the code passed to
        // startActivityForResult in onClick, and a cancelled result leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            // The reply uses different extra names from the ones sent: dates come back as
            // "pause_from_date" and "pause_to_date", and the CRM strings as "pause_start" and
            // "pause_end".
            String fromDate = data.getStringExtra("pause_from_date");
            String toDate = data.getStringExtra("pause_to_date");
            pauseStartCrm =  data.getStringExtra("pause_start");
            pauseEndCrm = data.getStringExtra("pause_end");
            fromDateText.setText(fromDate);
            toDateText.setText(toDate);
            AppLogger.debug(TAG, "Pause delivery extend success" + pauseStartCrm + "," + pauseEndCrm);
            extendPause(pauseStartCrm,pauseEndCrm);
        }
    }

    private void extendPause(String pauseStartCrm, String pauseEndCrm) {
        // Mail flag 0 here, unlike the 1 sent with the first bottle request in
        // OrderDispenserFragment.
        int shouldsendMail = 0;
        AppUtils.showProgressDialog(getContext());
        requestManager.pauseDelivery(PreferenceStore.getString(getActivity(), "access_token"), shouldsendMail, pauseStartCrm, pauseEndCrm
                , new ApiManager.PauseDeliveryListener() {
                    @Override
                    public void onPauseDeliveryResult(String response) {
                        if (response.equalsIgnoreCase("Success")) {
                            // The callback reads the fields rather than the parameters. They hold
                            // the same values because onActivityResult assigned the fields just
                            // before calling extendPause.
                            DeliveryOrder.getInstance().pauseDelivery(PauseDeliveryDoneFragment.this.pauseStartCrm, PauseDeliveryDoneFragment.this.pauseEndCrm);
                            AppUtils.dismissProgressDialog();
                            // Once the pause is recorded, DeliveryOrder decides whether the user
                            // stays here or moves on.
                            openDeliveryIfNotPaused();
                            Log.d(TAG, "Pause delivery extend success");
                        } else {
                            AppUtils.dismissProgressDialog();
                            // On failure only a toast appears, and DeliveryOrder is not updated.
                            Toast.makeText(getContext(), "CRM request failure", Toast.LENGTH_SHORT).show();
                        }
                    }


                }, this, this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extend_btm) {

            Intent intent = new Intent(getActivity(), PauseDeliveryActivity.class);
            // The extend screen gets the dates as currently shown, which after an earlier extend
            // are the returned ones, plus extend_btn_clicked set to true.
            intent.putExtra("pause_delivery_from", fromDateText.getText().toString());
            intent.putExtra("pause_delivery_to", toDateText.getText().toString());
            intent.putExtra("pause_from_crm", pauseStartCrm);
            intent.putExtra("pause_to_crm", pauseEndCrm);
            intent.putExtra("extend_btn_clicked", true);
            // 121 must match the request code checked in onActivityResult, or the reply is
            // ignored.
            startActivityForResult(intent, 121);
        } else if (v.getId() == R.id.btn_resume_delivery) {
            resumeDelivery();
        }
    }

    private void resumeDelivery() {
        int shouldsendMail = 0;
        Date cDate = new Date();
        // Locale.ENGLISH fixes the digits regardless of the device language. The pattern is month,
        // day and four-digit year, with month and day zero-padded to two digits, so the ninth day
        // of the third month starts "03/09/".
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(cDate);
        AppUtils.showProgressDialog(getContext());
        requestManager.resumeDelivery(PreferenceStore.getString(getActivity(), "access_token"), shouldsendMail, date,
                new ApiManager.ResumeDeliveryListener() {
                    @Override
                    public void onResumeDeliveryResult(String response) {
                        // Success wipes the stored pause dates before DeliveryFragment replaces
                        // this screen.
                        if (response.equalsIgnoreCase("Success")) {
                            AppUtils.dismissProgressDialog();
                            DeliveryOrder.getInstance().clearDates();
                            openYourDelivery();
                        } else {
                            AppUtils.dismissProgressDialog();
                            // A failed resume keeps the user here with the pause still shown,
                            // behind an error dialog built from string resources.
                            AppUtils.showErrorDialog(getString(R.string.resume_delivery_crm_failure), getString(R.string.ok), true, getContext());

                        }
                    }
                }, this, this);

    }

    private void openYourDelivery() {
        // Uses plain REPLACE, not the back-stack variant.
        DeliveryFragment yourDeliveryFragment = DeliveryFragment.newInstance();
        interactionListener.showFragment(yourDeliveryFragment, yourDeliveryFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
    }

    private void openDeliveryIfNotPaused() {
        DeliveryOrder manager = DeliveryOrder.getInstance();
        // When canShowPause returns true the user stays on this screen with the new dates;
        // otherwise DeliveryFragment takes over.
        boolean canShowPause = manager.canShowPause();
        if (!canShowPause) {
            openYourDelivery();
        }
    }

}
