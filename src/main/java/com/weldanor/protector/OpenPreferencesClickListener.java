/*
 * Dialog button handler that switches MainActivity's static tab host to the tab tagged
 * "preferences".
 */
package com.weldanor.protector;

import android.content.DialogInterface;

final class OpenPreferencesClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity.tabHost.setCurrentTabByTag("preferences");
	}
}
