/*
 * Decides, for each started component reported through the component listener callback, whether to
 * show PicodeCheckActivity. The package's rule string in the protected-apps store picks either
 * whole-package locking, when its length is 0 or 1, or locking of listed classes. The guard acts
 * only while the "locked" flag in the unlock store is true. Whitelisted launcher packages are
 * never locked, and the app's own package is locked only for its main activity class. One lazily
 * created instance is kept, bound to the first context passed in.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.weldanor.protector.core.ComponentListener;
import com.weldanor.protector.unlock.PicodeCheckActivity;

import java.util.Arrays;
import java.util.HashSet;

public final class ProtectionGuard implements ComponentListener {

	/**
	 * Created by the first getInstance call; later calls ignore the context they pass.
	 */
	private static ProtectionGuard instance;
	private SharedPreferences unlockPrefs;
    private Context context;

    private SharedPreferences protectedPrefs;

    // Known launchers are not processed at all
	private HashSet launcherWhitelist;

	/**
	 * Leaves every field null; getInstance is what builds a configured instance.
	 */
	public ProtectionGuard() {
	}

	private ProtectionGuard(Context context) {

		// Default set of launcher packages.
		String[] deflist = {
							"com.android.dxtop.demo.launcher",
							"com.android.dxtop.launcher",
							"com.android2.better.home",
							"com.android2.better.nexus",
							"com.carrotapp.protect",
							"com.carrotapp.protectpro",
							"com.hollowire.opengesturelite.mobile.android",
							"com.hollowire.opengesturepro2.mobile.android",
							"com.irrenhaus.advancedlauncher",
							"com.irrenhaus.advancedlauncher.donut",
							"com.example.protectorfree",
							"com.larvalabs.slidescreen",
							"com.larvalabs.slidescreenpro",
							"com.mappn.ahomemini",
							"com.nd.android.pandatheme.p_extreme_android",
							"com.Rogers.home",
							"com.sweeterhome.preview1",
							"mobi.bbase.ahome",
							"mobi.bbase.ahomelite",
							"mobi.intuitit.android.x.launcher"
		};

		// Kept as a HashSet so each started package is looked up in constant time.
		launcherWhitelist = new HashSet(Arrays.asList(deflist));

		this.context = context;
		unlockPrefs = context.getSharedPreferences("unlock", Context.MODE_PRIVATE);
		protectedPrefs = context.getSharedPreferences("protected_apps", Context.MODE_PRIVATE);
	}

	public static ProtectionGuard getInstance(Context context) {
		if (instance == null) instance = new ProtectionGuard(context);
		return instance;
	}

	public static void logError(String message, Throwable e) {
		Log.e("AppProtector", message, e);
	}

	private void launchUnlockActivity(String processName, String className, int pid) {
		// Ignore launcher packages
		if (!launcherWhitelist.contains(processName)) {
			// Prevent lock from self
			if (!processName.equals("com.example.protector") ||
				(className != null && className.equals(MainActivity.classTag))) { 
				// Reached for any package except the app's own, or for its own package only when
				// the class equals MainActivity.classTag. Another class in the app's own package
				// starts nothing.
				Intent unlockIntent = new Intent(context, PicodeCheckActivity.class);
				unlockIntent.putExtra("pid", pid);
				unlockIntent.putExtra("process", processName);
				// The flags are distinct bits, so adding them equals or-ing them. NEW_TASK allows
				// the start from a non-activity context, and NO_HISTORY keeps the check screen off
				// the back stack.
				unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_TASK
				     + Intent.FLAG_ACTIVITY_NO_USER_ACTION + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				     + Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(unlockIntent);
			}
		}
	}
	
	@Override
	public final void onComponentStarted(String packageName, String className,
			int pid) {

		// No stored value means the package is not protected and nothing happens.
		String rule = protectedPrefs.getString(packageName, null);

		if (rule != null) {
			// With no stored flag this defaults to true, so protection applies until something
			// unlocks it.
			boolean locked = unlockPrefs.getBoolean("locked", true);

			if (locked) {
				// Whole package protection
				if (rule.length() <= 1) launchUnlockActivity(packageName, className, pid);

				// Specific activities protection
				else {
					// Class rules are comma-terminated lists. For example, rule "Compose,Read,"
					// with class "Read" matches on "Read,", while a null class never matches a
					// class rule.
					if (className != null && rule.contains(className+',')) {
						launchUnlockActivity(packageName, className, pid);
					}
				}
			}
		}
	}

    public final boolean hasProtectedApps() {
        // True when the protected store holds any entry at all, whatever its rule value.
        return !protectedPrefs.getAll().isEmpty();
    }

}
