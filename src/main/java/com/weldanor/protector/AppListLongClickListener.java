/*
 * Handles long presses in the protected-apps list. The last position starts app selection. Any
 * other position removes that entry through the activity, passing its position, and vibrates for
 * 20 ms as feedback.
 */
package com.weldanor.protector;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;

final class AppListLongClickListener implements AdapterView.OnItemLongClickListener {
	private AppListActivity activity;


	AppListLongClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == (parent.getCount()-1)) {
			// Fake "add new app" entry
			activity.startAppSelection();
		} else {
			AppEntry app = (AppEntry)parent.getItemAtPosition(position);
			activity.removeApp(app, position);
			((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
