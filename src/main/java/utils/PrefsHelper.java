/*
 * Wraps the default SharedPreferences in a static field that init sets; every getter and setter
 * uses it. Writes use apply, so they are saved asynchronously. A missing key reads as false or as
 * the empty string.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in the default shared preferences. init must run before any other call.
 */
public class PrefsHelper {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is kept, not the one passed in.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }
}
