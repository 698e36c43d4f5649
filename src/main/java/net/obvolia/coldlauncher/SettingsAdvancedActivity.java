/*
 * Builds the advanced settings screen for hiding apps, choosing an icon theme and several
 * app-freezing and display options, which are enabled only when ProManager reports pro. The icon
 * theme dialog lists a default entry plus the packages that answer any of five launcher theme
 * intents. Choosing an entry saves its package name and label. Changing the theme or the frozen
 * system apps option sets the static changed flag, which makes onStop end the app's process, while
 * onPause reloads app settings each time the screen is paused.
 */
package net.obvolia.coldlauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.obvolia.lzm.R;

public class SettingsAdvancedActivity extends BasePreferenceActivity {

    /**
     * Static, so it stays set across instances in the process. It is set when the icon theme or
     * the frozen system apps option changes, and read and cleared in onStop.
     */
    static boolean changed = false;

    Preference hideAppsPref;

    Preference iconThemePref;

    Preference freezeDelayPref;

    Preference freezeSystemAppPref;

    Preference showRunningAppsPref;

    Preference freezeAfterResumePref;

    Preference freezeAfterScreenOffPref;

    Preference showFrozenSystemAppsPref;

    Preference iconPackStylingPref;

    Preference silentUninstallPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_advanced);

        // Hide apps preference
        hideAppsPref = findPreference("hide_apps");
        hideAppsPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    // Returning false leaves the click to the preference's default handling once
                    // the dialog is open.
                    public boolean onPreferenceClick(Preference preference) {
                        showHideAppsDialog();
                        return false;
                    }
                });

        // Icon theme preference
        iconThemePref = findPreference("icon_theme");
        iconThemePref.setSummary(AppSettings.getIconThemeName());
        iconThemePref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        showIconThemeDialog();
                        return false;
                    }
                });

        // Icon pack styling pref
        iconPackStylingPref = findPreference("use_icon_pack_styling");

        showRunningAppsPref = findPreference("show_running_apps");

        // Freeze apps after resume
        freezeAfterResumePref = findPreference("freeze_after_resume");

        // Freeze apps after screen off
        freezeAfterScreenOffPref = findPreference("freeze_after_screen_off");

        // Freeze Delay
        freezeDelayPref = findPreference("freeze_after_screen_off_delay");

        // Freeze system apps
        freezeSystemAppPref = findPreference("freeze_system_app");

        // Show frozen system apps
        showFrozenSystemAppsPref = findPreference("show_frozen_system_apps");
        showFrozenSystemAppsPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    // Any change marks the process to be ended in onStop; returning true lets the
                    // new value be saved.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        changed = true;
                        return true;
                    }
                });

        // Silent uninstall
        silentUninstallPref = findPreference("silent_uninstall");

        // Enable/disable advanced settings
        if (ProManager.getInstance(this).isPro()) {
            hideAppsPref.setEnabled(true);
            iconThemePref.setEnabled(true);
            iconPackStylingPref.setEnabled(true);
            showRunningAppsPref.setEnabled(true);
            freezeAfterResumePref.setEnabled(true);
            freezeAfterScreenOffPref.setEnabled(true);
            freezeDelayPref.setEnabled(true);
            freezeSystemAppPref.setEnabled(true);
            showFrozenSystemAppsPref.setEnabled(true);
            silentUninstallPref.setEnabled(true);
        } else {
            hideAppsPref.setEnabled(false);
            iconThemePref.setEnabled(false);
            iconPackStylingPref.setEnabled(false);
            showRunningAppsPref.setEnabled(false);
            freezeAfterResumePref.setEnabled(false);
            freezeAfterScreenOffPref.setEnabled(false);
            freezeDelayPref.setEnabled(false);
            freezeSystemAppPref.setEnabled(false);
            showFrozenSystemAppsPref.setEnabled(false);
            silentUninstallPref.setEnabled(false);
        }
    }

    private void showHideAppsDialog() {
        // No dialog is shown while the activity is already finishing.
        if (!isFinishing()) {
            LauncherModel model = LauncherApp.getInstance().getModel();
            // The adapter reads the model's current app list directly, with each row laid out from
            // hide_app_item.
            HideAppsAdapter adapter = new HideAppsAdapter(this,
                    R.layout.hide_app_item, model.allAppsList.data);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_select_hide_apps)
                    .setAdapter(adapter, null).show();
        }
    }

    private void showIconThemeDialog() {
        if (!isFinishing()) {
            // Labels are built in the same order as entries, so the index the dialog reports
            // selects both the label and the package.
            final ArrayList<ThemeEntry> entries = getIconThemes();
            ArrayList<String> labels = new ArrayList<String>();
            for (ThemeEntry entry : entries) {
                labels.add(entry.label);
            }
            IconThemeAdapter adapter = new IconThemeAdapter(this, labels, entries);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_select_icon_theme)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String packageName = entries.get(which).packageName;
                                String label = labels.get(which);
                                // The default entry has an empty package name, and its label is
                                // saved as empty too instead of the translated default text.
                                if (packageName.equals("")) {
                                    label = "";
                                }
                                iconThemePref.setSummary(label);
                                AppSettings.setIconTheme(packageName, label);
                                changed = true;
                            } catch (Exception e) {
                                // Any exception while applying the choice is reported with a short
                                // error toast.
                                Toast.makeText(SettingsAdvancedActivity.this,
                                        R.string.error_occured, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }).show();
        }
    }

    public ArrayList<ThemeEntry> getIconThemes() {
        ArrayList<ThemeEntry> entries = new ArrayList<ThemeEntry>();
        PackageManager packageManager = getPackageManager();

        // Five launcher theme intents are queried, and one package may answer several of them.
        List<ResolveInfo> novaThemes = packageManager.queryIntentActivities(
                new Intent("com.novalauncher.THEME"),
                PackageManager.GET_META_DATA);
        List<ResolveInfo> nycThemes = packageManager.queryIntentActivities(
                new Intent("com.teslacoilsw.launcher.THEME"),
                PackageManager.GET_META_DATA);
        List<ResolveInfo> adwThemes = packageManager.queryIntentActivities(
                new Intent("com.anddoes.launcher.THEME"),
                PackageManager.GET_META_DATA);
        List<ResolveInfo> adwIconPickers = packageManager.queryIntentActivities(
                new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"),
                PackageManager.GET_META_DATA);
        List<ResolveInfo> golauncherExThemes = packageManager
                .queryIntentActivities(
                        new Intent("com.gau.go.launcherex.theme"),
                        PackageManager.GET_META_DATA);

        // The set keeps each package once, so a theme that answers several intents appears a
        // single time; set order is unspecified, so themes after the default appear in no fixed
        // order.
        HashSet<String> packageList = new HashSet<String>();
        addThemePackages(packageList, novaThemes);
        addThemePackages(packageList, nycThemes);
        addThemePackages(packageList, adwThemes);
        addThemePackages(packageList, adwIconPickers);
        addThemePackages(packageList, golauncherExThemes);

        // The default entry always comes first, at index 0.
        ThemeEntry defaultEntry = new ThemeEntry();
        defaultEntry.packageName = "";
        defaultEntry.label = getResources().getString(R.string.settings_default);
        defaultEntry.icon = getResources().getDrawable(R.drawable.sym_def_app_icon);
        entries.add(defaultEntry);

        for (String packageName : packageList) {
            ThemeEntry entry = new ThemeEntry();
            entry.packageName = packageName;

            try {
                entry.label = packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(packageName, 0)).toString();
                entry.icon = packageManager.getApplicationIcon(packageName);

                entries.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    public void addThemePackages(HashSet<String> packageList,
            List<ResolveInfo> themes) {
        for (ResolveInfo ri : themes) {
            String themePackage = ri.activityInfo.packageName;
            if (!packageList.contains(themePackage)) {
                packageList.add(themePackage);
            }
        }
    }

    /**
     * Shows each label through the ArrayAdapter's text view and adds the matching entry's icon by
     * position, so labels and entries must keep the same length and order.
     */
    public class IconThemeAdapter extends ArrayAdapter<String> {
        private List<ThemeEntry> themes;

        public IconThemeAdapter(Context context, ArrayList<String> labels,
                ArrayList<ThemeEntry> entries) {
            super(context, R.layout.app_item, R.id.app_name, labels);
            themes = entries;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass may reuse convertView and has already set the label text.
            View view = super.getView(position, convertView, parent);
            ImageView imageView = view.findViewById(R.id.app_icon);
            imageView.setImageDrawable(themes.get(position).icon);
            return view;
        }
    }

    /**
     * One row of the icon theme list; an empty packageName marks the default theme.
     */
    public class ThemeEntry {
        String packageName;

        String label;

        Drawable icon;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reload app specific settings
        AppSettings.loadPreferences(this);
    }

    @Override
    public void onStop() {
        // Runs the framework's stop work, clears the static flag and then ends the app's own
        // process, so the new theme or app list takes effect only in a fresh process.
        if (changed) {
            super.onStop();
            changed = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            super.onStop();
        }
    }

}
