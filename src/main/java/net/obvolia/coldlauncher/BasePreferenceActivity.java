package net.obvolia.coldlauncher;

import android.preference.PreferenceActivity;

/** The shared base of the settings screens. */
public class BasePreferenceActivity extends PreferenceActivity {
}
