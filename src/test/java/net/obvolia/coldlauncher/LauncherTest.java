/*
 * Robolectric tests that run the real Launcher. They install sample apps, open the drawer and
 * check tapping, paging and dragging from it. They also check that drops on the home screen
 * survive a restart, that install session icons follow progress and outcome, and the colour of a
 * preload ring. Most steps end with idle, which runs the main looper past the fade and snap
 * animations so that currentPage and visibility have settled before they are checked.
 */
package net.obvolia.coldlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import net.obvolia.lzm.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Launcher launcher;
    private AllAppsView drawer;

    /** Installs the apps, starts the launcher and opens its drawer. */
    private void start(int apps) {
        for (int i = 0; i < apps; i++)
            StartExample.installApp("com.example.app" + i, "App " + i);
        // setup takes the activity through create, start and resume, so onResume loads the model
        // and binds both views.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        drawer = launcher.findViewById(R.id.apps_view);
        // The button argument is unused, so null is enough.
        launcher.showAllApps(null);
        idle();
    }

    static void idle() {
        // One second covers both the 200 ms fade and the 250 ms page snap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View icon(int index) {
        // Children of the first page, in grid order.
        return ((ViewGroup) drawer.getPageAt(0)).getChildAt(index);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are 0, with no meta state; dispatching through the drawer runs
        // its intercept and touch handling as a real gesture would.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A swipe on the drawer from the first icon by (dx, dy), in two moves. */
    private void swipe(float dx, float dy) {
        // The first move only has to pass the touch slop. lastMotionX stays at the down point, so
        // the second move scrolls the pages by the whole dx.
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        touch(MotionEvent.ACTION_MOVE, 40 + dx / 5, 40 + dy / 5);
        touch(MotionEvent.ACTION_MOVE, 40 + dx, 40 + dy);
        touch(MotionEvent.ACTION_UP, 40 + dx, 40 + dy);
        idle();
    }

    @Test
    public void drawerListsInstalledAppsAndTapStartsOne() {
        start(3);
        String titles = StartExample.titles(drawer);
        assertTrue(titles.contains("App 0 ") && titles.contains("App 1 ") && titles.contains("App 2 "));
        // The tap must start the very app whose AppInfo the icon carries.
        icon(0).performClick();
        assertEquals(((AppInfo) icon(0).getTag()).componentName,
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void horizontalSwipePagesAndSteepSwipeDrags() {
        start(16);
        // 16 apps need two pages with the test screen's grid.
        assertEquals(2, drawer.getChildCount());
        // A mostly horizontal swipe moves to page 1 and starts no drag.
        swipe(-150, 5);
        assertEquals(1, drawer.currentPage);
        assertNull(ShadowWindowManagerGlobal.getLastDragClipData());

        // Back on page 0 before the next swipe.
        drawer.snapToPage(0);
        idle();
        // A mostly vertical swipe does not page; it drags the first icon and shows the home
        // screen.
        swipe(5, 40);
        assertEquals(0, drawer.currentPage);
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertEquals(((AppInfo) icon(0).getTag()).componentName, clip.getItemAt(0).getIntent().getComponent());
        assertFalse(launcher.isAllAppsVisible());
    }

    @Test
    public void longPressDragsOnlyWhenAllowedAndPagesStayPut() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        start(16);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // While the fade runs, a long press is not taken; once the fade ends, a long press starts
        // a drag.
        launcher.getWorkspace().switchingState = true;
        assertFalse(icon(0).performLongClick());
        launcher.getWorkspace().switchingState = false;
        assertTrue(icon(0).performLongClick());
        assertEquals(((AppInfo) icon(0).getTag()).componentName,
                ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getIntent().getComponent());
        // A later move far across must not start paging while the drag is under way.
        touch(MotionEvent.ACTION_MOVE, -200, 10);
        assertEquals(0, drawer.touchState);
    }

    @Test
    public void dropPlacesAppKeptAcrossRestart() {
        start(1);
        Workspace workspace = launcher.getWorkspace();
        // Cell 5 is empty, as nothing has been placed yet.
        View cell = workspace.getChildAt(5);
        AppInfo app = LauncherApp.getInstance().getModel().allAppsList.data.get(0);
        // One pixel inside cell 5's corner, so the computed index is 5.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(cell.getLeft() + 1)
                .setY(cell.getTop() + 1).setClipData(ClipData.newIntent(app.title, app.getIntent())).build();
        // The drag start must be accepted for the drop to be sent.
        assertTrue(workspace.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build()));
        assertTrue(workspace.dispatchDragEvent(drop));
        assertEquals(app, workspace.getChildAt(5).getTag());
        // The same drop again hits a taken cell and is refused.
        assertFalse(workspace.dispatchDragEvent(drop));

        // restart finishes this launcher and starts a new one; the new one, built from that
        // intent, reads cell 5 back from the preferences.
        Launcher.restart();
        assertTrue(launcher.isFinishing());
        Intent restart = shadowOf(launcher).getNextStartedActivity();
        Launcher restarted = Robolectric.buildActivity(Launcher.class, restart).setup().get();
        assertEquals(app.componentName, ((AppInfo) restarted.getWorkspace().getChildAt(5).getTag()).componentName);
    }

    /**
     * Collects, depth first, the PreloadIconDrawable of every ImageView under view into found.
     */
    private static List<PreloadIconDrawable> preloadIcons(View view, List<PreloadIconDrawable> found) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof PreloadIconDrawable)
            found.add((PreloadIconDrawable) ((ImageView) view).getDrawable());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            preloadIcons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void installSessionShowsProgressThenAnimatesOrGoes() throws Exception {
        // No apps, so the drawer holds only session icons.
        start(0);
        PackageInstaller installer = launcher.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Each new session reaches the drawer through onCreated and makes one icon.
        int installing = installer.createSession(params);
        int failing = installer.createSession(params);
        idle();
        List<PreloadIconDrawable> icons = preloadIcons(drawer, new ArrayList<PreloadIconDrawable>());
        assertEquals(2, icons.size());
        PreloadIconDrawable icon = icons.get(0);
        // Before any progress, the wrapped icon is drawn with a colour filter.
        assertTrue(icon.iconDrawable.getColorFilter() != null);

        shadowOf(installer).setSessionProgress(installing, 0.4f);
        idle();
        // Progress 0.4 becomes level 40, and the filter is gone.
        assertEquals(40, icon.getLevel());
        assertNull(icon.iconDrawable.getColorFilter());
        // Drawing the whole drawer runs the preload icons' drawing code at this level.
        drawer.draw(new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888)));

        // Robolectric's commit ends the session in success.
        installer.openSession(installing).commit(PendingIntent.getBroadcast(launcher, 0, new Intent("status"),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        // The failing session is opened and then made to fail, so it reports an unsuccessful
        // finish.
        installer.openSession(failing);
        shadowOf(installer).setSessionFails(failing);
        idle();
        // The successful icon's animation has run to its end, and the failed icon is gone, leaving
        // only the first.
        assertEquals(1f, icon.getAnimationProgress(), 0f);
        assertEquals(List.of(icon), preloadIcons(drawer, new ArrayList<PreloadIconDrawable>()));
    }

    /** The pixel at the top of the full ring of a 48 px icon drawn at (20, 20). */
    private static int ringColor(Bitmap iconBitmap) {
        // Builds the drawable outside any view, with the launcher's theme, at a full level of 100.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(R.style.LauncherTheme, true);
        PreloadIconDrawable icon = new PreloadIconDrawable(new ThemedIcon(resources, iconBitmap), theme);
        icon.setBounds(20, 20, 68, 68);
        icon.setLevel(100);
        Bitmap screen = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(screen));
        // Padding 6 px and stroke 4 px put the ring's top from y 14 to 18.
        return screen.getPixel(44, 16);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringColorComesFromTheIconsDominantColor() {
        // A red disc on a transparent square.
        Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Fewer red pixels than transparent ones: the transparent ones must not count.
        new Canvas(red).drawCircle(24, 24, 16, paint);
        // Transparent pixels are left out, so red is dominant.
        assertEquals(Color.RED, ringColor(red));
        Bitmap grey = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // An all-grey icon must not give a grey ring, only this fixed colour.
        assertEquals(0xFF009688, ringColor(grey));
    }
}
