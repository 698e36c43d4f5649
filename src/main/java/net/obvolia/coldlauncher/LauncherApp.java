/*
 * Creates the shared LauncherModel and GridConfig and loads AppSettings when the process starts,
 * before any activity. A static instance exposes them.
 */
package net.obvolia.coldlauncher;

import android.app.Application;

public class LauncherApp extends Application {
    private static LauncherApp instance;
    private final LauncherModel model = new LauncherModel();
    private GridConfig gridConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
        gridConfig = new GridConfig(this);
        AppSettings.loadPreferences(this);
    }

    public static LauncherApp getInstance() {
        return instance;
    }

    public LauncherModel getModel() {
        return model;
    }

    public GridConfig getGridConfig() {
        return gridConfig;
    }
}
