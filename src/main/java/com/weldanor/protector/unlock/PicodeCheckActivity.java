/*
 * PIN lock screen shown over other apps. onCreate sets the "locked" flag, fills the keypad grid,
 * gives the OK button CheckPinListener, and wires long presses to ForgotPasswordListener.
 * onUnlocked runs on a correct PIN: it stores the unlock time, clears the flag and any pending
 * reset PIN, and may post a notification that sends LOCK. Dialog 0 is the timed wrong-password
 * notice; any other id builds the e-mail check dialog handled by ResetConfirmListener.
 */
package com.weldanor.protector.unlock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.weldanor.protector.R;

public class PicodeCheckActivity extends BaseLockActivity {
    
	/**
	 * Listeners post messages 0 and 1 here so that dialogs and toasts are handled on the
	 * activity's thread.
	 */
	Handler handler = new UnlockHandler(this);
	/**
	 * Must exist before the adapter is set, since KeypadAdapter returns this button for position
	 * 9.
	 */
	Button okButton;
	
	public static void onUnlocked(Context ctx) {
		ctx.getSharedPreferences("unlock", Context.MODE_PRIVATE).edit()
			.putLong("last unlock time", System.currentTimeMillis())
			.putBoolean("locked", false)
			.commit();
		// UnlockHandler keeps a sent PIN among the default preferences
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("new_pin").commit();
		
		// Defaults to true, so the notification is shown unless the setting is turned off.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("show_notification", true)) {
			NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = new Notification(R.drawable.ic_stat_unlocked, null, System.currentTimeMillis());
			// The LOCK broadcast is both the tap action and the delete intent, so opening or
			// dismissing the notification sets "locked" again through Receiver.
			note.deleteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent("com.example.protector.LOCK"), 0);
			String title = ctx.getResources().getString(R.string.notification_title);
			String message = ctx.getResources().getString(R.string.notification_text);
			note.setLatestEventInfo(ctx, title, 
					message, note.deleteIntent);
			// Auto-cancel removes the notification when it is tapped; only-alert-once keeps a
			// repost from alerting again.
			note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			nm.notify(R.string.notification_title, note);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_password);
		// A system-alert window type lets the lock screen sit above other apps.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Stay locked while the PIN screen is shown
		getSharedPreferences("unlock", Context.MODE_PRIVATE).edit().putBoolean("locked", true)
			.commit();

		okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new CheckPinListener(this));

		((GridView) findViewById(R.id.pin_grid)).setAdapter(new KeypadAdapter(this));

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The "contacts" text, when set, replaces the footer text.
		String contacts = settings.getString("contacts", null);
		if (contacts != null) {
			((TextView) findViewById(R.id.pin_footer)).setText(contacts);
		}

		{
			// One listener serves both the footer and the OK button, so a long press on either
			// starts the forgot-password flow.
			ForgotPasswordListener fpl = new ForgotPasswordListener(this);
			View v = findViewById(R.id.pin_footer);
			v.setOnLongClickListener(fpl);
			okButton.setOnLongClickListener(fpl);
			okButton.setLongClickable(true);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retval;
		// Not cancelable, so it stays up until UnlockHandler dismisses it on message 0.
		if (id == 0) {
			ProgressDialog pd	= new ProgressDialog(this);
			retval = pd;
			pd.setIndeterminate(true);
			pd.setTitle(R.string.wrong_password);
			pd.setMessage(getResources().getString(R.string.wrong_password_hint));
			pd.setCancelable(false);
		} else {
			View v = getLayoutInflater().inflate(R.layout.reset_pass, null);
			TextView tv = (TextView) v.findViewById(R.id.check_email);
			retval = new AlertDialog.Builder(this)
				.setTitle(R.string.wrong_password_title)
				.setView(v)
				.setPositiveButton(android.R.string.ok, new ResetConfirmListener(this, tv))
				.create();
		}
		return retval;
	}

}
