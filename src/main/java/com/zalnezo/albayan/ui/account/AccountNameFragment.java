/*
 * Collects the customer's name as the first data-entry step and then shows AccountMobileFragment.
 * Arabic text is saved as the translated name, and any other text as the first name;
 * AccountMobileFragment later uses this split to decide whether a translation is needed. The last
 * name is always cleared on submit. The fragment holds its own SessionManager, fetched in
 * onAttach, and pre-fills the field from a stored translated name.
 */
package com.zalnezo.albayan.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

/**
 * Fragment to accept a First Name from customer, then moves on to the Mobile Number
 */
public class AccountNameFragment extends BaseFragment implements View.OnClickListener {

    // UI references, input fields

    private EditText firstNameField;
    /**
     * This field is set in onAttach, which runs before onActivityCreated reads it.
     */
    private SessionManager sessionManager;


    public static AccountNameFragment newInstance() {
        return new AccountNameFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_name, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            sessionManager = SessionManager.getInstance();
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAccountNameSubmitListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_create_account), true);
        // Hides the soft keyboard each time the screen resumes.
        AppUtils.hideSoftInput(firstNameField);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            LinearLayout accountNameContainer =
                    (LinearLayout) getView().findViewById(R.id.layout_account_name_container);
            accountNameContainer.setOnClickListener(this);

            firstNameField = (EditText) getView().findViewById(R.id.edt_account_first_name);

            // Pre-fills only when a translated name exists, for example when the user comes back
            // to this step. The cursor is placed after the last character.
            if (!sessionManager.getTranslatedName().equals("")) {
                firstNameField.setText(sessionManager.getTranslatedName());
                firstNameField.setSelection(firstNameField.length());
            }

            Button btn_next = (Button) getView().findViewById(R.id.btn_account_name_submit);
            btn_next.setOnClickListener(this);

        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hide keyboard on click outside input field
            case R.id.layout_account_name_container:
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.btn_account_name_submit:
                final String firstName = firstNameField.getText().toString();

                if (AppUtils.validateName(firstNameField)) {
                    // The script decides the destination. Arabic text goes to the translated name
                    // and the "arabicName" property, and any other text goes to the first name and
                    // the "firstName" property. AccountMobileFragment translates only when the
                    // first name is non-empty.
                    if(AppUtils.containsArabic(firstName)) {
                        sessionManager.setTranslatedName(firstName);
                        database.setUserProperty("arabicName", firstName);
                    } else {
                        sessionManager.setFirstName(firstName);
                        database.setUserProperty("firstName", firstName);
                    }
                    // The last name is always cleared, so the OTP request always carries an empty
                    // last name.
                    sessionManager.setLastName("");
                    // Replaces this fragment and adds the change to the back stack, so Back
                    // returns here.
                    final AccountMobileFragment accountMobileFragment = AccountMobileFragment.newInstance();
                    interactionListener.
                            showFragment(accountMobileFragment,
                                    accountMobileFragment.getClass().getName(),
                                    0, 0,
                                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                }

                break;
        }
    }
}
