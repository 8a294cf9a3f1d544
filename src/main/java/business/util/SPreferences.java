/*
 * Reads and writes single values in one private preferences file, one key at a time. Every write
 * goes through commit, so the value is on disk before the call returns.
 */
package business.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in the one preferences file that the settings screens read too.
 */
public class SPreferences {

    /**
     * Renaming this points every read at a new, empty file, so all saved settings would fall back
     * to their defaults.
     */
    public static final String NAME = "com.valnofen.temperature_monitor";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread; its success flag is not returned to the
     * caller.
     */
    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).commit();
    }
}
