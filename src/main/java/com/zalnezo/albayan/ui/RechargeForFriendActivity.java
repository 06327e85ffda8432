/*
 * Hosts the recharge-for-friend fragment inside its own layout, replacing the container content
 * once in onCreate. onResume sets the home toolbar title each time the screen returns to the
 * foreground.
 */
package com.zalnezo.albayan.ui;

import android.os.Bundle;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.recharge.RechargeForFriendFragment;

public class RechargeForFriendActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_reacharge_for_friend);
        RechargeForFriendFragment rechargeForFriendFragment = RechargeForFriendFragment.newInstance();
        showFragment(rechargeForFriendFragment, rechargeForFriendFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showHomeToolbarTitle(getResources().getString(R.string.title_recharge_for_friend));
    }
}
