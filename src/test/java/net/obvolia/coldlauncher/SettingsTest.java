/*
 * Robolectric tests for the basic, advanced, featured and gesture settings screens, checking what
 * each screen stores and what it does to the launcher and the process. The tests talk to the
 * screens through the app's default SharedPreferences and through static fields that the
 * activities share: settingsChanged, changed, launcherRestartNeeded and the billing stub's
 * purchase set. A test seeds a value, builds an activity with setup(), taps rows through click and
 * then reads back the stored value or the flag. The @Before method resets the static fields,
 * because a value left by one test would otherwise leak into the next.
 */
package net.obvolia.coldlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import com.android.vending.billing.BillingService;

import net.obvolia.coldlauncher.prefs.SharedPrefs;
import net.obvolia.lzm.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same store the activities read, so a value written here before an activity is built is
     * what its screen starts from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Taps the preference's row, as the list does. */
    static void click(PreferenceActivity activity, Preference preference) {
        // Only rows of the root adapter are searched, so a preference nested under another screen
        // is never found and the call quietly does nothing.
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            // Rows are matched by identity and not by key, so the caller must pass the very object
            // the activity holds.
            if (screen.getRootAdapter().getItem(i) == preference)
                screen.onItemClick(null, null, i, 0);
        }
    }

    /**
     * These fields are static and outlive a single test, so each test starts with nothing changed
     * and the pro item not bought.
     */
    @Before
    public void unchangedAndUnpaid() {
        SettingsBasicActivity.settingsChanged = false;
        SettingsAdvancedActivity.changed = false;
        BillingService.setPurchased(ProManager.PRO_ITEM, false);
    }

    @Test
    public void changesAreStoredAndMarkTheSettingsChanged() {
        // This is stored before the activity is built, because the checkbox takes its state when
        // the screen is set up.
        prefs.edit().putBoolean("allow_rotation", true).commit();
        SettingsBasicActivity activity = Robolectric.buildActivity(SettingsBasicActivity.class).setup().get();
        assertTrue(activity.rotationPref.isChecked());

        Preference iconSize = activity.findPreference("icon_size");
        // Child 1 is the seek bar, which SeekBarPreference adds under the title row at child 0.
        SeekBar bar = (SeekBar) ((ViewGroup) iconSize.getView(null, activity.getListView())).getChildAt(1);
        assertEquals(100, bar.getProgress());
        // setProgress alone stores nothing; only onStopTrackingTouch persists the value and runs
        // the change callback, so the test calls it the way the end of a drag would.
        bar.setProgress(120);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(SettingsBasicActivity.settingsChanged);
        assertEquals(120, prefs.getInt("icon_size", 0));

        // Clearing the flag first shows that the click, and not the earlier drag, sets it again.
        SettingsBasicActivity.settingsChanged = false;
        click(activity, activity.wallpaperScrollPref);
        assertTrue(SettingsBasicActivity.settingsChanged);
        // With a fallback of true, only a stored false passes, which proves the click wrote the
        // toggled value.
        assertFalse(prefs.getBoolean("ui_homescreen_scrolling_wallpaper_scroll", true));
    }

    /**
     * Returns [min, max, value] in that order, so each picker can be checked in one assertion.
     */
    private static List<Integer> range(NumberPicker picker) {
        return List.of(picker.getMinValue(), picker.getMaxValue(), picker.getValue());
    }

    @Test
    @Config(qualifiers = "w480dp-h550dp")
    public void gridDialogSpansTheComputedRangesAndSavesOnDismiss() {
        // Only columns are stored, so rows show the computed default while columns show the stored
        // 7.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "ui_homescreen_columns", 7);
        SettingsBasicActivity activity = Robolectric.buildActivity(SettingsBasicActivity.class).setup().get();
        click(activity, activity.gridSizePref);
        NumberPicker rows = activity.gridSizeDialog.findViewById(R.id.custom_rows);
        NumberPicker columns = activity.gridSizeDialog.findViewById(R.id.custom_columns);
        // The default grid here is 5 x 6; rows are unset, columns stored.
        assertEquals(List.of(3, 8, 5), range(rows));
        assertEquals(List.of(4, 9, 7), range(columns));
        // The listener is fired by hand because NumberPicker.setValue does not notify it. The
        // picker still shows 5, so the saved 6 can only come from the listener's new value.
        shadowOf(rows).getOnValueChangeListener().onValueChange(rows, 5, 6);
        activity.gridSizeDialog.findViewById(R.id.dialog_confirm_button).performClick();
        // The prefs are read after LauncherTest.idle, so anything the confirm left queued has
        // already run.
        LauncherTest.idle();
        assertEquals(6, prefs.getInt("ui_homescreen_rows", 0));
        assertEquals(7, prefs.getInt("ui_homescreen_columns", 0));
        assertTrue(SettingsBasicActivity.settingsChanged);
        // Confirming saves both values, marks the settings changed and finishes the settings
        // activity.
        assertTrue(activity.isFinishing());

        RuntimeEnvironment.setQualifiers("w320dp-h350dp");
        // Clearing the store drops the stored 7, so both pickers fall back to the defaults for the
        // smaller screen.
        prefs.edit().clear().commit();
        activity = Robolectric.buildActivity(SettingsBasicActivity.class).setup().get();
        click(activity, activity.gridSizePref);
        // The default grid is 3 x 4 here: the floors hold.
        assertEquals(List.of(2, 6, 3), range(activity.gridSizeDialog.findViewById(R.id.custom_rows)));
        assertEquals(List.of(3, 7, 4), range(activity.gridSizeDialog.findViewById(R.id.custom_columns)));
    }

    @Test
    public void leavingKillsTheProcessOnlyAfterAChange() {
        // Leaving with nothing changed must not kill the process.
        Robolectric.buildActivity(SettingsBasicActivity.class).setup().pause().stop();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ActivityController<SettingsBasicActivity> changed = Robolectric.buildActivity(SettingsBasicActivity.class).setup();
        // The flag is set by hand to stand in for an edit made on the screen.
        SettingsBasicActivity.settingsChanged = true;
        changed.pause().stop();
        // Stopping clears the flag before the kill, so a later screen does not find it still set.
        assertFalse(SettingsBasicActivity.settingsChanged);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartFlagRestartsTheLauncherOnce() {
        // A live Launcher is needed for the settings screen to finish and restart.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        SettingsBasicActivity.launcherRestartNeeded = true;
        // Pausing alone is enough to trigger the restart, and it consumes the flag, so a second
        // pause would not restart again.
        Robolectric.buildActivity(SettingsBasicActivity.class).setup().pause();
        assertTrue(launcher.isFinishing());
        assertFalse(SettingsBasicActivity.launcherRestartNeeded);
        assertEquals(Launcher.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    private static SettingsAdvancedActivity start(boolean pro) {
        // The purchase is set before the build, because each option's enabled state is decided
        // during setup.
        BillingService.setPurchased(ProManager.PRO_ITEM, pro);
        return Robolectric.buildActivity(SettingsAdvancedActivity.class).setup().get();
    }

    private static List<Boolean> enabled(SettingsAdvancedActivity activity) {
        List<Boolean> enabled = new ArrayList<Boolean>();
        // Only top-level preferences are visited; children of categories or nested screens are not
        // counted.
        for (int i = 0; i < activity.getPreferenceScreen().getPreferenceCount(); i++)
            enabled.add(activity.getPreferenceScreen().getPreference(i).isEnabled());
        return enabled;
    }

    @Test
    public void everyOptionIsEnabledOnlyForPro() {
        // All ten top-level options are off without pro and on with it.
        assertEquals(Collections.nCopies(10, false), enabled(start(false)));
        assertEquals(Collections.nCopies(10, true), enabled(start(true)));
    }

    @Test
    public void checkedAppIsGoneFromTheDrawer() {
        StartExample.installApp("com.example.mail", "Mail");
        StartExample.installApp("com.example.maps", "Maps");
        // The Launcher is built first so that its model holds both installed apps when the dialog
        // lists them.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        SettingsAdvancedActivity activity = start(true);
        click(activity, activity.hideAppsPref);
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The dialog has one row for each app in the model's all-apps list.
        assertEquals(LauncherApp.getInstance().getModel().allAppsList.data.size(), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and never attached, so checking its box must by itself be
            // enough to record the app as hidden.
            if (((AppInfo) adapter.getItem(i)).title.equals("Mail"))
                ((CheckBox) adapter.getView(i, null, null).findViewById(R.id.hide_app_check)).setChecked(true);
        }
        // Pause and resume make the launcher rebuild its drawer from the new setting.
        launcher.pause().resume();
        String shown = StartExample.titles(launcher.get().findViewById(R.id.apps_view));
        // titles ends each name with a space, so the trailing space stops a longer name that
        // starts the same way from matching.
        assertTrue(shown.contains("Maps ") && !shown.contains("Mail "));
    }

    @Test
    public void iconThemeDialogListsEachThemeOnceAndKeepsTheChoice() {
        ComponentName theme = StartExample.installApp("com.example.theme", "Theme");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setApplicationIcon("com.example.theme", new ColorDrawable(Color.GREEN));
        // The same activity answers both theme actions, yet it must appear only once in the
        // dialog.
        for (String action : new String[] { "com.novalauncher.THEME", "org.adw.launcher.icons.ACTION_PICK_ICON" })
            packageManager.addIntentFilterForActivity(theme, new IntentFilter(action));
        SettingsAdvancedActivity activity = start(true);
        click(activity, activity.iconThemePref);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        // Default always comes first, followed by each theme's label.
        assertEquals(List.of("Default", "Theme"), List.of(adapter.getItem(0), adapter.getItem(1)));
        assertEquals(2, adapter.getCount());
        // Choosing a theme shows its label as the summary and marks the advanced settings changed.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Theme", activity.iconThemePref.getSummary());
        assertTrue(SettingsAdvancedActivity.changed);

        // A new screen reads the stored choice back into the summary.
        activity = start(true);
        assertEquals("Theme", activity.iconThemePref.getSummary());
        click(activity, activity.iconThemePref);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing Default at index 0 leaves the summary empty instead of showing the word
        // Default.
        assertEquals("", activity.iconThemePref.getSummary());
    }

    @Test
    public void frozenSystemAppsChangeMarksTheScreenChangedAndLeavingKills() {
        // The purchase is set directly here because the test needs the controller to pause and
        // stop the screen.
        BillingService.setPurchased(ProManager.PRO_ITEM, true);
        ActivityController<SettingsAdvancedActivity> controller = Robolectric.buildActivity(SettingsAdvancedActivity.class).setup();
        click(controller.get(), controller.get().showFrozenSystemAppsPref);
        assertTrue(SettingsAdvancedActivity.changed);
        controller.pause().stop();
        // As on the basic screen, leaving after a change clears the flag and kills the process.
        assertFalse(SettingsAdvancedActivity.changed);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void featuredEntriesStartTheOtherScreens() {
        SettingsFeaturedActivity activity = Robolectric.buildActivity(SettingsFeaturedActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        List<String> started = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            click(activity, screen.getPreference(i));
            // getNextStartedActivity removes the intent it returns, so each call gives the
            // activity started by the latest click.
            started.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(SettingsBasicActivity.class.getName(), SettingsAdvancedActivity.class.getName(),
                SettingsGestureActivity.class.getName()), started);
    }

    private static List<CharSequence> summaries(SettingsGestureActivity activity) {
        List<CharSequence> summaries = new ArrayList<CharSequence>();
        // Summaries are collected in the order of GESTURE_PREF_KEYS, which the expected list
        // follows.
        for (String key : AppSettings.GESTURE_PREF_KEYS)
            summaries.add(activity.findPreference(key).getSummary());
        return summaries;
    }

    @Test
    public void summariesShowTheStoredOrDefaultActionAndFollowChanges() {
        // Key 1 stores "0", which must show no action; the other keys are unset and show their
        // defaults.
        prefs.edit().putString(AppSettings.GESTURE_PREF_KEYS[1], "0").commit();
        SettingsGestureActivity activity = Robolectric.buildActivity(SettingsGestureActivity.class).setup().get();
        assertEquals(List.of(activity.getString(R.string.open_notifications), activity.getString(R.string.no_action),
                activity.getString(R.string.sleep_device), activity.getString(R.string.open_search_page)),
                summaries(activity));
        // The value is changed after the screen is built, so the summary must follow changes to
        // the store without a rebuild. Here "2" shows open recents.
        prefs.edit().putString(AppSettings.GESTURE_PREF_KEYS[3], "2").commit();
        assertEquals(activity.getString(R.string.open_recents), summaries(activity).get(3).toString());
    }
}
