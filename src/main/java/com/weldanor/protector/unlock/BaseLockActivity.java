package com.weldanor.protector.unlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

/**
 * Base Class for all locking activities in Protector
 * <p>
 * All key events are swallowed and the activity finishes when paused.
 * <li>
 * Destroyed while still locked => go to the home screen and, if the same
 * process shows up twice in a row, kill it
 * <li>
 * Destroyed after unlocking => vibrate
 */
public abstract class BaseLockActivity extends Activity {

	private static String lastProcess;

	protected boolean vibrateOnExit;
	private boolean finishing;
	@Override
	public void finish() {
		if (!finishing) {
			finishing = true;
			super.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!vibrateOnExit) {
			Intent intent = getIntent();
			final Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);

			String process = intent.getStringExtra("process");
			int pid = intent.getIntExtra("pid", 0);
			if (lastProcess != null && lastProcess.equals(process)) {
				if (!process.equals("com.example.protector")) {
					if (pid != 0) {
						android.os.Process.killProcess(pid);
					} else {
						((ActivityManager)getSystemService(ACTIVITY_SERVICE)).restartPackage(process);
					}
				}
			}
			lastProcess = process;
		} else {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(40);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Swallow all key events: 
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		vibrateOnExit = false;
	}

}
