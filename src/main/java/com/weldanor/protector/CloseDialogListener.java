/*
 * Closes the dialog from any of its buttons, ignoring which fired.
 */
package com.weldanor.protector;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
