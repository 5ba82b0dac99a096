/*
 * Appends the digit of the pressed keypad button to the PIN field of the activity that owns the
 * keypad.
 */
package com.weldanor.protector.unlock;

import android.view.View;
import android.widget.TextView;

import com.weldanor.protector.R;

final class DigitKeyListener implements View.OnClickListener {
	private KeypadAdapter keypad;
	DigitKeyListener(KeypadAdapter keypad) {
		this.keypad = keypad;
	}
	@Override
	public final void onClick(View v) {
		TextView pin = (TextView) keypad.activity.findViewById(R.id.pin_text);
		TextView tv = (TextView) v;
		StringBuilder text = new StringBuilder(pin.getText());
		// Key labels are "\n<digit>\n", so the digit is at index 1
		text.append(tv.getText().charAt(1));
		// The field is rebuilt from its current text on each press, so its length is not limited.
		pin.setText(text);
	}
}
