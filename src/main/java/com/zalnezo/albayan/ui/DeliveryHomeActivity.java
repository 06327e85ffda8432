/*
 * Acts as the home screen after login and opens either a requested page or the default delivery
 * view. When the launching intent names a page under pageToOpenKey, only the delivery or wallet
 * fragment is shown. Otherwise the notification count is requested, the delivery fragment is
 * shown, a pending-payment service may start, and login and profile preferences are written.
 * onResume resets support mode and the toolbar each time the screen returns.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.PendingPaymentService;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.zalnezo.albayan.ui.delivery.DeliveryFragment;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

public class DeliveryHomeActivity extends ApiRequestBaseActivity {

    private static final String className = DeliveryHomeActivity.class.getName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String requestedFragment = getIntent().getStringExtra(AppConstants.pageToOpenKey);

        // getStringExtra returns null both when the key is absent and when its value is not a
        // String, so either case takes the default start-up path.
        if (requestedFragment != null) {
            showRequestedFragment();
        } else {

            startBackgroundServices();

            PreferenceStore.putString(DeliveryHomeActivity.this, "LOGGED_IN_MODE", "LOGGED_IN");
            PreferenceStore.putString(DeliveryHomeActivity.this, "PROFILE_MODE", "PROFILE_NORMAL");
            PreferenceStore.putBoolean(DeliveryHomeActivity.this, "additional_delivery_done", false);
        }
    }


    private void showRequestedFragment() {

        // Non-null here, since onCreate found the key among the extras.
        Bundle bundle = getIntent().getExtras();
        getSupportFragmentManager().beginTransaction();

        // A page value that matches neither the delivery nor the wallet constant shows no
        // fragment.
        if (bundle.get(AppConstants.pageToOpenKey).equals(AppConstants.deliveryScreen)) {
            // supportMode is a static field of BaseActivity, so setting it affects every
            // BaseActivity. It is set before the notification button is initialised.
            BaseActivity.supportMode = false;
            initNotificationButton();

            DeliveryFragment frag = new DeliveryFragment();
            showFragment(frag,
                    frag.getClass().getName(), 0, 0,
                    BaseFragment.FragmentTransactionType.REPLACE);

        } else if (bundle.get(AppConstants.pageToOpenKey).equals(AppConstants.walletScreen)) {
            BaseActivity.supportMode = false;
            initNotificationButton();

            RechargeWalletFragment frag = new RechargeWalletFragment();
            showFragment(frag,
                    frag.getClass().getName(), 0, 0,
                    BaseFragment.FragmentTransactionType.REPLACE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.supportMode = false;
        showHomeToolbarTitle("");

        initNotificationButton();
        setHomeLogo(R.drawable.logo_navigationbar);
        supportMode = false;
        initNotificationButton();
    }

    private void startBackgroundServices() {
        fetchNotificationCount();

        showYourDeliveryFragment();

        // The service is started only when the database holds at least one pending payment
        // request; a null or empty list skips it.
        if (userDatabase.getPendingPaymentRequests() != null && userDatabase.getPendingPaymentRequests().size() > 0) {
            Intent i = new Intent(DeliveryHomeActivity.this, PendingPaymentService.class);
            startService(i);

        }
    }

    private void fetchNotificationCount() {
        // The listener does nothing with the count it receives, so this activity does not display
        // it.
        requestManager.fetchNotificationCount(new ApiManager.NotificationCountListener() {
            @Override
            public void onNotificationCountFetched(final int count) {

            }
        }, this, DeliveryHomeActivity.this);

    }

}
