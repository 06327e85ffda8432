/*
 * Reads and writes key-value settings in one private SharedPreferences file. getString and
 * putString open the file from the given Context on each call, while putBoolean and clearAll use
 * the static instance set by init, so init must run before either of them.
 */
package com.zalnezo.albayan;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    protected static final String TAG = PreferenceStore.class.getName();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("agthia", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String key) {
        String value = null;
        SharedPreferences prefs = context.getSharedPreferences("agthia", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            value = prefs.getString(key, null);
        }
        return value;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("agthia", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, value);
        // apply writes to disk in the background, whereas putBoolean's commit writes before
        // returning.
        prefEditor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    public static void clearAll() {
        prefs.edit().clear().apply();
    }

}
