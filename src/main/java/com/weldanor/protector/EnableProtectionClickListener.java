/*
 * Accept handler for the protection prompt. It records the protection_asked flag, turns on
 * auto_protect in the default preferences, and asks the service to protect installed packages.
 * Both writes are committed synchronously before protection starts.
 */
package com.weldanor.protector;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldanor.protector.core.AppProtectorService;

final class EnableProtectionClickListener implements DialogInterface.OnClickListener {
	private PreferencesActivity activity;
	private SharedPreferences preferences;
	
	EnableProtectionClickListener(PreferencesActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		preferences.edit().putBoolean("protection_asked", true).commit();
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
			.edit().putBoolean("auto_protect", true).commit();
		AppProtectorService.protectInstalledPackages(activity.getApplicationContext());
	}
}
