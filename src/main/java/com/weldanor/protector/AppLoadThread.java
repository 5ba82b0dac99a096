/*
 * After a one-second pause, fills in real labels and icons for the cached apps in the background,
 * then sorts the cache's list. Each entry's resolve info is cleared once it has been used, so a
 * later run skips that entry.
 */
package com.weldanor.protector;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;

final class AppLoadThread extends Thread {
	private AppCache loader;
	

	AppLoadThread(AppCache loader, String threadName) {
		super(threadName);
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		try {
			sleep(1000);
		} catch (InterruptedException ignored) {
			// An interrupt during the pause ends the thread without loading anything.
			return;
		}
		PackageManager pm = loader.packageManager;
		for (AppEntry app : loader.apps) {
			ResolveInfo ri = app.resolveInfo;
			if (ri != null) {
				app.resolveInfo = null;
				app.label = ri.loadLabel(pm).toString();
				// Only icons still set to the shared default are replaced, so an icon assigned
				// elsewhere is kept.
				if (app.icon == loader.defaultIcon) app.icon = ri.loadIcon(pm);
			}
		}
		Collections.sort(loader.apps);
	}
}
