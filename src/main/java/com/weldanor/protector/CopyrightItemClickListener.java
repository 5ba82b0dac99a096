/*
 * Opens the link of a tapped credits row. The row's map in the shared item list supplies a "url"
 * string, which is parsed and opened with ACTION_VIEW. Any exception, such as no app being able to
 * view the link, is caught and logged with the row position.
 */
package com.weldanor.protector;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Map;

final class CopyrightItemClickListener implements AdapterView.OnItemClickListener {
	private CopyrightActivity activity;
	private ArrayList items;

	CopyrightItemClickListener(CopyrightActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String) ((Map<String, Object>)items.get(position)).get("url")));
			activity.startActivity(i);
		} catch (Exception e) {
			Log.e("AppProtector", "Cannot open details for "+position);
		}
	}
}
