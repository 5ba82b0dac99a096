/*
 * A lock activity that adds nothing to BaseLockActivity and sets no content view.
 */
package com.weldanor.protector.unlock;

import android.os.Bundle;

public class GestureCheckActivity extends BaseLockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
