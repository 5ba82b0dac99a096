package com.weldanor.protector;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

final class TwoLineAppAdapter extends SimpleAdapter {
	TwoLineAppAdapter(Context context, List data, String[] from, int[] to) {
		// Uses the platform two-line item layout. The from keys map onto the to view ids.
		super(context, data, android.R.layout.simple_list_item_2, from, to);
	}
}
