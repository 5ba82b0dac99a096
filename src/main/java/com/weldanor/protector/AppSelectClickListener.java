/*
 * A tap in the selection grid protects the tapped app through the activity and then closes the
 * activity, so one tap picks exactly one app.
 */
package com.weldanor.protector;

import android.view.View;
import android.widget.AdapterView;

final class AppSelectClickListener implements AdapterView.OnItemClickListener {
	private AppSelectActivity activity;

	AppSelectClickListener(AppSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.protectApp((AppEntry)parent.getItemAtPosition(position));
		activity.finish();
	}

}
