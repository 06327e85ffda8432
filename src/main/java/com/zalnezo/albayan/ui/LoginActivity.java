/*
 * Shows the entry screen with a locale-specific background and two buttons that fade in, one for
 * existing users and one for new users. Both buttons open LoginOptionsActivity, passing "newUser"
 * or "existingUser" under the LoginActivityUser extra so the next screen receives which button was
 * pressed. When the Play services check passes, the GCM registration service is started from here.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.gcm.RegistrationIntentService;
import com.zalnezo.albayan.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single Animation instance is started on both buttons, so they fade in together.
     */
    Animation fadeInAnimation;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_login);


        // The background is chosen once, in onCreate, from AppUtils.isArabicLocale: the Arabic
        // locale gets the Arabic artwork and every other locale gets the English one.
        if (AppUtils.isArabicLocale()) {
            this.findViewById(R.id.layout_login).setBackground(AppUtils.getDrawableById(R.drawable.splash_screen_new_arabic));
        } else {
            this.findViewById(R.id.layout_login).setBackground(AppUtils.getDrawableById(R.drawable.splash_screen_new_english));
        }

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        Button btnExistingUser = (Button) findViewById(R.id.btn_login_existing_user);
        Button btnNewUser = (Button) findViewById(R.id.btn_login_new_user);

        btnExistingUser.setOnClickListener(this);
        btnNewUser.setOnClickListener(this);

        btnExistingUser.setVisibility(View.VISIBLE);
        btnNewUser.setVisibility(View.VISIBLE);


        btnExistingUser.startAnimation(fadeInAnimation);
        btnNewUser.startAnimation(fadeInAnimation);

        // The registration service starts only when checkGooglePlayServices returns true;
        // otherwise this screen attempts no registration.
        if (AppUtils.checkGooglePlayServices(this, this, getString(R.string.play_services_error_push_notifications))) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }


    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // The braces give each case its own scope, so both can declare an intent variable with
            // the same name.
            case R.id.btn_login_new_user: {

                Intent intent = new Intent(LoginActivity.this, LoginOptionsActivity.class);
                intent.putExtra("LoginActivityUser", "newUser");
                startActivity(intent);

            }
            break;

            case R.id.btn_login_existing_user: {

                Intent intent = new Intent(LoginActivity.this, LoginOptionsActivity.class);
                intent.putExtra("LoginActivityUser", "existingUser");
                startActivity(intent);

            }
            break;

            default:
                break;
        }
    }
}
