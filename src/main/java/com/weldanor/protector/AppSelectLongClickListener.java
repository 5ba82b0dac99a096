/*
 * A long press protects the tapped app but keeps the selection grid open. The entry is removed
 * from the activity's item list and the grid is redrawn, so several apps can be picked in turn.
 */
package com.weldanor.protector;

import android.view.View;
import android.widget.AdapterView;

final class AppSelectLongClickListener implements AdapterView.OnItemLongClickListener {
	private AppSelectActivity activity;

	AppSelectLongClickListener(AppSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.protectApp((AppEntry)parent.getItemAtPosition(position));
		activity.items.remove(position);
		activity.gridView.invalidateViews();
		return true;
	}

}
