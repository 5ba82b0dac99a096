/*
 * Supplies the twelve buttons of PicodeCheckActivity's PIN grid. Positions 0-8 are the digits 1-9,
 * then come the activity's OK button, 0 and cancel.
 */
package com.weldanor.protector.unlock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

final class KeypadAdapter extends BaseAdapter {
	final PicodeCheckActivity activity;
	KeypadAdapter(PicodeCheckActivity activity) {
		this.activity = activity;
	}
	@Override
	public final int getCount() {
		return 12;
	}
	@Override
	public final Object getItem(int position) {
		return position;
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new Button is built on each call, and convertView is not used.
		Button b = new Button(activity);
		if (position == 9) {
			// Hands out the activity's own okButton, so the click and long-click listeners set in
			// onCreate apply to it.
			b = activity.okButton;
		} else if (position == 11) {
			b.setText(android.R.string.cancel);
			b.setOnClickListener(new CancelKeyListener(this));
		} else {
			// Position 10 is the "0" key, positions 0-8 are the digits 1-9
			String text = "\n" + (position == 10 ? "0" :  String.valueOf(position + 1)) + "\n"; 
			b.setText(text);
			b.setOnClickListener(new DigitKeyListener(this));

		}
		return b;
	}

}
