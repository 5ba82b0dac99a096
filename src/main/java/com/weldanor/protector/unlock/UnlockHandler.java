/*
 * Runs on PicodeCheckActivity's thread. Message 0 dismisses the wrong-password dialog. Message 1
 * makes a random new PIN and stores it as "new_pin" for CheckPinListener to accept. It then sends
 * the PIN and the stored e-mail as query parameters to a reset web service and shows a success or
 * error toast.
 */
package com.weldanor.protector.unlock;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.weldanor.protector.ProtectionGuard;
import com.weldanor.protector.R;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;

final class UnlockHandler extends Handler {
	private PicodeCheckActivity activity;
	UnlockHandler(PicodeCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
		case 0:
		    try {
		    	// dismissDialog throws if dialog 0 is not known to this activity; the error is
		    	// logged and ignored.
		    	activity.dismissDialog(0);
		    } catch (Exception e) {
		    	ProtectionGuard.logError("wtf", e);
		    }
		    break;
		case 1:
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			// Range 0 to 999999, stored without leading zeros, so 42 becomes "42" and must be
			// typed that way.
			int np = new SecureRandom().nextInt(1000 * 1000);
			settings.edit().putString("new_pin", String.valueOf(np)).commit();
			String mail = settings.getString("email", "help@app-protector.example");
			Uri.Builder ub = new Uri.Builder()
			.scheme("https")
			.authority("password-reset.example")
			.path("password.groovy")
			.appendQueryParameter("email", mail)
			.appendQueryParameter("pass", String.valueOf(np))
			;
			URL url;
			try {
				url = new URL(ub.build().toString());
				// Opening and closing the stream sends the request; the reply body is not read.
				url.openStream().close();
				Toast.makeText(activity, R.string.password_success, Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
				
			}
		}
		super.handleMessage(message);
	}
	
}
