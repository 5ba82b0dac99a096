package com.weldanor.protector.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import com.weldanor.protector.ProtectionGuard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** 
* Background service that runs while some apps are protected and stops
* when no apps are protected. 
* <p>
*  In order to work, it enables logger, which Android keeps in memory. 
* These texts are then read by {@link LogWatcher}
*/
public class AppProtectorService extends Service {
	
	static final String logTag = ActivityManager.class.getSimpleName();
	
	private Process logcatProcess = null;
	BufferedReader logReader = null; // connection to logger
	Receiver screenReceiver = new Receiver();
	public static boolean isRunning;
	
	public AppProtectorService() {
		Thread.currentThread().setUncaughtExceptionHandler(new CrashReporter());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Starts logcat binary and then a {@link LogWatcher} thread.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		ProtectionGuard protection = ProtectionGuard.getInstance(getApplicationContext());
		if (!protection.hasProtectedApps()) {
			stopSelf();
		} else {
			// When the service starts, all apps are locked again
			getSharedPreferences("unlock", Context.MODE_PRIVATE).edit().putBoolean("locked", true).commit();
			try {
				// Turn on application logging
				logcatProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "raw", " ApplicationContext:W", logTag + ":I *:S" });
				logReader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()), 512);
			} catch (IOException e) {
				Toast.makeText(this, "Cannot start Protection", Toast.LENGTH_LONG).show();
				ProtectionGuard.logError("Error during startup - stopping", e);
				stopSelf();
				return;
			}
			Thread t = new LogWatcher(this, "AppProtector", protection);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.start();
		}
	}

	/**
	 * Cleans up the logger connection
	 */
	@Override
	public void onDestroy() {
		isRunning = false;
		// LogWatcher registers it only once it runs
		try {
			unregisterReceiver(screenReceiver);
		} catch (IllegalArgumentException e) { }
		// logcat goes first: closing the reader waits for the read in LogWatcher to end
		if (logcatProcess != null) {
			logcatProcess.destroy();
		}
		if (logReader != null) {
			try {
				logReader.close();
			} catch (IOException e) { }
		}
		super.onDestroy();
	}
	
	public static void protectInstalledPackages(Context ctx) {
		SharedPreferences.Editor ed = ctx.getSharedPreferences("protected_apps", Context.MODE_PRIVATE).edit();
		for (PackageInfo pi : ctx.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			if (!pi.packageName.equals("android")) {
				AutoProtect.protectIfDangerous(pi, ed);
			}
		}
		ed.commit();
	}

}
