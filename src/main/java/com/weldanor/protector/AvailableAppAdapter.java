/*
 * Binds AppEntry items to grid cells that show the icon above the label. Each getView reuses the
 * recycled view when one is offered and asks the shared AppCache for the icon, which is loaded and
 * scaled on first use. When the cached label is null, the label is loaded from the entry's
 * ResolveInfo instead.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class AvailableAppAdapter extends ArrayAdapter<AppEntry> {
    protected final LayoutInflater inflater;
    private final PackageManager packageManager;
    private final AppCache cache;

    public AvailableAppAdapter(Context context, ArrayList<AppEntry> apps, LayoutInflater inflater, PackageManager packageManager) {
        super(context, 0, apps);
        this.inflater = inflater;
        this.packageManager = packageManager;
        this.cache = AppCache.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = getItem(position);
        View view = convertView;
        // A recycled view is reused as it is; a new one is inflated only when none is offered.
        if (convertView == null) {
            view = inflater.inflate(R.layout.application, parent, false);
        }
        Drawable icon = cache.getIcon(entry);
        String labelText = entry.label;
        // The loaded label is not stored back in the entry, so it is loaded again each time the
        // cell is drawn.
        if (labelText == null && packageManager != null && entry.resolveInfo != null) {
            labelText = entry.resolveInfo.loadLabel(packageManager).toString();
        }

        TextView label = (TextView) view.findViewById(R.id.label);

        // The icon goes in the top compound slot, so it sits above the text at its intrinsic size,
        // which getIcon has already reduced to the icon size.
        label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        label.setText(labelText);
        return view;
    }
}
