/*
 * Builds the app drawer's pages from the model's apps, skipping hidden ones, and adds an icon for
 * each package install session the installer reports. The session callback is registered only
 * while the view is attached. It creates those icons in onCreated, feeds progress into their
 * PreloadIconDrawable and drops them from sessionItems when the session ends. bind lays every item
 * out again on GridLayout pages sized by the grid in use. Dragging an app icon hands its launch
 * intent to the platform drag and switches to the home screen.
 */
package net.obvolia.coldlauncher;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.obvolia.lzm.R;

/**
 * The app drawer: pages of rows x columns icons of the apps that are not hidden, then of the apps
 * being installed, each shown as a PreloadIconDrawable that follows its install session.
 */
public class AllAppsView extends PagedViewWithDraggableItems {
    /**
     * The hosting activity: the constructor casts the view's context to it, so a Launcher must
     * inflate this view.
     */
    private final Launcher launcher;
    private final PackageInstaller installer;
    /** Icons of the apps being installed, by session id. */
    private final LinkedHashMap<Integer, View> sessionItems = new LinkedHashMap<Integer, View>();

    /**
     * Progress and finish look sessions up by id, so sessions created before registration never
     * show.
     */
    private final PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(int sessionId) {
            PackageInstaller.SessionInfo info = installer.getSessionInfo(sessionId);
            Bitmap bitmap = info.getAppIcon();
            // A session that gives no icon falls back to the platform's default app icon.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_def_app_icon);
            PreloadIconDrawable icon = new PreloadIconDrawable(new ThemedIcon(getResources(), bitmap),
                    launcher.getTheme());
            // Unlike app items, this one gets no tag and no touch listeners, so it is neither
            // launched nor dragged.
            View item = launcher.createItem(AllAppsView.this, info.getAppLabel(), icon);
            // Insets the icon view by the drawable's ring padding on every side, which leaves the
            // ring room inside the cell.
            int padding = icon.getRingPadding();
            item.findViewById(R.id.app_icon).setPadding(padding, padding, padding, padding);
            // bind lays everything out again and puts session items after the apps, in the
            // creation order the LinkedHashMap keeps.
            sessionItems.put(sessionId, item);
            bind();
        }

        @Override
        public void onBadgingChanged(int sessionId) {
        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
            View item = sessionItems.get(sessionId);
            // Progress runs from 0 to 1 and becomes a level from 0 to 100, so 0.4 gives 40; the
            // cast in preloadIcon holds because only session items are in the map.
            if (item != null)
                preloadIcon(item).setLevel((int) (progress * 100));
        }

        /** The item stays until the next bind: animated on success, gone at once on failure. */
        @Override
        public void onFinished(int sessionId, boolean success) {
            // Removing the entry first means later progress for this id finds nothing, and the
            // next bind leaves the item out.
            View item = sessionItems.remove(sessionId);
            if (item != null && success)
                preloadIcon(item).startAnimation();
            else if (item != null)
                ((ViewGroup) item.getParent()).removeView(item);
        }
    };

    public AllAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        installer = context.getPackageManager().getPackageInstaller();
        setDragSlopeThreshold(1f);
    }

    /**
     * Valid only for session items: app items hold a ThemedIcon, and the cast would fail.
     */
    private static PreloadIconDrawable preloadIcon(View item) {
        return (PreloadIconDrawable) ((ImageView) item.findViewById(R.id.app_icon)).getDrawable();
    }

    void bind() {
        ArrayList<View> items = new ArrayList<View>();
        for (AppInfo app : LauncherApp.getInstance().getModel().allAppsList.data) {
            // Hidden apps are filtered at every bind, so a change to the hide list shows at the
            // next resume.
            if (!AppSettings.isAppHidden(app.componentName)) {
                View item = launcher.createAppItem(this, app);
                item.setOnLongClickListener(this);
                item.setOnTouchListener(this);
                items.add(item);
            }
        }
        for (View item : sessionItems.values()) {
            // A session item is still a child of a page from the previous bind, and a view can
            // have only one parent, so it is detached before it joins a new page.
            if (item.getParent() != null)
                ((ViewGroup) item.getParent()).removeView(item);
            items.add(item);
        }
        GridSize grid = LauncherApp.getInstance().getGridConfig().getCurrentGridSize();
        // Items per page: a 5 by 4 grid gives 20.
        int perPage = grid.numRows * grid.numColumns;
        removeAllViews();
        // page is set at i = 0, because 0 % perPage is 0, before any cell is added.
        GridLayout page = null;
        // The last page is filled up with empty cells, so that its rows keep their height.
        for (int i = 0; i < items.size() || i % perPage != 0; i++) {
            // With 20 per page and 23 items, i runs to 39. Pages start at 0 and 20, and cells 23
            // to 39 are empty Views. With no items the loop never runs, and the drawer has no
            // page.
            if (i % perPage == 0) {
                page = new GridLayout(getContext());
                page.setColumnCount(grid.numColumns);
                addView(page);
            }
            page.addView(i < items.size() ? items.get(i) : new View(getContext()), LauncherUtils.cellParams());
        }
    }

    @Override
    protected boolean startDrag(View v) {
        // The base class may refuse the drag, and then nothing starts.
        if (!super.startDrag(v))
            return false;
        AppInfo app = (AppInfo) v.getTag();
        // The clip carries the launch intent, and Workspace reads the component from it on drop;
        // the AppInfo goes as local state.
        v.startDragAndDrop(ClipData.newIntent(app.title, app.getIntent()), new View.DragShadowBuilder(v), app, 0);
        // Shows the home screen so that the drop target is visible while the drag runs.
        launcher.showWorkspace();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep the installer from calling into a
        // view that is off screen.
        installer.registerSessionCallback(sessionCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        installer.unregisterSessionCallback(sessionCallback);
        super.onDetachedFromWindow();
    }
}
