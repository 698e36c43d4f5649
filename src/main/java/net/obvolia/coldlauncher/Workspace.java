/*
 * Shows the home screen as a GridLayout of the grid in use and rebuilds every cell from the
 * preferences on each bind. Cell i, counted row by row, holds the app whose flattened component is
 * stored under workspace_cell_i, or else a plain untagged View. A drop works out the cell under
 * the pointer, stores the dragged component there if the cell is free, and binds again.
 */
package net.obvolia.coldlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;

/**
 * The home screen: a grid of the size in use, each cell empty or holding an app. An app dropped
 * on a free cell is placed there and kept in the preferences.
 */
public class Workspace extends GridLayout implements View.OnDragListener {
    /**
     * Followed by the cell index; placements are stored by index, so a different column count puts
     * them at other rows and columns.
     */
    private static final String CELL_KEY = "workspace_cell_";

    /** True while the launcher animates between the home screen and the drawer. */
    boolean switchingState;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDragListener(this);
    }

    public boolean isSwitchingState() {
        return switchingState;
    }

    /** Fills the grid with the placed apps; a cell without an installed app stays empty. */
    void bind() {
        GridSize grid = LauncherApp.getInstance().getGridConfig().getCurrentGridSize();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        removeAllViews();
        setRowCount(grid.numRows);
        setColumnCount(grid.numColumns);
        for (int i = 0; i < grid.numRows * grid.numColumns; i++) {
            // null when the cell was never filled, which matches no app.
            String component = prefs.getString(CELL_KEY + i, null);
            View cell = new View(getContext());
            // Scans the whole app list for each cell, so a bind makes rows * columns * apps
            // comparisons.
            for (AppInfo app : LauncherApp.getInstance().getModel().allAppsList.data) {
                if (app.componentName.flattenToString().equals(component))
                    cell = ((Launcher) getContext()).createAppItem(this, app);
            }
            addView(cell, LauncherUtils.cellParams());
        }
    }

    boolean hasFreeCell() {
        for (int i = 0; i < getChildCount(); i++) {
            // Empty cells are plain Views without a tag, while app items carry their AppInfo.
            if (getChildAt(i).getTag() == null)
                return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Returns true for the other events, including ACTION_DRAG_STARTED, which the view must
        // accept to be sent the drop.
        if (event.getAction() != DragEvent.ACTION_DROP)
            return true;
        // The row is y times rows over height, and the column is worked out the same way. With 4
        // rows and 4 columns on 320 by 400 px, a drop at (170, 150) gives row 1, column 2, cell 6.
        int cell = (int) (event.getY() * getRowCount() / getHeight()) * getColumnCount()
                + (int) (event.getX() * getColumnCount() / getWidth());
        // A taken cell refuses the drop, and nothing is stored.
        if (getChildAt(cell).getTag() != null)
            return false;
        // The component comes from the launch intent that AllAppsView put in the clip.
        ComponentName component = event.getClipData().getItemAt(0).getIntent().getComponent();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(CELL_KEY + cell, component.flattenToString()).apply();
        // bind reads the new placement back from the preferences.
        bind();
        return true;
    }
}
