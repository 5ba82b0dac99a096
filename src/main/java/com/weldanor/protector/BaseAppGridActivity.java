/*
 * Shared base for screens that show apps in a grid. On creation it loads the app cache, lets the
 * subclass bind the grid, and then scrolls to the first cell. A content view containing apps_list
 * must already be set before this runs, or the lookup finds nothing.
 */
package com.weldanor.protector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;

abstract class BaseAppGridActivity extends Activity {

	protected final ArrayList items = new ArrayList();

	protected GridView gridView;

	protected abstract void setupGrid(GridView gridView);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

    	AppCache appCache = AppCache.getInstance(this);

        gridView = (GridView) findViewById(R.id.apps_list);
        
        appCache.loadApps();
    	setupGrid(gridView);
        gridView.setSelection(0);
	}

}
