/*
 * Decline handler for the protection prompt. It stores protection_asked as true with an immediate
 * commit and closes the dialog without enabling protection.
 */
package com.weldanor.protector;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ProtectionAskedDismissListener implements DialogInterface.OnClickListener {
	private SharedPreferences preferences;
	
	ProtectionAskedDismissListener(
			SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		preferences.edit().putBoolean("protection_asked", true).commit();
		dialog.dismiss();
	}
}
