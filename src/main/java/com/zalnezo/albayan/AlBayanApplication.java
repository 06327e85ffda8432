/*
 * The application object runs once per process start. It initializes the Facebook SDK, stores
 * itself in a static field, then passes the application context to PreferenceStore and AppUtils.
 */
package com.zalnezo.albayan;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class AlBayanApplication extends Application {

    private static AlBayanApplication instance;

    /**
     * Throws NullPointerException if it is called before onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        instance = this;
        PreferenceStore.init(getApplicationContext());
        initUtils();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * initialize AppUtils
     */
    private void initUtils(){
        AppUtils.setAppContext(getApplicationContext());
    }
}
