/*
 * OK handler of the forgot-password dialog. If the typed e-mail equals the stored one, it sends
 * message 1 so UnlockHandler creates and sends a new PIN. Otherwise it shows the wrong-password
 * notice for one second.
 */
package com.weldanor.protector.unlock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
	private PicodeCheckActivity activity;
	private TextView emailView;
	ResetConfirmListener(PicodeCheckActivity activity, TextView emailView) {
		this.activity = activity;
		this.emailView = emailView;

	}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		String email = settings.getString("email", "");
		if (email.equals(String.valueOf(emailView.getText()))) {
			activity.handler.sendEmptyMessage(1);

		} else {
		    activity.showDialog(0);
		    activity.handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
