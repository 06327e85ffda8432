/*
 * Shows NotificationListFragment over a half-transparent root container and closes the activity
 * once its fragment back stack becomes empty.
 */
package com.zalnezo.albayan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.notification.NotificationListFragment;

public class NotificationActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home container is made transparent so the half-transparent root color shows through
        // behind the list.
        homeContainer.setBackgroundColor(AppUtils.getColorById(android.R.color.transparent));
        rootContainer.setBackgroundColor(AppUtils.getColorById(R.color.half_transparent));
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        NotificationListFragment notificationFragment = NotificationListFragment.newInstance();
        showFragment(notificationFragment, notificationFragment.getScreenName(), 0, 0, BaseFragment.FragmentTransactionType.ADD);
    }

    @Override
    public void onBackStackChanged() {
        // Runs after every back-stack change, and finishes the activity only when no entries
        // remain, so backing out of the list closes this screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        }
    }

    @Override
    public void showDeliveryButtons(boolean isDeliveryButtonRequired) {
        // The argument is ignored, so delivery buttons are always hidden here.
        super.showDeliveryButtons(false);
    }

}
