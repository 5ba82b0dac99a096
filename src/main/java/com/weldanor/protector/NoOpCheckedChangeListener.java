/*
 * Checked-change listener that ignores every change, so toggling the button triggers nothing.
 */
package com.weldanor.protector;

import android.widget.CompoundButton;

final class NoOpCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
}
