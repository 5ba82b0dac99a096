/*
 * Marks an app as protected when it requests any of a fixed set of package-control permissions,
 * storing "*" under its package name in the "protected_apps" preferences. onReceive runs the check
 * for an added or replaced package, and only when the "auto_protect" setting is on. The static
 * helper only stages the change, so the caller must commit the editor.
 */
package com.weldanor.protector.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.weldanor.protector.ProtectionGuard;

public class AutoProtect extends BroadcastReceiver {
    /**
     * Returns true only after putting an entry; a package with no requested permissions, or none
     * from the list, leaves the editor untouched.
     */
    static boolean protectIfDangerous(PackageInfo pi, SharedPreferences.Editor ed) {
        if (pi.requestedPermissions != null) {
            boolean needProtect = false;
            for (String p : pi.requestedPermissions) {
                if (Manifest.permission.RESTART_PACKAGES.equals(p) || 
                        Manifest.permission.INSTALL_PACKAGES.equals(p) ||
                        "android.permission.CLEAR_APP_USER_DATA".equals(p) ||
                        Manifest.permission.DELETE_PACKAGES.equals(p) ||
                        "android.permission.FORCE_BACK".equals(p)) {
                    needProtect = true;
                    break;
                }
            }
            if (needProtect) {
                ed.putString(pi.packageName, "*");
                return true;
            }
        }
        return false;
        
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!action.equals(Intent.ACTION_PACKAGE_ADDED) && !action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			return;
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean autoprotect = settings.getBoolean("auto_protect", false);
		if (!autoprotect) {
			return;
		}

		try {
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the
            // package name.
            String pn = intent.getData().getSchemeSpecificPart();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pn, PackageManager.GET_PERMISSIONS);
            SharedPreferences.Editor ed = context.getSharedPreferences("protected_apps", Context.MODE_PRIVATE).edit();
            if (protectIfDangerous(pi, ed)) {
                ed.commit();
            }

		} catch (Exception e) {
			ProtectionGuard.logError("Cannot update package info", e);
		}

	}
}
