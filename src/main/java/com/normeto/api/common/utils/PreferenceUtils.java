/*
 * Static access to one SharedPreferences file shared by every caller. The preferences field is
 * null until initPreference runs, and a later initPreference call switches all callers to the new
 * file.
 */
package com.normeto.api.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，使用前需先initPreference
 */
public class PreferenceUtils {
    private static SharedPreferences preferences;

    public static void initPreference(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply changes the in-memory values at once, so the next get sees them, and writes to
        // disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
