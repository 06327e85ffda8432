/*
 * Turns incoming GCM push messages into local notifications for a signed-in user.
 * onMessageReceived checks a stored login flag, updates the unread badge count, then dispatches on
 * the message's "loc-key" to one handler per message type. Most handlers parse the JSON array in
 * "loc-args", fill a localized format string from its elements, and choose the screen to open.
 * Handlers end by calling showNotification with their own fixed id, which serves as both the
 * notification id and the PendingIntent request code. The handlers pass the text and target
 * through the instance fields message and intent, which later messages overwrite.
 */
package com.zalnezo.albayan.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalnezo.albayan.AlBayanApplication;
import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.ProfileActivity;
import com.zalnezo.albayan.ui.SplashActivity;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Custom {@link GcmListenerService} to be able to show notifications using
 * {@link NotificationCompat.Builder} instead of default one.
 */
public class AGGcmListenerService extends GcmListenerService {

    /**
     * Parsed "loc-args" of the message being handled; each handler that takes arguments reassigns
     * it before reading any element.
     */
    private JSONArray args;
    /**
     * Notification text built by the running handler and handed to showNotification; starts as the
     * empty string rather than null.
     */
    private String message = "";
    /**
     * Screen to open on tap; handlers build a fresh Intent each time, so extras from an earlier
     * message do not carry over.
     */
    private Intent intent = null;

