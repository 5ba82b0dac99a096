/*
 * Button handler that only dismisses its dialog; the button index is unused.
 */
package com.weldanor.protector;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
