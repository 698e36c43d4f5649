/*
 * Builds the basic settings screen for icon size, wallpaper scrolling, rotation, status bar color
 * and a custom home screen grid. Each tracked change, and each close of the grid dialog, sets the
 * static settingsChanged flag, and onStop then ends the process. The grid dialog starts from the
 * saved row and column counts, falling back to the grid config's size. Picker changes go into
 * selectedRows and selectedColumns, and dismissing the dialog saves both and finishes the
 * activity.
 */
package net.obvolia.coldlauncher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.pavelsikun.seekbarpreference.SeekBarPreference;

import net.obvolia.coldlauncher.prefs.SharedPrefs;
import net.obvolia.lzm.R;

public class SettingsBasicActivity extends BasePreferenceActivity implements
        OnDismissListener, OnValueChangeListener {

    /**
     * Static. It is set by any tracked preference change and on grid dialog dismissal, and read and
     * cleared in onStop.
     */
    static boolean settingsChanged = false;

    /**
     * Read and cleared in onPause, where it triggers Launcher.restart.
     */
    public static boolean launcherRestartNeeded = false;

    Preference gridSizePref;

    CheckBoxPreference wallpaperScrollPref;

    CheckBoxPreference rotationPref;

    CheckBoxPreference statusBarColorPref;

    Dialog gridSizeDialog;

    /**
     * Working grid values for the open dialog: loaded when it opens, updated by onValueChange and
     * saved by onDismiss.
     */
    int selectedRows = 0;

    int selectedColumns = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_basic);

        // One listener is shared by the checkbox preferences; returning true lets each new value
        // be saved.
        OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settingsChanged = true;
                return true;
            }
        };

        // Icon size
        final SeekBarPreference iconSizePref = (SeekBarPreference) findPreference("icon_size");
        // The seek bar preference reports changes through its own Runnable instead of a preference
        // change listener.
        iconSizePref.setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                settingsChanged = true;
            }
        });

        // Scroll wallpaper on homescreen
        wallpaperScrollPref = (CheckBoxPreference) findPreference("ui_homescreen_scrolling_wallpaper_scroll");
        wallpaperScrollPref.setOnPreferenceChangeListener(changeListener);

        // Homescreen grid size
        gridSizePref = findPreference("ui_dynamic_grid_size");
        gridSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showGridSizeDialog();
                return false;
            }
        });

        // Screen rotation
        rotationPref = (CheckBoxPreference) findPreference("allow_rotation");
        rotationPref.setOnPreferenceChangeListener(changeListener);
        // Shows the current rotation setting as LauncherUtils reads it, not only the stored
        // checkbox value.
        rotationPref.setChecked(LauncherUtils.isRotationAllowed(this));

        // Reverse status bar color
        statusBarColorPref = (CheckBoxPreference) findPreference("reverse_status_bar_color");
        statusBarColorPref.setOnPreferenceChangeListener(changeListener);
    }

    private GridSize getDefaultGridSize() {
        return LauncherApp.getInstance().getGridConfig().getGridSize();
    }

    private void showGridSizeDialog() {
        gridSizeDialog = new Dialog(SettingsBasicActivity.this);
        gridSizeDialog.setTitle(getResources().getString(
                R.string.preferences_interface_homescreen_custom));
        gridSizeDialog.setContentView(R.layout.custom_grid_size_dialog);

        NumberPicker rowsPicker = gridSizeDialog.findViewById(R.id.custom_rows);
        NumberPicker columnsPicker = gridSizeDialog.findViewById(R.id.custom_columns);

        GridSize defaultSize = getDefaultGridSize();
        int defaultRows = defaultSize.numRows;
        int defaultCols = defaultSize.numColumns;

        selectedRows = SharedPrefs.getInt(this, "ui_homescreen_rows", 0);
        selectedColumns = SharedPrefs.getInt(this, "ui_homescreen_columns", 0);

        // A stored 0 means no custom size was saved, so the grid config's size is shown instead.
        if (selectedRows == 0) {
            selectedRows = defaultRows;
        }
        if (selectedColumns == 0) {
            selectedColumns = defaultCols;
        }

        // Rows range from two below to three above the default and never go under 2; a default of
        // 5 gives 3 to 8, and a default of 3 gives 2 to 6.
        rowsPicker.setMinValue(Math.max(2, defaultRows - 2));
        rowsPicker.setMaxValue(defaultRows + 3);
        rowsPicker.setValue(selectedRows);
        rowsPicker.setWrapSelectorWheel(false);
        rowsPicker.setOnValueChangedListener(this);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change by scrolling instead of typing.
        rowsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Columns use the same range with a floor of 3; a default of 4 gives 3 to 7.
        columnsPicker.setMinValue(Math.max(3, defaultCols - 2));
        columnsPicker.setMaxValue(defaultCols + 3);
        columnsPicker.setValue(selectedColumns);
        columnsPicker.setWrapSelectorWheel(false);
        columnsPicker.setOnValueChangedListener(this);
        columnsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button closeDialogButton = gridSizeDialog.findViewById(R.id.dialog_confirm_button);
        closeDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gridSizeDialog != null) {
                    gridSizeDialog.dismiss();
                }
            }
        });

        gridSizeDialog.setOnDismissListener(this);
        gridSizeDialog.show();
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Both pickers share this listener, so the view id decides which count to update.
        if (picker.getId() == R.id.custom_rows) {
            selectedRows = newVal;
        } else if (picker.getId() == R.id.custom_columns) {
            selectedColumns = newVal;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both counts are saved even if unchanged, which stores the default size as a custom one.
        SharedPrefs.putInt(this, "ui_homescreen_rows", selectedRows);
        SharedPrefs.putInt(this, "ui_homescreen_columns", selectedColumns);
        settingsChanged = true;
        // Finishing leads to onStop, which ends the process because settingsChanged was just set.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing an open dialog here runs onDismiss, so leaving the screen with the dialog
        // open still saves the grid and finishes the activity.
        if (gridSizeDialog != null) {
            gridSizeDialog.dismiss();
        }

        // Restart Launcher when needed
        if (launcherRestartNeeded) {
            Launcher.restart();
            launcherRestartNeeded = false;
        }
    }

    @Override
    public void onStop() {
        // Clears the static flag before ending the app's own process, so the changed settings are
        // read again when the app next starts.
        if (settingsChanged) {
            super.onStop();
            settingsChanged = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            super.onStop();
        }
    }
}
