/*
 * Works out the rows and columns of the home screen and drawer grid: a default from the screen
 * size, overridden per axis by the stored rows or columns.
 */
package net.obvolia.coldlauncher;

import android.content.Context;
import android.content.res.Configuration;

import net.obvolia.coldlauncher.prefs.SharedPrefs;

public class GridConfig {
    private final Context context;

    public GridConfig(Context context) {
        this.context = context;
    }

    /** The default grid for this screen's size: a row per 100dp of height, a column per 80dp of width. */
    public GridSize getGridSize() {
        Configuration config = context.getResources().getConfiguration();
        // A 411 by 731 dp screen gives 731 / 100 = 7 rows and 411 / 80 = 5 columns; small screens
        // still get at least 3 of each.
        return new GridSize(Math.max(3, config.screenHeightDp / 100), Math.max(3, config.screenWidthDp / 80));
    }

    /** The grid in use: the stored rows and columns, or the default where 0. */
    public GridSize getCurrentGridSize() {
        GridSize defaultSize = getGridSize();
        // A stored 0, or no stored value, means the default is used for that axis alone.
        int rows = SharedPrefs.getInt(context, "ui_homescreen_rows", 0);
        int columns = SharedPrefs.getInt(context, "ui_homescreen_columns", 0);
        return new GridSize(rows == 0 ? defaultSize.numRows : rows,
                columns == 0 ? defaultSize.numColumns : columns);
    }
}
