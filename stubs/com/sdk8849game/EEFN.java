// Stand-in for the game SDK (a third-party sign-in and billing service, not rebuilt here): a plain
// login dialog, billing that always answers unpaid, and a session that logout ends.
package com.sdk8849game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.eefngame.multisdk.api.EEFN_Listener;

import java.util.UUID;

public class EEFN
{
	private static final String TAG = "EEFN stand-in";
	private final Context context;
	private final String appId;
	private final String appKey;
	private String userName = null;

	public EEFN(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	// Logging in calls onSuccess with userid, username, token (new each time) and sign;
	// cancelling calls onFailture.
	public void gameLogin(final EEFN_Listener listener) {
		final EditText name = new EditText(context);
		name.setText("player");
		new AlertDialog.Builder(context)
			.setTitle("Log in (SDK stand-in)")
			.setView(name)
			.setCancelable(false)
			.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					userName = name.getText().toString();
					String token = UUID.randomUUID().toString();
					Bundle bundle = new Bundle();
					bundle.putString("userid", UUID.nameUUIDFromBytes((appId + ":" + userName).getBytes()).toString());
					bundle.putString("username", userName);
					bundle.putString("token", token);
					bundle.putString("sign", Integer.toHexString((token + appKey).hashCode()));
					Log.i(TAG, "login " + userName);
					listener.onSuccess(bundle);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onFailture(1, "login cancelled");
				}
			})
			.show();
	}

	public void gamePay(int amount, String tradeNo, String serverId, EEFN_Listener listener) {
		Log.i(TAG, "pay " + tradeNo);
		listener.onFailture(2, "Order " + tradeNo + " (server " + serverId + ") not paid: this stand-in has no billing");
	}

	public void gameLogout() {
		Log.i(TAG, "logout " + userName);
		userName = null;
	}
}
