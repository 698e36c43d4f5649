/*
 * Holds the home screen and the drawer in one layout, reloads the app list and rebuilds both views
 * each time it resumes. Switching between them fades the drawer in or out while
 * Workspace.switchingState is set, and back only closes the drawer. createItem and createAppItem
 * make the item views for both. A static reference to the live instance lets restart recreate it.
 */
package net.obvolia.coldlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.obvolia.lzm.R;

/** The home app: the home screen, the app drawer over it and buttons into the drawer and the settings. */
public class Launcher extends Activity {
    /** The live launcher, for restart. */
    private static Launcher instance;
    private Workspace workspace;
    private AllAppsView appsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Locks to portrait unless rotation is allowed in the preferences; the setting is read
        // only here, so a change needs a restart.
        setRequestedOrientation(LauncherUtils.isRotationAllowed(this)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.launcher);
        workspace = findViewById(R.id.workspace);
        appsView = findViewById(R.id.apps_view);
    }

    /** Rebuilds the home screen and the drawer, so that installed and hidden apps take effect. */
    @Override
    protected void onResume() {
        super.onResume();
        // The model must be reloaded before the binds, because both read its list.
        LauncherApp.getInstance().getModel().loadAllApps(this);
        workspace.bind();
        appsView.bind();
    }

    @Override
    protected void onDestroy() {
        // A restarted launcher may be created before this one is destroyed, and the check keeps
        // the new one's reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /** Finishes the live launcher and starts it anew, so that it rereads the settings. */
    public static void restart() {
        Launcher launcher = instance;
        if (launcher != null) {
            // startActivity is called on the finishing activity; the new instance runs onCreate
            // and reads the settings afresh.
            launcher.finish();
            launcher.startActivity(new Intent(launcher, Launcher.class));
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never leaves the home screen.
        if (isAllAppsVisible())
            showWorkspace();
    }

    public boolean isDraggingEnabled() {
        // True while some home screen cell holds no app.
        return workspace.hasFreeCell();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public boolean isAllAppsVisible() {
        return appsView.getVisibility() == View.VISIBLE;
    }

    public void showAllApps(View button) {
        switchState(true);
    }

    void showWorkspace() {
        switchState(false);
    }

    public void openSettings(View button) {
        startActivity(new Intent(this, SettingsFeaturedActivity.class));
    }

    private void switchState(final boolean toAllApps) {
        workspace.switchingState = true;
        // Made visible first so that the fade-in can be seen; hiding waits until the fade-out
        // ends.
        appsView.setVisibility(View.VISIBLE);
        // The end action clears switchingState after 200 ms, so the workspace reports that it is
        // switching for as long as the fade runs.
        appsView.animate().alpha(toAllApps ? 1f : 0f).setDuration(200).withEndAction(() -> {
            workspace.switchingState = false;
            if (!toAllApps)
                appsView.setVisibility(View.GONE);
        });
    }

    View createItem(ViewGroup parent, CharSequence title, Drawable icon) {
        // Inflated with the parent for its layout params but not attached; the caller adds it.
        View item = getLayoutInflater().inflate(R.layout.app_item, parent, false);
        ((TextView) item.findViewById(R.id.app_name)).setText(title);
        ((ImageView) item.findViewById(R.id.app_icon)).setImageDrawable(icon);
        return item;
    }

    /** An app's icon and title; a tap starts the app. */
    View createAppItem(ViewGroup parent, final AppInfo app) {
        View item = createItem(parent, app.title, new ThemedIcon(getResources(), app.iconBitmap));
        // The AppInfo tag marks a cell as taken for Workspace.hasFreeCell and supplies the drag
        // data.
        item.setTag(app);
        item.setOnClickListener(v -> startActivity(app.getIntent()));
        return item;
    }
}
