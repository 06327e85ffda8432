/*
 * Checks AppUtils.validateName, validateMobileNumber and validateAddress on real EditText fields
 * under Robolectric. Each case puts the input in a new field, runs the rule, and compares two
 * things with the expected string resource: the rule's boolean answer and the error text the rule
 * leaves on the field. An expected resource of 0 stands for valid input with no error shown.
 */
package com.zalnezo.albayan;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/**
 * The input rules of the new-account and profile screens: name, mobile number and address, each
 * answered as valid or with the error set on the field.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void nameMobileAndAddressRules() {
        Predicate<EditText> name = AppUtils::validateName;
        check(name, "  ", R.string.name_empty_error);
        // An apostrophe makes a name invalid. The next two cases show that dots, spaces, digits
        // and non-Latin letters all pass.
        check(name, "Sam O'Neil", R.string.name_invalid_error);
        check(name, "Dr. Sam 2", 0);
        check(name, "سالم", 0);

        Predicate<EditText> mobile = AppUtils::validateMobileNumber;
        check(mobile, "", R.string.mobile_number_empty_error);
        // A leading 0, eight digits and ten digits are all rejected. Only the nine-digit number
        // passes, and it passes whether written in ASCII or in Arabic-Indic digits.
        check(mobile, "050123456", R.string.mobile_number_invalid_error);
        check(mobile, "50123456", R.string.mobile_number_invalid_error);
        check(mobile, "5012345678", R.string.mobile_number_invalid_error);
        check(mobile, "501234567", 0);
        check(mobile, "٥٠١٢٣٤٥٦٧", 0);

        Predicate<EditText> address = AppUtils::validateAddress;
        check(address, " ", R.string.address_empty_error);
        // The '!' is rejected, while the next case shows that commas and '#' are accepted in an
        // address.
        check(address, "Villa 7!", R.string.address_invalid_error);
        check(address, "Villa 7, Street 12 #3", 0);
        check(address, "فيلا ٧", 0);
    }

    /** errorRes 0 means the input is valid and the field shows no error. */
    private static void check(Predicate<EditText> rule, String input, int errorRes) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(input);
        // The input is the assertion message, so a failure names its case. The second assertion
        // compares strings because getError returns a CharSequence; a valid case expects null on
        // both sides.
        assertEquals(input, errorRes == 0, rule.test(field));
        assertEquals(input, errorRes == 0 ? null : RuntimeEnvironment.getApplication().getString(errorRes),
                field.getError() == null ? null : field.getError().toString());
    }
}
