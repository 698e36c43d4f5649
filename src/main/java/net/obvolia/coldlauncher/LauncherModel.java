/*
 * Asks the package manager for every activity in the launcher category and turns each one into an
 * AppInfo with its label, component and icon drawn into a bitmap.
 */
package net.obvolia.coldlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/** The launchable apps, loaded from the package manager. */
public class LauncherModel {

    public static class AllAppsList {
        public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();
    }

    public final AllAppsList allAppsList = new AllAppsList();

    public void loadAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Cleared and refilled in place, so holders of data always see the latest load.
        allAppsList.data.clear();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            allAppsList.data.add(new AppInfo(info.loadLabel(pm),
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                    toBitmap(info.loadIcon(pm))));
        }
    }

    private static Bitmap toBitmap(Drawable icon) {
        // A drawable with no intrinsic size reports -1, and a bitmap needs sides of at least 1,
        // hence the max.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // The icon is scaled to fill the whole bitmap before it draws itself.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
