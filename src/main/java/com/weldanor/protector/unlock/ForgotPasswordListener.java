/*
 * Handles a long press on the PIN footer or OK button. With a stored e-mail shorter than three
 * characters, including none, it shows a hint toast. Otherwise it opens dialog 1, the e-mail check
 * in PicodeCheckActivity.
 */
package com.weldanor.protector.unlock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.weldanor.protector.R;

final class ForgotPasswordListener implements View.OnLongClickListener {
	private PicodeCheckActivity activity;
	ForgotPasswordListener(PicodeCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String email = settings.getString("email", "");
		if (email.length() < 3) {
			Toast.makeText(activity, R.string.forgot_password, Toast.LENGTH_LONG).show();
		} else {
			activity.showDialog(1);
		}

		return true;
	}
}
