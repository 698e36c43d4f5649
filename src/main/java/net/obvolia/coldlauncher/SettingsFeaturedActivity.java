/*
 * Shows the featured settings screen from its XML resource and reloads app settings through
 * AppSettings whenever the screen is paused.
 */
package net.obvolia.coldlauncher;

import android.os.Bundle;

import net.obvolia.lzm.R;

public class SettingsFeaturedActivity extends BasePreferenceActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_featured);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Reload app specific settings
        AppSettings.loadPreferences(this);
    }
}
