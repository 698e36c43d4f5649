/*
 * Holds one launchable activity's label, component and icon bitmap, and builds the intent that
 * starts it.
 */
package net.obvolia.coldlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/** A launchable app. */
public class AppInfo {
    public final CharSequence title;
    public final ComponentName componentName;
    public final Bitmap iconBitmap;

    public AppInfo(CharSequence title, ComponentName componentName, Bitmap iconBitmap) {
        this.title = title;
        this.componentName = componentName;
        this.iconBitmap = iconBitmap;
    }

    /**
     * Names the component explicitly, and the new-task flag starts the app in a task of its own;
     * Workspace reads the component back from this intent after a drop.
     */
    public Intent getIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
