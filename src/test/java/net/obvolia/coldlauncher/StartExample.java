/*
 * Apart from the demo test, two helpers are shared with SettingsTest: installApp registers a fake
 * launchable app, and titles collects the app names a view tree shows. titles walks the tree depth
 * first, so the names come out in layout order.
 */
package net.obvolia.coldlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import net.obvolia.lzm.R;

/**
 * The start: the host's part under Robolectric. Installs three sample apps, starts the launcher
 * as the system starts a home app, prints what the home screen and the drawer show and saves a
 * screenshot to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /** Installs an app with a launchable activity, as the package manager lists it. */
    static ComponentName installApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // The label is set as a plain string, so the package manager can return it without looking
        // up any resources.
        app.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(app);
        // The activity class Main never exists; it is only registered, which is enough for queries
        // to find it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        // An activity only counts as launchable when it has a MAIN filter with the LAUNCHER
        // category, which is what the launcher looks for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
        // The component is returned so that callers can add more filters, as the icon theme test
        // does.
        return component;
    }

    @Test
    public void start() throws Exception {
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        installApp("com.example.music", "Music");
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        System.out.println("Home screen: " + titles(launcher.findViewById(R.id.workspace)));
        System.out.println("App drawer: " + titles(launcher.findViewById(R.id.apps_view)));
        View screen = launcher.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view. The NATIVE graphics mode is what makes draw
        // put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY); // the wallpaper
        screen.draw(canvas);
        // The path is relative to the working directory, and the write throws if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }

    static String titles(View view) {
        // An app_name view ends the walk there, and its text is added with a space after it as a
        // separator. Other leaves give an empty string, so a tree with no names gives "".
        if (view.getId() == R.id.app_name)
            return ((TextView) view).getText() + " ";
        String titles = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            titles += titles(((ViewGroup) view).getChildAt(i));
        return titles;
    }
}
