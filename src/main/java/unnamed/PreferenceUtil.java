/*
 * Static get and put helpers over a single private preferences file, which is looked up again
 * through the given context on every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences store. Missing values read as 0 or an empty string.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "myapp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // Reading a key stored with another type, such as putLong then getInt, throws
        // ClassCastException from SharedPreferences.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value but a crash right after may lose it.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A key never stored and a key stored as empty both read as "", so callers cannot tell the
        // two apart.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clear(Context context) {
        // Removes every key in the file, including any written outside this class.
        prefs(context).edit().clear().apply();
    }
}
