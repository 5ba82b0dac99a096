/*
 * Routes taps in the protected-apps list. The last position opens app selection through the
 * activity, and any other position opens the protection dialog for that row's entry.
 */
package com.weldanor.protector;

import android.view.View;
import android.widget.AdapterView;

final class AppListClickListener implements AdapterView.OnItemClickListener {
	private AppListActivity activity;


	AppListClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == (parent.getCount()-1)) {
			// Fake "add new app" entry
			activity.startAppSelection();
		} else {
			AppEntry app = (AppEntry)parent.getItemAtPosition(position);
			activity.showProtectionDialog(app);
		}
	}
}
