package com.weldanor.protector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Toast;

/**
 * Turns the dialog's checked positions into a rule string and passes it to
 * AppListActivity.addApp.
 */
final class ListSelectionClickListener implements DialogInterface.OnClickListener {
	private ProtectionChoiceListener owner;
	private String[] activityIds;

	ListSelectionClickListener(ProtectionChoiceListener owner,
			String[] activityIds) {
		this.owner = owner;
		this.activityIds = activityIds;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// An empty string is passed when every position is counted. This matches whole-package
		// protection.
		StringBuilder rule = new StringBuilder();
		SparseBooleanArray checkedPositions = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
		// Unchecked positions stay in the array as false, so only true ones count
		int checked = 0;
		for (int i = 0; i < checkedPositions.size(); i++) if (checkedPositions.valueAt(i)) checked++;
		if (checked == 0) {
			Toast.makeText(owner.listActivity, "Nothing selected", Toast.LENGTH_SHORT).show();
		} else if (checked == activityIds
				.length) {
			// All components
			owner.listActivity.addApp(owner.app, "");
		} else {
			// Walks from the end, so the names come out reversed, each followed by a comma, e.g.
			// "B,A,".
			for (int i = activityIds.length - 1; i >= 0; i--) {
				if (checkedPositions.get(i)) rule.append(activityIds[i]).append(',');
			}
			owner.listActivity.addApp(owner.app, rule.toString());
		}
	}
}
