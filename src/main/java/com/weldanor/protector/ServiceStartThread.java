/*
 * Starts the protection service from a background thread after a two-second pause. An interrupt
 * only cuts the wait short; the service is still started.
 */
package com.weldanor.protector;

import android.content.Intent;

import com.weldanor.protector.core.AppProtectorService;

final class ServiceStartThread extends Thread {
	private MainActivity activity;
	
	ServiceStartThread(MainActivity activity, String name) {
		super(name);
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ignored) {
		}
		activity.startService(new Intent(activity, AppProtectorService.class));
	}
}
