/*
 * Hosts the card verification fragment and passes it whether to show a back button, taken from the
 * intent extra, which defaults to true when absent. The fragment is added once in onCreate, and
 * the delivery buttons are always hidden whatever the caller asks.
 */
package com.zalnezo.albayan.ui;

import android.os.Bundle;

import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.verification.VerificationCardFragment;

public class VerificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean value = getIntent().getBooleanExtra("shouldShowBackButton",true);
        VerificationCardFragment verificationCardFragment = VerificationCardFragment.newInstance(value);
        showFragment(verificationCardFragment, verificationCardFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.ADD);
    }

    @Override
    public void showDeliveryButtons(boolean isDeliveryButtonRequired) {
        // The requested value is ignored and false is passed up.
        super.showDeliveryButtons(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
