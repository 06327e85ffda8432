/*
 * Shows the support FAQ list fragment, locked to portrait. onCreate sets the orientation and
 * replaces the content with the fragment, and onConfigurationChanged sets portrait again before
 * passing the change on to the base class.
 */
package com.zalnezo.albayan.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.support.SupportFaqListFragment;

public class SupportActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showSupportFragment();
	}

	private void showSupportFragment(){
		SupportFaqListFragment supportFragment = SupportFaqListFragment.newInstance();
		showFragment(supportFragment, supportFragment.getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType.REPLACE);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait is requested again on each configuration change so the screen never rotates.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }
}
