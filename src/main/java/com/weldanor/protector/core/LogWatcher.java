/*
 * Reads the logcat stream opened by AppProtectorService line by line on its own thread and hands
 * each line to an ActivityLogParser, with ProtectionGuard as the listener. Before reading, it may
 * auto-protect all installed packages, and it registers the service's screen-off receiver. It
 * writes a start marker to the log and skips every line until that marker comes back, so only
 * later events are acted on. When the stream ends or fails, it stops the service.
 */
package com.weldanor.protector.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldanor.protector.ProtectionGuard;
import com.weldanor.protector.R;

import java.io.IOException;

final class LogWatcher extends Thread {
	private AppProtectorService service;
	private ProtectionGuard protection;
	
	LogWatcher(AppProtectorService service, String name, ProtectionGuard protection) {
		super(name);
		this.service = service;
		this.protection = protection;
	}
	
	@Override
	public final void run() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
		boolean autoprotect = settings.getBoolean("auto_protect", false);
		if (autoprotect) {
			AppProtectorService.protectInstalledPackages(service.getApplicationContext());
		}
		
		service.registerReceiver(service.screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// Tell logger that service is ready now
		
		String msg = "Started (" + Math.ceil(100 * Math.random()) + ")";
		// Logged under the tag that the logcat filter lets through at info level, so the marker
		// reappears on logReader.
		Log.i(AppProtectorService.logTag, msg);
		boolean started = false;
		ActivityLogParser parser = new ActivityLogParser(protection);
		// Main loop - parses system log and calls ProtectionGuard callbacks.
		try {
			while (true) {
				String line;
				if (null == (line = service.logReader.readLine())) break;
				
				if (!started){ 
					// Only checked before the marker is seen; a match posts a reinstall
					// notification under the fixed id 333, so repeated matches replace it.
					if ( line.startsWith("Attempt to read preferences file /data/data/com.example.") || 
							 line.startsWith("Couldn't rename file /data/data/com.example.")) {
						NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification note = new Notification(R.drawable.ic_stat_unlocked, null, System.currentTimeMillis());
						
						
						Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
						Uri url = new Uri.Builder()
							.scheme("http")
							.authority("www.app-protector.example")
							.path("reinstall")
							.build();
						notificationIntent.setData(url);
						PendingIntent pi = PendingIntent.getActivity(service, 0 /* no requestCode */, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						note.setLatestEventInfo(service, "Please reinstall application",
								"Unfortunately, Protector has to be reinstalled. Click here for more information.", pi);

						nm.notify(333, note);
					}
					// Lines before our own start marker belong to an earlier run
					if (!line.equals(msg)) {
						continue;
					}
					started = true;
				}

				// Read for every line, so turning protection off takes effect without restarting
				// the thread; the default is on.
				boolean isEnabled = settings.getBoolean("enabled", true);
				if (!isEnabled) continue;
				
				// A failure on one line is logged and the loop goes on with the next line.
				try {
					parser.parseLine(line);
				} catch (Exception e) {
					ProtectionGuard.logError("Internal exception", e);
				}
				
			}
		} catch (IOException e) {
			ProtectionGuard.logError("Internal exception", e);
		}

		// Reached when readLine returns null, such as after onDestroy destroys logcat, or after an
		// IOException.
		service.stopSelf();
	}

}
