/*
 * Starts hjsanguo with an explicit intent and finishes at once, so pressing back in the game does
 * not come back here. It also holds the appIsRunning flag, which hjsanguo writes and
 * getAppIsRunning reads.
 */
package com.android.hjsanguo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Launcher activity: it opens the game activity hjsanguo.
public class hjsgwelcom extends Activity
{
	// Above 0 while the game activity is in front (set by hjsanguo.onResume/onPause).
	static int appIsRunning = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClass(this, hjsanguo.class);
		startActivity(intent);
		finish();
	}

	public static int getAppIsRunning() {
		return appIsRunning;
	}
}
