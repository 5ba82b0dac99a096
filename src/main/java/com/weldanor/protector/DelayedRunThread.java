/*
 * Waits half a second on its own thread, then asks the app cache to load apps. An interrupt during
 * the wait skips the load.
 */
package com.weldanor.protector;

final class DelayedRunThread extends Thread {
	private AppCache loader;
	DelayedRunThread(String threadName, AppCache loader) {
		super(threadName);
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(500);
			loader.loadApps();
		}
		catch (InterruptedException ignored) {
		}
	}
}
