/*
 * Shows the preferences screen and makes sure a PIN exists. A missing or empty pin preference is
 * set to "0000" each time the screen opens, and changes to auto_protect go to
 * AutoProtectChangeListener. Until protection_asked is true, a dialog that cannot be cancelled
 * appears on every open, and both of its buttons get the activity's private preferences that hold
 * that flag.
 */
package com.weldanor.protector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String pin = prefs.getString("pin", null);
        // An empty PIN counts as unset, so both null and "" are replaced by the default.
        if (pin == null || pin.length() == 0) {
            prefs.edit().putString("pin", "0000").commit();
        }
        findPreference("auto_protect").setOnPreferenceChangeListener(new AutoProtectChangeListener(this));
        SharedPreferences appPrefs = getPreferences(Context.MODE_PRIVATE);
        // getPreferences is private to this activity, so this flag is kept apart from the default
        // preferences that hold the PIN.
        if (appPrefs.getBoolean("protection_asked", false) == false) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.protect_managers_title)
                    .setMessage(R.string.protect_managers_body)
                    .setPositiveButton(android.R.string.ok, new EnableProtectionClickListener(this, appPrefs))
                    .setNegativeButton(android.R.string.cancel, new ProtectionAskedDismissListener(appPrefs))
                    .setCancelable(false)
                    .show();
        }
    }
}
