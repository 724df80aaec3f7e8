/*
 * Runs the EeFn login from an Android activity. onCreate stores this activity in static fields and
 * starts the login. The static helpers use those fields, so code with no reference to the activity
 * can show or hide the progress dialog, ask whether to quit, restart the login or start the push
 * service. These helpers need onCreate to have run first. After onDestroy clears the activity
 * field, they have no activity to show dialogs on. onResume and onPause keep
 * hjsgwelcom.appIsRunning at 1 while the game is in front and at 0 otherwise.
 */
package com.android.hjsanguo;

import air.android.nuzhanxy88494.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garvivik.push.PushActivity;
import com.garvivik.sdk.eefn.EeFn;

// The game activity: it begins the SDK login and shows the login check's loading view and dialogs.
public class hjsanguo extends Activity
{
	// Handed to the SDK when EeFn is first loaded, so it is set before EeFn is touched.
	public static Context context = null;
	private static hjsanguo activity = null;
	/**
	 * Holds at most one progress dialog; null when none is showing.
	 */
	private static ProgressDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		// The login starts on every onCreate, so a recreated activity shows the login again.
		EeFn.EeFnLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push tests expect no warm reminder while this is 1.
		hjsgwelcom.appIsRunning = 1;
	}

	@Override
	protected void onPause() {
		hjsgwelcom.appIsRunning = 0;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only the instance that is still stored clears the field, so an older instance's
		// onDestroy cannot wipe out a newer one.
		if(activity == this)
			activity = null;
		super.onDestroy();
	}

	public static Activity getGarvivikActivity() {
		return activity;
	}

	public static void showLoading() {
		// Dismisses any dialog still showing first, so dialogs never stack and none is left with
		// no reference.
		hideLoading();
		loading = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
	}

	public static void hideLoading() {
		// Calling this with nothing showing does nothing.
		if(loading != null)
			loading.dismiss();
		loading = null;
	}

	// After a refused SDK login: quitting finishes the activity, staying shows the login again.
	public static void exitConfirm() {
		// Not cancelable, so the back key cannot dismiss it and only the two buttons lead out.
		new AlertDialog.Builder(activity)
			.setMessage(R.string.exit_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.exit_quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setNegativeButton(R.string.exit_stay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					garvivikShowLoginAgain();
				}
			})
			.show();
	}

	// Tells the game the player is logged in: starts the push service, which records the login time.
	public static void sendLoginMsg() {
		// Uses the static context, so onCreate must have run first.
		PushActivity.startPushService(context);
	}

	public static void garvivikShowLoginAgain() {
		EeFn.EeFnLogin();
	}
}
