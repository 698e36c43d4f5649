/*
 * Binds each app in the list to a row whose check box reads and writes the app's hidden flag in
 * AppSettings.
 */
package net.obvolia.coldlauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obvolia.lzm.R;

/** Rows of icon, title and a check that hides the app from the drawer. */
public class HideAppsAdapter extends ArrayAdapter<AppInfo> {
    private final int layout;

    public HideAppsAdapter(Context context, int layout, List<AppInfo> apps) {
        super(context, layout, apps);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every field below is set again for each position.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final AppInfo app = getItem(position);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageBitmap(app.iconBitmap);
        ((TextView) view.findViewById(R.id.app_name)).setText(app.title);
        CheckBox check = view.findViewById(R.id.hide_app_check);
        // Clears the previous listener first. Otherwise setChecked would fire it and change the
        // hidden flag of the app this recycled row showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(AppSettings.isAppHidden(app.componentName));
        // Each change is saved at once, and the drawer shows it at its next bind.
        check.setOnCheckedChangeListener((button, checked) -> AppSettings.setAppHidden(app.componentName, checked));
        return view;
    }
}
