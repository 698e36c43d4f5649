/*
 * Keeps the icon theme name and the set of hidden apps in static fields. loadPreferences fills
 * them once at application start, and every change is written back to the default preferences.
 * Readers query the fields, not the preferences.
 */
package net.obvolia.coldlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/** App specific settings, read from the default shared preferences by loadPreferences. */
public class AppSettings {

    /** Gesture keys; the gesture at index i defaults to action i + 1. */
    public static final String[] GESTURE_PREF_KEYS = {
            "gesture_swipe_down", "gesture_swipe_up", "gesture_double_tap", "gesture_pinch" };

    private static String iconThemeName = "";

    /**
     * Hidden apps as flattened component names, the form that isAppHidden and setAppHidden
     * compare.
     */
    private static Set<String> hiddenApps = new HashSet<String>();

    public static void loadPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        iconThemeName = prefs.getString("icon_theme_name", "");
        // Copies the stored set, since a set returned by getStringSet must not be changed in
        // place.
        hiddenApps = new HashSet<String>(prefs.getStringSet("hidden_apps", new HashSet<String>()));
    }

    public static String getIconThemeName() {
        return iconThemeName;
    }

    public static void setIconTheme(String packageName, String name) {
        iconThemeName = name;
        // The package is stored, but only the name is kept in memory.
        prefs().edit().putString("icon_theme_package", packageName).putString("icon_theme_name", name).apply();
    }

    public static boolean isAppHidden(ComponentName component) {
        return hiddenApps.contains(component.flattenToString());
    }

    public static void setAppHidden(ComponentName component, boolean hidden) {
        if (hidden) {
            hiddenApps.add(component.flattenToString());
        } else {
            hiddenApps.remove(component.flattenToString());
        }
        // Stores a fresh copy rather than the live set, so that later changes to hiddenApps never
        // alter the stored value.
        prefs().edit().putStringSet("hidden_apps", new HashSet<String>(hiddenApps)).apply();
    }

    private static SharedPreferences prefs() {
        // Uses the application as context, so LauncherApp.onCreate must have run first.
        return PreferenceManager.getDefaultSharedPreferences(LauncherApp.getInstance());
    }
}
