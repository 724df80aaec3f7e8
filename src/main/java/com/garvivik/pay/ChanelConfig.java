/*
 * Static accessors. The open id is kept in memory only: it starts empty and holds whatever
 * setOpenID was last given. The server id and the login check addresses are read as strings
 * through hjsanguo.context, so those getters need hjsanguo.onCreate to have run. The backup
 * addresses take an activity as an argument instead.
 */
package com.garvivik.pay;

import air.android.nuzhanxy88494.R;

import android.app.Activity;

import com.android.hjsanguo.hjsanguo;

import java.util.UUID;

// The channel's settings (string resources) and the open id of the logged-in player.
public class ChanelConfig
{
	/**
	 * The login tests reset this to empty and treat a non-empty value as a passed login check.
	 */
	private static String openID = "";

	public static String getOpenID() {
		return openID;
	}

	public static void setOpenID(String id) {
		openID = id;
	}

	// A new order number for each payment.
	public static String getTradeNo() {
		// A random UUID with its four dashes removed: 36 characters become 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getServerID() {
		return hjsanguo.context.getString(R.string.server_id);
	}

	public static String getLoginCheckUrlA() {
		return hjsanguo.context.getString(R.string.login_check_url_a);
	}

	public static String getLoginCheckUrlB() {
		return hjsanguo.context.getString(R.string.login_check_url_b);
	}

	public static String getLoginCheckUrlC() {
		return hjsanguo.context.getString(R.string.login_check_url_c);
	}

	public static String getLoginCheckBakUrlA(Activity activity) {
		return activity.getString(R.string.login_check_bak_url_a);
	}

	public static String getLoginCheckBakUrlB(Activity activity) {
		return activity.getString(R.string.login_check_bak_url_b);
	}

	public static String getLoginCheckBakUrlC(Activity activity) {
		return activity.getString(R.string.login_check_bak_url_c);
	}
}
