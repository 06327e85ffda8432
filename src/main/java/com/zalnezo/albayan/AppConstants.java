/*
 * Shared static strings: the support phone number, storage keys, the locale codes that
 * AppUtils.isArabicLocale tests against, screen identifiers naming which page to open, and the
 * sandbox and live checkout hosts.
 */
package com.zalnezo.albayan;

public class AppConstants {

    public static String supportPhone = "600000000";
    public static String notificationEnabledKey = "+IS_NOTIFICATION_TURNED_ON";

    public static String notificationCountKey = "NOTIFICATION_COUNT";
    public static String localeArabic = "ar";
    public static String localeEnglish = "en";
    public static String pageToOpenKey = "page_to_open";
    public static String deliveryScreen = "delivery_screen";
    public static String profileScreen = "profile_screen";
    public static String walletScreen = "wallet_screen";

    /*Payfort*/
    public static String sandboxCheckoutUrl  = "https://sbcheckout.payfort.com";
    public static String checkoutUrl  = "https://checkout.payfort.com";
}
