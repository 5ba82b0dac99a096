/*
 * Lists the launcher apps that are not yet protected and lets the user pick the ones to protect.
 * setupGrid copies the cached app list, removes every package that already has a key in
 * "protected_apps", sorts the rest and attaches the click listeners. protectApp stores a package
 * with an empty rule, which means every activity, and AppListActivity reloads its grid when this
 * screen returns.
 */
package com.weldanor.protector;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class AppSelectActivity extends BaseAppGridActivity {

    void protectApp(AppEntry app) {
        getSharedPreferences("protected_apps", Context.MODE_PRIVATE).edit().putString(app.packageName, "").commit();
    }

    @Override
    protected final void setupGrid(GridView grid) {
        // Precondition: AppCache.loadApps has run; items is a separate list, so removing from it
        // leaves the cache's list intact.
        items.addAll(AppCache.getInstance(this).getApps());
        Set<String> prefs = getSharedPreferences("protected_apps", Context.MODE_PRIVATE).getAll().keySet();
        for (Iterator<AppEntry> iterator = items.iterator(); iterator.hasNext();) {
            AppEntry app = iterator.next();
            if (prefs.contains(app.packageName)) {
                iterator.remove();
            }
        }
        Collections.sort(items);
        grid.setAdapter(new AvailableAppAdapter(this, items, getLayoutInflater(), getPackageManager()));
        grid.setOnItemClickListener(new AppSelectClickListener(this));
        grid.setOnItemLongClickListener(new AppSelectLongClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.apps_available);
        getWindow().setWindowAnimations(0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is set on every pause, whether or not anything was protected.
        setResult(RESULT_OK);
    }

}
