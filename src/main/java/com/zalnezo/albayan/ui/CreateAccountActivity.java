/*
 * Hosts account creation, which begins by adding AccountNameFragment when the activity is created,
 * with the fragment's class name used as its tag.
 */
package com.zalnezo.albayan.ui;

import android.os.Bundle;

import com.zalnezo.albayan.ui.account.AccountNameFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

public class CreateAccountActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountNameFragment accountNameFragment = AccountNameFragment.newInstance();
        showFragment(accountNameFragment,
                accountNameFragment.getClass().getName(), 0, 0,
                BaseFragment.FragmentTransactionType.ADD);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the base class, so back navigation behaves as BaseActivity defines it.
        super.onBackPressed();
    }
}
