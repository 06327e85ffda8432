/*
 * Builds the app's service URLs from one base URL that a system property can replace, plus a fixed
 * store prefix and a global debug flag.
 */
package com.zalnezo.albayan.api;

/**
 * Where the app's requests go. The backend's address is a setting (the system property
 * albayan.baseUrl), so a test or a run can point the app at another server.
 */
public class ApiUrls {

    /**
     * Turns on the app's log output (read once by AppLogger).
     */
    public static boolean isDebug = false;

    /**
     * The backend's base URL, without a trailing slash.
     */
    public static String getBaseUrl() {
        // Read on every call, so setting the property later changes the URLs built after that.
        return System.getProperty("albayan.baseUrl", "http://127.0.0.1:8080");
    }

    /**
     * The geocoder that turns an address into coordinates; "?address=" is appended.
     */
    public static String getMapUrl() {
        return getBaseUrl() + "/geocode";
    }

    /**
     * The translation service's base; "/v2?..." is appended.
     */
    public static String getTranslateUrl() {
        return getBaseUrl() + "/translate";
    }

    /**
     * The store page prefix; the app's package name is appended.
     */
    public static String getStoreUrl() {
        // Unlike the other URLs, this one ignores the base URL setting.
        return "market://details?id=";
    }
}
