/*
 * Thin wrappers over the default SharedPreferences, one getter and one setter per type; every key
 * in the app shares that one file. The setters call apply(), which updates the in-memory copy at
 * once and writes to disk in the background, so a getter called right after a setter already sees
 * the new value.
 */
package opus.converter.to.mp3.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtility {

    public static String getStringPrefrence(Context context, String key, String default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, default_value);
    }

    public static void saveStringPrefrence(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Getters return the default only when the key is missing; a key stored as another type makes
     * the platform throw ClassCastException.
     */
    public static int getIntegerPrefrence(Context context, String key, int default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, default_value);
    }

    public static void saveIntegerPrefrence(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPrefrence(Context context, String key, boolean default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default_value);
    }

    public static void saveBooleanPrefrence(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
