/*
 * Checks the typed PIN when OK is pressed on PicodeCheckActivity. A match with the stored PIN
 * records the unlock and finishes the activity. A miss clears the field and shows the
 * wrong-password dialog for one second. A fixed reset code also posts an ongoing notification and
 * schedules the RESET broadcast. After either branch, a pending "new_pin" from a password reset
 * also unlocks when typed and becomes the stored PIN.
 */
package com.weldanor.protector.unlock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.weldanor.protector.R;

final class CheckPinListener implements View.OnClickListener {
	private PicodeCheckActivity activity;
	CheckPinListener(PicodeCheckActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		TextView pin = (TextView) activity.findViewById(R.id.pin_text);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String currentPin = settings.getString("pin", "0000");
		String inputPin = pin.getText().toString();
		// vibrateOnExit doubles as the success flag: BaseLockActivity vibrates on destroy when it
		// is true, and otherwise sends the user home.
		activity.vibrateOnExit = inputPin.equals(currentPin);
		if (activity.vibrateOnExit) {
			PicodeCheckActivity.onUnlocked(activity.getApplicationContext());
			activity.finish();
		} else {
			if (inputPin.equals("0013798299")) {
				// Reset code: show a notification and reset the PIN one day later
				Context ctx = activity.getApplicationContext();
				NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                String title = ctx.getResources().getString(R.string.notification_reset_title);
                String message = ctx.getResources().getString(R.string.notification_reset_text);
				Notification note = new Notification(R.drawable.ic_stat_unlocked, title, System.currentTimeMillis());
				note.setLatestEventInfo(ctx, title, 
						message, 
						PendingIntent.getBroadcast(ctx, 0, new Intent("com.example.protector.LOCK"), 0));
				// Ongoing and not clearable; Receiver cancels it by this id when the RESET
				// broadcast arrives.
				note.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				nm.notify(R.string.notification_reset_title, note);
				
				AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
				// Fires one day later by wall clock; with FLAG_UPDATE_CURRENT, entering the code
				// again reuses the same pending broadcast and replaces the earlier alarm.
				am.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 0, new Intent("com.example.protector.RESET"), PendingIntent.FLAG_UPDATE_CURRENT));
			}
			pin.setText("");
			activity.showDialog(0);
			// Message 0 makes UnlockHandler dismiss dialog 0 after 1000 ms.
			activity.handler.sendEmptyMessageDelayed(0, 1000);
		}
		
		// Also runs after a wrong stored PIN, so a matching reset PIN still unlocks; after a
		// normal unlock, onUnlocked has already removed "new_pin".
		if (settings.contains("new_pin")) {
			String npin = settings.getString("new_pin", "0000");
			if (npin.equals(inputPin)) {
				settings.edit().putString("pin", npin).commit();
				activity.vibrateOnExit = true;
				PicodeCheckActivity.onUnlocked(activity.getApplicationContext());
				activity.finish();
			}
		}
		
	}
}
