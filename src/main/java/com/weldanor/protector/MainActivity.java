/*
 * Sets up the welcome, apps and preferences tabs and does the first-run work. On the first launch
 * it copies the whole-package default rules into "protected_apps". The launch count in the default
 * preferences picks the starting tab and is raised only while it is 3 or less, so the apps tab
 * opens from the fifth launch on. If the protector service is not running, a ServiceStartThread is
 * started at minimum priority.
 */
package com.weldanor.protector;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.weldanor.protector.core.AppProtectorService;

import java.util.Map;

public class MainActivity extends TabActivity {
    /**
     * Static and reassigned in each onCreate, so it holds the host of the latest instance.
     */
    static TabHost tabHost;
    /**
     * The simple class name, "MainActivity"; AppListActivity stores it with a trailing comma as
     * the rule for this app's own package.
     */
    public static final String classTag = MainActivity.class.getSimpleName();

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);

        Resources resources = getResources();
        tabHost = getTabHost();

        addTab(resources, tabHost, "welcome", R.string.tab_welcome, WelcomeActivity.class, android.R.drawable.ic_menu_help);
        addTab(resources, tabHost, "apps", R.string.tab_apps, AppListActivity.class, android.R.drawable.ic_menu_edit);
        addTab(resources, tabHost, "preferences", R.string.tab_settings, PreferencesActivity.class, android.R.drawable.ic_menu_preferences);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int launchCount = sharedPreferences.getInt("launch_count", 0);
        // Default rules are written only while the count is still 0, before the first launch has
        // been counted; existing keys with the same names are overwritten.
        if (launchCount == 0) {
            SharedPreferences.Editor rulePrefs = getSharedPreferences("protected_apps", Context.MODE_PRIVATE).edit();
            Map<String, String> defaultRules = ProtectionRules.getInstance().getWholePackages();
            for (Map.Entry<String, String> rule : defaultRules.entrySet()) {
                rulePrefs.putString(rule.getKey(), rule.getValue());
            }
            rulePrefs.commit();
        }

        if (launchCount > 3) {
            tabHost.setCurrentTab(1);
        } else {
            tabHost.setCurrentTab(0);
            sharedPreferences.edit().putInt("launch_count", launchCount + 1).commit();
        }

        if (!AppProtectorService.isRunning) {
            Thread t = new ServiceStartThread(this, "service start");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

    }

    /**
     * Each tab hosts a full activity, started through an Intent for intentClass.
     */
    private void addTab(Resources resources, TabHost tabHost, String tag, int labelId, Class<?> intentClass, int drawableId) {
        tabHost.addTab(tabHost.newTabSpec(tag)
                .setIndicator(resources.getString(labelId), resources.getDrawable(drawableId))
                .setContent(new Intent(this, intentClass)));
    }

}
