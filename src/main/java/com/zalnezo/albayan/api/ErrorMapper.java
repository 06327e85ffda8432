/*
 * Turns a numeric server error code into a string resource id and then into localized text,
 * falling back to a generic message for any code it does not list.
 */
package com.zalnezo.albayan.api;

import com.zalnezo.albayan.AlBayanApplication;
import com.zalnezo.albayan.R;

/**
 * Maps the server's error codes (and the two codes ApiManager raises itself) to messages.
 */
public class ErrorMapper {

    /**
     * The R.string id of the message for a server error code; unknown codes give unknown_error.
     */
    public static int getErrorMessageResId(int serverErrorCode) {
        // Only the five listed codes have their own message; any other value, including 0 or
        // negative ones, falls to default.
        switch (serverErrorCode) {
            case 4009:
                return R.string.server_error_invalid_credentials;
            case 4012:
                return R.string.server_error_no_data;
            case 4015:
                return R.string.server_error_no_customer_number;
            case 4019:
                return R.string.server_error_login_type;
            case 4020:
                return R.string.server_error_duplicate_recharge;
            default:
                return R.string.unknown_error;
        }
    }

    /**
     * The message text for a server error code.
     */
    public static String getMessage(int serverErrorCode) {
        // Resolves the id through the context that AlBayanApplication.getAppContext() returns, so
        // no Activity is needed.
        return AlBayanApplication.getAppContext().getString(getErrorMessageResId(serverErrorCode));
    }
}
