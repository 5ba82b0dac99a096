package com.weldanor.protector.unlock;

import android.view.View;

/**
 * Cancel key: gives up unlocking. Finishing while still locked makes BaseLockActivity.onDestroy
 * send the user home.
 */
final class CancelKeyListener implements View.OnClickListener {
	private KeypadAdapter keypad;
	CancelKeyListener(KeypadAdapter keypad) {
		this.keypad = keypad;
	}
	@Override
	public final void onClick(View v) {
		keypad.activity.finish();
	}
}
