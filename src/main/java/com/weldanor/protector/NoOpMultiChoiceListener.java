/*
 * Multi-choice listener that ignores every toggle, leaving checked state to the dialog's own list.
 */
package com.weldanor.protector;

import android.content.DialogInterface;

final class NoOpMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	@Override public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}
}