    /**
     * Called for each downstream message; the sender in from is not consulted.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        AppLogger.verbose("push","Push Received");

        String logInMode = PreferenceStore.getString(AlBayanApplication.getAppContext(),
                "LOGGED_IN_MODE");
        // The null check comes first. Any value other than exactly "LOGGED_IN", including null,
        // drops the message without touching the badge.
        if (logInMode != null && logInMode.equals("LOGGED_IN")) {
            String locKey = data.getString("loc-key");
            // Messages with no loc-key or an empty one are ignored entirely, badge included; this
            // also guarantees the string switch below never receives null.
            if (locKey != null && !locKey.isEmpty()) {
                // The badge is updated before dispatch, so it also changes for loc-keys that match
                // no case below.
                updateBadge(data);
                // Each case passes the raw "loc-args" text, a JSON array encoded as a string, to
                // its handler. LOW_BALANCE_REMINDER and BOTTLE_DELIVERED_TOMMOROW take no
                // arguments. A key matching no case posts nothing.
                switch (locKey) {

                    case "WELCOME_TO_AGTHIA":
                        showWelcome(data.getString("loc-args"));
                        break;
                    case "CORPORATE_CODE_STATUS_UPDATE":
                        showCorporateCodeAccepted(data.getString("loc-args"));
                        break;
                    case "LOW_BALANCE_REMINDER":
                        showLowBalanceReminder();
                        break;
                    case "CARD_RECHARGED_BY_FRIEND":
                        showFriendRechargeSuccess(data.getString("loc-args"));
                        break;
                    case "BOTTLE_DELIVERED_TOMMOROW":
                        showBottleDeliveredTomorrow();
                        break;
                    case "AUTOMATIC_RESUME_DELIVERY":
                        showAutomaticResume(data.getString("loc-args"));
                        break;
                    case "DELIVERY_UPDATE":
                        showDeliveryUpdate(data.getString("loc-args"));
                        break;
                    case "WALLET_RECHARGE_SUCCESS":
                        showWalletRechargeSuccess(data.getString("loc-args"));
                        break;
                    case "PAUSE_DELIVERY":
                        showPauseDelivery(data.getString("loc-args"));
                        break;
                    case "RESUME_DELIVERY":
                        showResumeDelivery(data.getString("loc-args"));
                        break;

                    case "CORPORATE_CODE_REGISTRATION":
                        showCorporateCodeRegistration(data.getString("loc-args"));
                        break;

                    case "SUPPORT_REQUEST":
                        showSupportRequest(data.getString("loc-args"));
                        break;

                    // String switch labels are case-sensitive, so this mixed-case key must arrive
                    // exactly as written.
                    case "RechargeForFriend":
                        showRechargeForFriend(data.getString("loc-args"));
                        break;

                    case "ADDITIONAL_BOTTLE_DELIVERY":
                        showAdditionalBottleNotification(data.getString("loc-args"));
                        break;

                    case "CUSTOM_MESSAGE":
                        showCustomMessage(data.getString("loc-args"));
                        break;
                }
            }

        }

    }

    /**
     * Shows the first array element verbatim. For example, loc-args ["Service paused"] posts that
     * text with id 14 and opens the delivery screen, while an empty first element posts nothing.
     */
    private void showCustomMessage(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));
            message = args.get(0).toString();

            if (!TextUtils.isEmpty(message)) {
                intent = new Intent(this, DeliveryHomeActivity.class);
                intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
                showNotification(message, intent, 14);
            }


        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Malformed JSON or a missing element ends up here: the stack trace is printed and no
            // notification is posted. The other handlers' catch blocks behave the same way.
            e.printStackTrace();
        }
    }

    /**
     * Needs at least two elements. The first is a bottle count that only picks singular or plural
     * wording, and both elements fill the format string.
     */
    private void showAdditionalBottleNotification(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            AppLogger.verbose("push",""+args.get(1));

            // Parses the element's string form: "2" gives 2, while "2.0" or text throws
            // NumberFormatException, which the catch below covers.
            int bottles = Integer.valueOf(args.get(0).toString());
            // Only counts above one take the plural word. ["3", x] selects R.string.bottles, while
            // ["1", x] and ["0", x] both select R.string.bottle.
            if (bottles>1){
                // The base string and the unit word are joined with a space into one format
                // string, which is then filled with elements 0 and 1 in that order. A new
                // Formatter is created for each call, and String.valueOf reads back its
                // accumulated text.
                message = String.valueOf(new Formatter().format(getString(R.string.notification_additional)+" "+getString(R.string.bottles),args.get(0),args.get(1)));
            }else {
                message = String.valueOf(new Formatter().format(getString(R.string.notification_additional)+" "+getString(R.string.bottle),args.get(0),args.get(1)));
            }

            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
            showNotification(message, intent, 13);
        }
        catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    private void showRechargeForFriend(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            AppLogger.verbose("push",""+args.get(1));

            // Elements are passed as element 1 then element 0, the reverse of their order in the
            // array.
            message = String.valueOf(new Formatter().format(getString(R.string.notification_recharge_for_friend),args.get(1),args.get(0)));
            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);

            showNotification(message, intent, 12);
        }
        catch (JSONException| ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    private void showSupportRequest(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            // The first element is trimmed of surrounding whitespace before it is inserted.
            if (args.get(0) != null) {
                message = String.valueOf(new Formatter().format(getString(R.string.notification_support_query),args.get(0).toString().trim()));
            }
            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
            showNotification(message, intent, 11);
        }

        catch (JSONException| ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    private void showCorporateCodeRegistration(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            message = String.valueOf(new Formatter().format(getString(R.string.notification_corp_code_registration), args.get(0)));

            // Targets the profile screen with no page extra, as the corporate-code-accepted
            // handler does.
            intent = new Intent(this, ProfileActivity.class);
            showNotification(message, intent, 10);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showResumeDelivery(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            // The first element is converted by DateHelper from style FORMAT_4 to FORMAT_8, and
            // the converted text fills the single placeholder.
            String resumeDate = DateHelper.convertDateFormat(
                    args.get(0).toString(),
                    DateHelper.DateFormatStyle.FORMAT_4,
                    DateHelper.DateFormatStyle.FORMAT_8);

            message = String.valueOf(new Formatter().format(getString(R.string.notification_resume_delivery), resumeDate));

            intent = new Intent(this, DeliveryHomeActivity.class);

            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);

            showNotification(message, intent, 9);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showPauseDelivery(String locArgs) {
        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            AppLogger.verbose("push",""+args.get(1));

            // Both dates go through the same FORMAT_4 to FORMAT_8 conversion and fill the string
            // in start-then-end order.
            String pauseFrom = DateHelper.convertDateFormat(
                    args.get(0).toString(),
                    DateHelper.DateFormatStyle.FORMAT_4,
                    DateHelper.DateFormatStyle.FORMAT_8);


            String pauseTill = DateHelper.convertDateFormat(
                    args.get(1).toString(),
                    DateHelper.DateFormatStyle.FORMAT_4,
                    DateHelper.DateFormatStyle.FORMAT_8);

            message = String.valueOf(new Formatter().format(getString(R.string.notification_pause_delivery), pauseFrom, pauseTill));

            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
            showNotification(message, intent, 8);

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showWalletRechargeSuccess(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            // Element 1 is only logged, but reading it still means a one-element array throws here
            // and no notification is shown.
            AppLogger.verbose("push",""+args.get(1));

            message = String.valueOf(new Formatter().format(getString(R.string.notification_wallet_recharge_successful), args.get(0)));

            intent = new Intent(this, DeliveryHomeActivity.class);

            // Opens DeliveryHomeActivity on the wallet screen instead of the delivery screen, as
            // the low-balance reminder does.
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.walletScreen);

            showNotification(message, intent, 7);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showDeliveryUpdate(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            AppLogger.verbose("push",""+args.get(1));

            AppLogger.verbose("push",""+args.get(2));

            // Needs three elements, which fill the format string in array order.
            message = String.valueOf(new Formatter().format(getString(R.string.notification_bottle_delivered), args.get(0), args.get(1), args.get(2)));

            intent = new Intent(this, DeliveryHomeActivity.class);

            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);

            showNotification(message, intent, 6);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showAutomaticResume(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            // Same single-date conversion as showResumeDelivery, but with a different message and
            // id 5.
            String resumeOn = DateHelper.convertDateFormat(
                    args.get(0).toString(),
                    DateHelper.DateFormatStyle.FORMAT_4,
                    DateHelper.DateFormatStyle.FORMAT_8);

            message = String.valueOf(new Formatter().format(getString(R.string.notification_delivery_resume_on), resumeOn));

            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
            showNotification(message, intent, 5);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showBottleDeliveredTomorrow() {

        // Fixed text with no arguments, so this path cannot fail on malformed loc-args.
        message = getString(R.string.your_bottle_will_be_delivered_tmmr);
        intent = new Intent(this, DeliveryHomeActivity.class);
        intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
        showNotification(message, intent, 4);
    }

    private void showFriendRechargeSuccess(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            AppLogger.verbose("push",""+args.get(1));

            message = String.valueOf(new Formatter().format(getString(R.string.notification_friend_recharge_successful), args.get(0),args.get(1)));

            intent = new Intent(this, DeliveryHomeActivity.class);
            intent.putExtra(AppConstants.pageToOpenKey,AppConstants.deliveryScreen);
            showNotification(message, intent, 3);

        } catch (JSONException| ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showLowBalanceReminder() {
        // No arguments are read; tapping the notification opens the wallet screen.
        message = getString(R.string.low_balance_reminder_msg);
        intent = new Intent(this, DeliveryHomeActivity.class);
        intent.putExtra(AppConstants.pageToOpenKey, AppConstants.walletScreen);
        showNotification(message, intent, 2);
    }

    private void showCorporateCodeAccepted(String locArgs) {

        try {

            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));
            message = String.valueOf(new Formatter().format(getString(R.string.notification_corp_code_accepted), args.get(0)));

            intent = new Intent(this, ProfileActivity.class);
            showNotification(message, intent, 1);

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showWelcome(String locArgs) {

        try {
            args = new JSONArray(locArgs);

            AppLogger.verbose("push",""+args.get(0));

            message = String.valueOf(new Formatter().format(getString(R.string.notification_welcome_msg), args.get(0)));

            // The only handler that opens SplashActivity; it adds no page extra.
            intent = new Intent(this, SplashActivity.class);
            showNotification(message, intent, 0);

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     * @param message GCM message received.
     * @param pageToOpen activity intent opened when the notification is tapped
     * @param notificationId notification id, also used as the pending intent request code
     */
    public void showNotification(String message, Intent pageToOpen, int notificationId) {

        // This changes the caller's Intent in place before it is wrapped.
        pageToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Separate request codes keep each message type's PendingIntent apart, because Intents
        // that differ only in extras would otherwise map to one PendingIntent. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent with the same code.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, notificationId, pageToOpen, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel removes the entry once it is tapped. BigTextStyle lets long text expand
        // beyond one line, and a trailing newline is appended to the expanded text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push_notification_icon)
                .setContentTitle(getString(R.string.app_name_launcher))
                .setContentText(message)
                .setColor(Color.argb(1, 0, 92, 169))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message + "\n"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id already shown replaces that entry, so only the latest message of each
        // type stays in the tray. For example, two DELIVERY_UPDATE messages leave one entry with
        // id 6.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void updateBadge(Bundle data) {
        // Bundle.getString with a default returns "" when the key is absent or mapped to null, so
        // the isEmpty check below never sees null.
        String badge = data.getString("badge", "");
        if (!badge.isEmpty()) {
            // The badge must be a decimal integer string, so "5" gives 5. That count is stored in
            // the static BaseActivity.notificationCount and also passed to ApiManager, so both
            // hold the same value.
            int notificationCount = Integer.valueOf(badge);
            BaseActivity.notificationCount = notificationCount;
            ApiManager apiRequestManager = ApiManager.getInstance(getApplicationContext());
            apiRequestManager.setNotificationCount(notificationCount);
        }
    }
}
