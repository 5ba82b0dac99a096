/*
 * Reacts to the auto-protect preference being toggled. Turning it on asks the service to protect
 * installed packages. Turning it off deletes each protected-apps entry whose rule is exactly "*"
 * and leaves every other rule in place. Returning true lets the preference store the new value.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.weldanor.protector.core.AppProtectorService;

import java.util.Map;

final class AutoProtectChangeListener implements Preference.OnPreferenceChangeListener {
    private PreferencesActivity activity;

    AutoProtectChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only a Boolean true matches here after autoboxing; any other value takes the off branch.
        if (newValue.equals(true)) {
            AppProtectorService.protectInstalledPackages(activity.getApplicationContext());
        } else {
            SharedPreferences prefs = activity.getSharedPreferences("protected_apps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry entry : prefs.getAll().entrySet()) {
                if (entry.getValue().equals("*")) {
                    editor.remove((String) entry.getKey());
                }
            }
            // All removals are gathered in one editor and written in a single synchronous commit.
            editor.commit();
        }
        return true;
    }
}
