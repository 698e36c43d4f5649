/*
 * Reads and writes ints in the app's default shared preferences, which is how GridConfig reads the
 * stored rows and columns.
 */
package net.obvolia.coldlauncher.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/** Ints in the default shared preferences. */
public class SharedPrefs {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk later, but the new value can be read at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
