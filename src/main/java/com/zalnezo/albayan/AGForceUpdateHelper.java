/*
 * An activity that, when created, asks the package manager for its own package name and installed
 * version name and keeps them in fields. On each resume it calls the inherited hideToolbarFlipper.
 */
package com.zalnezo.albayan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalnezo.albayan.ui.base.BaseActivity;

/**
 * This class handles force update logic.
 */
public class AGForceUpdateHelper extends BaseActivity {

    private String appVersion;
    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readAppVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideToolbarFlipper();
    }

    /**
     * Reads the package name and the installed version name of the app.
     */
    private void readAppVersion() {

        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            packageName = this.getPackageName();
            pInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // If the lookup throws, pInfo stays null and appVersion keeps its earlier value, which is
        // null on a fresh instance.
        if (pInfo != null) {
            appVersion = pInfo.versionName;
        }

    }
}
