/*
 * Dismisses the dialog whichever button was pressed.
 */
package com.weldanor.protector;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
