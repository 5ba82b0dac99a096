/*
 * Handles three kinds of broadcast. After boot, it starts AppProtectorService only if
 * ProtectionGuard reports protected apps. A lock request or screen-off sets the shared "locked"
 * flag and removes the unlocked notification. A reset request sets the PIN back to "0000" and
 * removes the reset notification.
 */
package com.weldanor.protector.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weldanor.protector.ProtectionGuard;
import com.weldanor.protector.R;

/**
 * Receives boot, screen-off, lock and PIN reset broadcasts.
 */
public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

			if (ProtectionGuard.getInstance(context.getApplicationContext()).hasProtectedApps()) {
				context.startService(new Intent(context, AppProtectorService.class));
			}
			
		} else if (action.equals("com.example.protector.LOCK") || action.equals(Intent.ACTION_SCREEN_OFF)) {
			context.getSharedPreferences("unlock", Context.MODE_PRIVATE).edit().putBoolean("locked", true).commit();
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.notification_title);
		} else if (action.equals("com.example.protector.RESET")) {
			// "0000" is the same default that CheckPinListener uses when no PIN is stored.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pin", "0000").commit();
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.notification_reset_title);
		}
	}
}
