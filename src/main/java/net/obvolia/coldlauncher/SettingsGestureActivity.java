/*
 * Shows the gesture settings screen, with each gesture's summary naming its chosen action.
 * Summaries are filled in onCreate and refreshed on each shared preference change while the screen
 * is resumed, because the listener is registered in onResume and removed in onPause.
 */
package net.obvolia.coldlauncher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import net.obvolia.lzm.R;

public class SettingsGestureActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_gesture);

        // Refresh summary
        refreshSummaries();
    }

    @Override
	public void onResume() {
    	super.onResume();
    	// Registration errors are ignored; summaries are then updated only at creation.
    	try {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {}
    }
    
    @Override
	public void onPause() {
    	super.onPause();
    	try {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {}
    }
    
    public void refreshSummaries() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the preferences
        for (String key : AppSettings.GESTURE_PREF_KEYS) {
            Preference pref = findPreference(key);

            // Get value
            int gestureAction = getGestureAction(sharedPrefs, key);
            // Stored values 0 to 4 pick a summary; any other number leaves the summary unchanged.
            switch (gestureAction) {
                case 0:
                    pref.setSummary(getString(R.string.no_action));
                    break;
                case 1:
                    pref.setSummary(getString(R.string.open_notifications));
                    break;
                case 2:
                    pref.setSummary(R.string.open_recents);
                    break;
                case 3:
                    pref.setSummary(getString(R.string.sleep_device));
                    break;
                case 4:
                    pref.setSummary(R.string.open_search_page);
                    break;
            }
        }
    }

    public int getGestureAction(SharedPreferences sharedPrefs, String key) {
        for (int i = 0; i < AppSettings.GESTURE_PREF_KEYS.length; i++) {
            // Find the key; its default action is its position plus one
            if (AppSettings.GESTURE_PREF_KEYS[i].equals(key)) {
                // The default follows the key's position, so the third key defaults to "3"; a
                // stored value that is not a number makes parseInt throw.
                return Integer.parseInt(sharedPrefs.getString(key,
                        "" + (i + 1)));
            }
        }
        // A key outside the list defaults to action 1.
        return Integer.parseInt(sharedPrefs.getString(key, "1"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummaries();
    }
}
