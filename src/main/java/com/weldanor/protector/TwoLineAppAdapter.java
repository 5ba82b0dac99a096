package com.weldanor.protector;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

final class TwoLineAppAdapter extends SimpleAdapter {
	TwoLineAppAdapter(Context context, List list, String[] strings, int[] is) {
		// Uses the platform two-line item layout. The strings keys map onto the is view ids.
		super(context, list, android.R.layout.simple_list_item_2, strings, is);
	}
}
