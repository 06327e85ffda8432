/*
 * Static helpers shared across screens: keyboard control, resource lookup, EditText validators,
 * progress and alert dialogs, Play services checks, logout, number and locale formatting, and
 * update prompts. On bad input the validators set an error on the field and return false. Many
 * helpers read the static appContext, so AlBayanApplication must call setAppContext before they
 * run. One progress dialog at a time is held in a static field: showProgressDialog creates it and
 * dismissProgressDialog releases it. Pass the dialog helpers an Activity context, because a dialog
 * shown from the application context fails to attach to a window.
 */
package com.zalnezo.albayan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.ApiUrls;
import com.zalnezo.albayan.common.PermissionUtils;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.LoginActivity;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is utility Class for all App purposes.
 */
public class AppUtils {

    /**
     * Assigned by setAppContext from AlBayanApplication.onCreate. Until then it is null, and any
     * helper that dereferences it throws NullPointerException.
     */
    public static Context appContext;
    /**
     * The progress dialog currently held, or null. dismissProgressDialog resets it to null in a
     * finally block, so it is cleared even when dismiss throws.
     */
    public static Dialog progressDialog;

    /**
     * App context need to set before start.
     * @param context app context
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Open the soft keyboard
     *
     * @param context Activity
     * @param view    View which is requesting soft keyboard
     */
    public static void showSoftInput(Context context, View view) {
        // Uses the given context instead of appContext, so it works before setAppContext. The 0
        // passes no extra flags.
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    /**
     * Close the soft keyboard
     *
     * @param view View which is has focus
     */
    public static void hideSoftInput(View view) {
        // Hides the keyboard for whichever window holds view, reaching the input method service
        // through the shared appContext.
        InputMethodManager imm = (InputMethodManager)
                appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view in the activity has focus, because the window token to hide
        // from comes from the focused view.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Utility to get drawable by ID
     *
     * @param id drawable Resource id
     * @return Drawable
     */
    public static Drawable getDrawableById(int id) {
        return ContextCompat.getDrawable(appContext, id);
    }

    /**
     * Utility to get color by ID
     *
     * @param id color Resource id
     * @return color value
     */
    @SuppressLint("NewApi")
    public static int getColorById(int id) {
        // ContextCompat.getColor picks the lookup that suits the API level and returns a packed
        // ARGB int, not the resource id.
        return ContextCompat.getColor(appContext, id);
    }

    /**
     * Validate a email id from edit text by regular expression.
     *
     * @param editText EditText
     * @return Valid Input or not
     */
    public static boolean isValidEmail(EditText editText) {
        boolean isValid = true;

        String EMAIL_REGEX = "^((\"[\\w-\\s]+\")|([\\w-]+(?:\\.[\\w-]+)*)|(\"[\\w-\\s]+\")([\\w-]+" +
                "(?:\\.[\\w-]+)*))(@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-z]{2,4}(?:\\.[a-z]{2})?" +
                ")$)|(@\\[?((25" + "[0-5]\\.|2[0-4][0-9]\\.|1[0-9]{2}\\.|[0-9]{1,2}\\.))((25[0-5]" +
                "|2[0-4][0-9]|1[0-9]{2}|[0-9]{1,2})\\.){2}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[0-9]{1,2})" +
                "\\]?$)";
        Pattern pattern = Pattern.compile(EMAIL_REGEX);

        // The text is not trimmed before matching, so a trailing space makes an otherwise valid
        // address fail.
        Matcher emailMatcher = pattern.matcher(editText.getText().toString());
        if (!emailMatcher.matches()) {
            isValid = false;
            editText.setError(appContext.getString(R.string.email_sign_in_email_invalid_error));
        }
        return isValid;
    }

    /**
     * Validate input field as not empty
     *
     * @param editText EditText
     * @return Valid Input or not
     */
    public static boolean validateNotEmpty(EditText editText, String errorMsg) {
        boolean isValid = true;
        // Whitespace-only text counts as empty because of the trim, and errorMsg is shown on the
        // field as given.
        if (editText.getText().toString().trim().isEmpty()) {
            isValid = false;
            editText.setError(errorMsg);
        }
        return isValid;
    }

    /**
     * Validating mobile number
     *
     * @param editText EditText
     * @return Valid Input or not
     */
    public static boolean validateMobileNumber(EditText editText) {
        boolean isValid = false;
        // Arabic-Indic digits are converted first, so a number typed with them validates the same
        // as its ASCII form.
        String phoneNumber = toEnglishNumerals(editText.getText()
                .toString().trim());
        // Three outcomes. Empty text gets the empty-number error. Exactly nine ASCII digits with a
        // nonzero first digit is valid: 501234567 passes. Anything else gets the invalid-number
        // error: 050123456 fails on the leading zero and 12345678 on its length.
        if (phoneNumber.equals("")) {
            editText.setError((appContext.
                    getString(R.string.mobile_number_empty_error)));
        } else if (phoneNumber.length() == 9 && phoneNumber
                .matches("([1-9])([0-9]{8})$")) {
            isValid = true;
        } else {
            editText.setError((appContext
                    .getString(R.string.mobile_number_invalid_error)));
        }
        return isValid;
    }

    /**
     * Validating name
     *
     * @param editText EditText
     * @return Valid Input or not
     */
    public static boolean validateName(EditText editText) {
        boolean isValid = false;
        String name = editText.getText().toString().trim();
        // In the name pattern the parentheses sit inside the brackets, so they are literal allowed
        // characters alongside ASCII letters, digits, Arabic-block characters, space and period.
        // Example: "Ali (Jr.)" passes, while "Ali-Omar" fails on the hyphen and gets the
        // invalid-name error.
        if (name.equals("")) {
            editText.setError((appContext.
                    getString(R.string.name_empty_error)));
        } else if (name.matches("[(a-zA-Z)\\p{InArabic} .(0-9)]+")) {
            isValid = true;
        } else {
            editText.setError((appContext.
                    getString(R.string.name_invalid_error)));
        }
        return isValid;
    }

    /**
     * Validating Address
     *
     * @param editText EditText
     * @return Valid Input or not
     */
    public static boolean validateAddress(EditText editText) {
        boolean isValid = false;
        String name = editText.getText().toString().trim();
        // In the address pattern, &-\\ is a range from & to backslash. It admits digits, capitals
        // and punctuation such as / and @, besides the listed symbols, word characters and
        // Arabic-block characters. Example: "12/B, Street 5" passes, while "Flat 3!" fails on the
        // exclamation mark.
        if (name.equals("")) {
            editText.setError((appContext.
                    getString(R.string.address_empty_error)));
        } else if (name.matches("[\\w'\"+(),;:\\p{InArabic} .#&-\\\\]+")) {
            isValid = true;
        } else {
            editText.setError((appContext.
                    getString(R.string.address_invalid_error)));
        }
        return isValid;
    }

    /**
     * Showing the progress dialog
     */
    public static void showProgressDialog(Context activityContext) {
            // A new dialog is built only when none is held or the held one is not showing.
            // Repeated calls while one is visible are ignored, and a hidden leftover is replaced
            // rather than reused.
            if (progressDialog == null || !progressDialog.isShowing()) {
                // The dialog uses a translucent, title-less theme. Because it can be cancelled
                // neither by back press nor by an outside touch, dismissProgressDialog is the only
                // way to close it.
                progressDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // requestFeature must come before setContentView; once content is set, the window
                // rejects feature requests with an exception.
                progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                progressDialog.setContentView(inflater.inflate(R.layout.fragment_progress_dialog, null));
                progressDialog.show();
            }
    }

    public static void dismissProgressDialog() {
        // Any exception from dismiss is swallowed. The finally block still clears the field, so
        // the next showProgressDialog always builds a fresh dialog.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            return;
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For a user-resolvable error,
     * SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED show an app dialog. Its message is
     * chosen by comparing title, ignoring case, with the google_plus_login, map or
     * push_notification strings. Any other resolvable status shows the library's own error dialog.
     * A title matching none of those strings, or an unresolvable error, shows nothing but still
     * returns false.
     */
    public static boolean checkGooglePlayServices(Context context, Activity activity, String
            title) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                .getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                switch (status) {
                    case ConnectionResult.SERVICE_MISSING:
                        if (title.equalsIgnoreCase(activity.getString(R.string
                                .google_plus_login))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.google_login_not_installed), context
                                    .getString(R.string.ok), true, context);
                        } else if (title.equalsIgnoreCase(activity.getString(R.string
                                .map))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.map_not_installed), context
                                    .getString(R.string.ok), true,context);
                        } else if (title.equalsIgnoreCase(activity.getString(R.string
                                .push_notification))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.
                                            push_notifications_not_installed), context
                                    .getString(R.string.ok), true, context);
                        }
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        if (title.equalsIgnoreCase(activity.getString(R.string
                                .google_plus_login))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.google_login_not_updated), context
                                    .getString(R.string.ok), true, context);
                        } else if (title.equalsIgnoreCase(activity.getString(R.string
                                .map))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.map_not_updated), context
                                    .getString(R.string.ok), true, context);
                        } else if (title.equalsIgnoreCase(activity.getString(R.string
                                .push_notification))) {
                            AppUtils.showErrorDialog(activity
                                    .getString(R.string.push_notifications_not_updated), context
                                    .getString(R.string.ok), true, context);
                        }
                        break;
                    default: {
                        // 9000 is passed as the request code the library uses if its dialog starts
                        // an activity for a result.
                        googleApiAvailability.getErrorDialog(activity, status, 9000).show();
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the request failed dialog.
     */
    public static void showErrorDialog(final String msg, final String ok,
                                       boolean cancel, Context context) {
        Log.v("Error message", msg);
        Log.v("ok Cancel", ok);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(true);
        alert.setMessage(msg);
        // The single neutral button only dismisses; nothing is reported back to the caller.
        alert.setNeutralButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // The title color is applied after show(), because the dialog builds its views, including
        // alertTitle, only when it is shown.
        setAlertTitleColor(alertDialog);
    }

    public static void showConfirmDialog(final String msg, final String ok,
                                       boolean cancel, Context context, final DialogCancelListener cancelListener) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // With cancel true, a back press closes the dialog without calling cancelListener, so
        // onCancel runs only from the button.
        alert.setCancelable(cancel);
        alert.setMessage(msg);
        alert.setNeutralButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancelListener runs from the dialog's only button and must not be null.
                cancelListener.onCancel();
            }
        });
        // The builder's show() creates and displays the dialog in one call. An AlertDialog button
        // closes the dialog itself after its listener runs, so no explicit dismiss is needed.
        alert.show();
    }


    /**
     * Showing token expired dialog
     *
     * @param activity current activity to finish.
     */
    public static void showTokenExpiredDialog(final Activity activity) {
        // The dialog cannot be cancelled, so the only way out is OK. OK runs logout, starts
        // LoginActivity at the root of a new task, and finishes the given activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setMessage(appContext.getString(R.string.token_expired_error));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
                Intent newIntent = new Intent(appContext, LoginActivity.class);
                // CLEAR_TASK combined with NEW_TASK removes every activity of the task before
                // LoginActivity starts. NEW_TASK is also required because the intent is started
                // from the application context, not from an activity.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(newIntent);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Calls the clear methods in this order: the ApiManager session, PreferenceStore,
     * SessionManager data, DatabaseManager contents and the DeliveryOrder instance, then cancels
     * notifications. It gets contexts from both AlBayanApplication and AppUtils, so both must
     * already be initialized. It runs on the calling thread.
     */
    public static void logout() {
        ApiManager.getInstance(AlBayanApplication.getAppContext()).clearSession();
        PreferenceStore.clearAll();
        SessionManager.getInstance().clearSessionData();
        DatabaseManager.getInstance().clearAll();
        DeliveryOrder.getInstance().clearInstance();
        NotificationManager notificationManager = (NotificationManager) AppUtils
                .appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes only notifications this app has posted.
        notificationManager.cancelAll();
    }

    /**
     * Converts a double value as decimal string
     *
     * @param cost double value to format
     * @return formatted string
     */
    public static String formatCost(Double cost) {
        // Formats with the default locale: 12.5 gives "12.50" in English, but another locale may
        // use a different decimal separator or digits. A null cost gives "null".
        return String.format("%.2f", cost);
    }

    /**
     * Shows alert dialog to call the specified phone number
     *
     * @param context Current contect
     * @param phoneNo phone number to call
     * @param activity Caller activity
     */
    public static void showCallDialog(final Context context, final String phoneNo, final Activity activity) {
        // Shows the number as the message. Call dismisses the dialog and then hands off to
        // callNumber, which may ask for permission instead of dialing.
        AlertDialog.Builder alert
                = new AlertDialog.Builder(context);
        alert.setMessage(phoneNo);
        alert.setPositiveButton(R.string.call_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                callNumber(context, phoneNo, activity);
            }
        });
        alert.setNegativeButton(R.string.app_bar_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    private static void callNumber(Context context, String phoneNo, Activity activity) {
        // A null number does nothing. ACTION_CALL dials directly and needs CALL_PHONE. From API
        // 23, where that permission is granted at runtime, a missing grant triggers a request
        // through PermissionUtils and no call is placed on this pass.
        if (phoneNo != null) {
            // Whitespace around the number is trimmed; the rest goes into the tel: URI as given.
            final String uri = "tel:" + phoneNo.trim();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestCallPermission(activity);
            } else {
                context.startActivity(intent);
            }
        }
    }


    /**
     * Used to change the dialog title color
     * @param alertDialog Dialog to change color of title
     */
    public static void setAlertTitleColor(AlertDialog alertDialog){
        // The dialog must already be shown, because until then the title view cannot be found and
        // setTextColor would throw. The color is resolved through Resources without a theme.
        TextView title = alertDialog.findViewById(R.id.alertTitle);
        title.setTextColor(appContext.getResources().getColor(R.color.black));
    }


    /**
     * Whether the profile must be fetched again before a support request is mailed, because the
     * session lacks the name or mobile number the mail carries.
     */
    public static boolean shouldFetchUserDetails() {
        SessionManager session = SessionManager.getInstance();
        // TextUtils.isEmpty treats null and "" alike, so either one triggers a fetch; a value made
        // only of spaces does not.
        return TextUtils.isEmpty(session.getFirstName()) || TextUtils.isEmpty(session.getMobileNumber());
    }

    public static String getLocale(){
        // Locale.toString yields forms such as "en_US" or "ar", the value isArabicLocale searches.
        return appContext.getResources().getConfiguration().locale.toString();
    }
    /**
     *
     * @return return a location , which will be used when gps is not on.
     */
    public static Address getDefaultLocation(){
        // Builds a new Address on each call that holds only fixed latitude and longitude; its
        // other fields are left unset.
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(24.4667);
        address.setLongitude(54.3667);
        return address;
    }
    /**
     *
     * @return connection status , online or offline.
     */
    public static boolean isNetworkConnected(){
        // Reports whether the active network is connected, not whether a server is reachable. With
        // no active network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean containsArabic(String s) {
        // Walks the string by code point, stepping by Character.charCount so a surrogate pair
        // counts as one unit. It returns true at the first code point from U+0600 to U+06E0.
        // Example: "abc" scans to the end and returns false, while a string containing U+0627
        // returns true when it reaches that character. A null s throws.
        for (int i = 0; i < s.length();) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06e0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Replaces each of the ten Arabic-Indic digit characters with the matching ASCII digit and
     * leaves every other character unchanged.
     */
    public static String toEnglishNumerals(String value) {
        String arabic1 = value.replace("١", "1");
        String arabic2 = arabic1.replace("٢", "2");
        String arabic3 = arabic2.replace("٣", "3");
        String arabic4 = arabic3.replace("٤", "4");
        String arabic5 = arabic4.replace("٥", "5");
        String arabic6 = arabic5.replace("٦", "6");
        String arabic7 = arabic6.replace("٧", "7");
        String arabic8 = arabic7.replace("٨", "8");
        String arabic9 = arabic8.replace("٩", "9");
        return arabic9.replace("٠", "0");
    }

    /**
     * Maps ASCII digits to Arabic-Indic digits and then turns every period into a comma. So
     * "12.50" comes back as the Arabic-Indic forms of 1, 2, 5, 0 with a comma between 12 and 50.
     * Source and target characters never overlap, so no digit is converted twice.
     */
    public static String toArabicNumerals(String englishNumbers) {
        String finalValue = englishNumbers.replace("1", "١");
        String finalValue2 = finalValue.replace("2", "٢");
        String finalValue3 = finalValue2.replace("3", "٣");
        String finalValue4 = finalValue3.replace("4", "٤");
        String finalValue5 = finalValue4.replace("5", "٥");
        String finalValue6 = finalValue5.replace("6", "٦");
        String finalValue7 = finalValue6.replace("7", "٧");
        String finalValue8 = finalValue7.replace("8", "٨");
        String finalValue9 = finalValue8.replace("9", "٩");
        String finalValue0 = finalValue9.replace("0", "٠");
        return finalValue0.replace(".", ",");
    }

    public static boolean isArabicLocale() {
        // This is a substring test, so both "ar" and "ar_EG" count as Arabic.
        return AppUtils.getLocale().contains(AppConstants.localeArabic);
    }

    /**
     * Callback run by showConfirmDialog's button and by showUpdateDialog's negative button.
     */
    public interface DialogCancelListener {
        void onCancel();
    }

    /*
    * Shows app update dialog
    * @param activity
    * @param message
    * */
    public static void showUpdateDialog(final Activity activity, String message, final DialogCancelListener dialogCancelListener) {
            // density converts dp padding to pixels: at density 2.0 the 19 dp left padding becomes
            // 38 px. setTextSize(20) is in sp. A back press cannot close the dialog, and
            // dialogCancelListener must be non-null for the negative button.
            float scale = activity.getResources().getDisplayMetrics().density;

            final TextView tv = new TextView(activity);
            // Set some generic attributes on title
            tv.setTextColor(Color.BLACK);
            tv.setText(R.string.app_update_title);
            tv.setPadding((int) (19 * scale), (int) (15 * scale), (int) (14 * scale), (int) (5 * scale));
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setCustomTitle(tv);
            dialog.setMessage(message);

            dialog.setPositiveButton(R.string.app_update_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store page built from ApiUrls.getStoreUrl() plus the package name.
                    // The dialog then closes as AlertDialog buttons do, and no listener is called.
                    ActivityCompat.startActivity(activity, new Intent(Intent.ACTION_VIEW,Uri.parse(ApiUrls
                            .getStoreUrl() + "com.zalnezo.albayan")), null);
                }
            });

            dialog.setNegativeButton(R.string.app_update_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogCancelListener.onCancel();
                }
            });
        dialog.show();
    }

  /*
    * Shows force update dialog
    * @param activity
    * @param message
    * */
    public static void showForceUpdateDialog(final Activity activity, String message) {
        // Uses the same title view and store link as showUpdateDialog, but has no negative button
        // and takes no callback, so the caller never hears back.
        float scale = activity.getResources().getDisplayMetrics().density;

        TextView tv = new TextView(activity);
        // Set some generic attributes on title
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.app_update_title);
        tv.setPadding((int) (19 * scale), (int) (15 * scale), (int) (14 * scale), (int) (5 * scale));
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setCustomTitle(tv);
        dialog.setTitle(R.string.app_update_title);
        dialog.setMessage(message);

        // Only one button is attached, the store link. Its listener is set on the shown button, so
        // a tap does not dismiss the dialog and the app stays blocked on a return from the store.
        dialog.setPositiveButton(R.string.app_update_positive, null);

        // The click listener can only be attached after show(), because getButton returns null
        // until the dialog has been created.
        dialog.show().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.startActivity(activity, new Intent(Intent.ACTION_VIEW,Uri.parse(ApiUrls
                        .getStoreUrl() + "com.zalnezo.albayan")), null);
            }
        });
    }
}
