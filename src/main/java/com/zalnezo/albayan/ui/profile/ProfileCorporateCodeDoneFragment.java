/*
 * Shows the confirmation screen after a corporate code is submitted. When the activity is created,
 * it binds the recharge-wallet button and resets PROFILE_MODE to PROFILE_NORMAL. onStart hides the
 * delivery buttons. Each onResume sets a back toolbar and a Skip option, which starts
 * DeliveryHomeActivity and finishes the current activity. Tapping recharge replaces this screen
 * with RechargeWalletFragment through the interaction listener.
 */
package com.zalnezo.albayan.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

/**
 * Confirmation screen shown after the corporate code is submitted
 */
public class ProfileCorporateCodeDoneFragment extends ApiRequestBaseFragment implements View.OnClickListener, ErrorHandler {
    private Button rechargeWalletButton;
    private final String className = ProfileCorporateCodeDoneFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_corporate_code_done, container, false);
    }

    public static ProfileCorporateCodeDoneFragment newInstance() {
        return new ProfileCorporateCodeDoneFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView always inflates a layout, so this guard passes whenever the view exists.
        // PROFILE_MODE is written only when the views were bound.
        if (getView() != null) {
            bindViews(getView());
            PreferenceStore.putString(getActivity(), "PROFILE_MODE", "PROFILE_NORMAL");
        }
    }

    /**
     * Find & set up views
     */
    private void bindViews(final View view) {
        rechargeWalletButton = view.findViewById(R.id.btn_recharge_wallet);

        rechargeWalletButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delivery buttons are hidden each time the fragment starts, so they stay hidden when
        // the user returns to this screen.
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_confirmation), false);

        ((BaseActivity) getActivity()).setRightOption(getString(R.string.right_option_skip),
                new BaseActivity.RightOptionListener() {
                    @Override
                    public void onRightOptionClicked() {
                        // The current activity is finished after the launch, so the Back button
                        // does not return to this confirmation screen.
                        startActivity(new Intent(getActivity(), DeliveryHomeActivity.class));
                        getActivity().finish();
                    }
                }, false);
    }

    @Override
    public void onClick(View view) {
        // Only the recharge button is handled; clicks on any other view are ignored.
        switch (view.getId()) {
            case R.id.btn_recharge_wallet:
                openWalletFragment();
                break;
        }
    }

    /**
     * Open RechargeWalletFragment fragment
     */
    private void openWalletFragment() {
        RechargeWalletFragment rechargeWalletFragment = RechargeWalletFragment.newInstance();
        // POP_BACK_STACK_AND_REPLACE is passed so that the wallet screen replaces this one rather
        // than being stacked on top of it.
        interactionListener.showFragment(rechargeWalletFragment, rechargeWalletFragment.getClass().getName()
                , 0, 0, BaseFragment.FragmentTransactionType.POP_BACK_STACK_AND_REPLACE);
    }
}
