/*
 * Extends the available-apps adapter with one extra cell at the end that shows an "add
 * application" label and a plus icon. Every earlier position is drawn by the parent adapter.
 * Listeners that treat the last position as this cell rely on getCount reporting one more than the
 * parent.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

final class AddAppAdapter extends AvailableAppAdapter {
	public AddAppAdapter(Context context, ArrayList items, LayoutInflater inflater, PackageManager packageManager) {
		super(context, items, inflater, packageManager);
	}

	@Override
	public final int getCount() {
		// With 5 apps this returns 6, so position 5 is the add cell.
		return super.getCount()+1;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Last item is "Add installed application"
		if (position == (getCount()-1)) {
			TextView tv = (TextView)((convertView == null) ?
				inflater.inflate(R.layout.application, parent, false): convertView);

			tv.setText(R.string.add_application);
			tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_input_add, 0, 0, 0);
			return tv;
		} else return super.getView(position, convertView, parent);
	}
}
