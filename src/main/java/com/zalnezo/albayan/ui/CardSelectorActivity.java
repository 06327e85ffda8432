/*
 * Shows a two-button choice screen and clears the card number held in the user session when it is
 * created. The positive button opens VerificationActivity and the negative one opens
 * CreateAccountActivity, leaving this screen on the back stack.
 */
package com.zalnezo.albayan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.base.BaseActivity;

public class CardSelectorActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_card_selector);

        Button btnPositive = (Button) findViewById(R.id.btn_card_selector_positive);
        Button btnNegative = (Button) findViewById(R.id.btn_card_selector_negative);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        hideToolbarFlipper();
        // Overwrites any card number stored earlier in the session, so a value from a previous
        // pass through this screen does not carry into the next step.
        userSession.setIrtawiCardNumber("");
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_card_selector_positive:
                intent = new Intent(CardSelectorActivity.this, VerificationActivity.class);
                break;
            case R.id.btn_card_selector_negative:
                intent = new Intent(CardSelectorActivity.this, CreateAccountActivity.class);
                break;
            default:
                break;
        }

        // intent stays null for any other view id, so clicks from unexpected views start nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
