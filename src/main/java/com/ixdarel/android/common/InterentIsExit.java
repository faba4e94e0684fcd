package com.ixdarel.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class InterentIsExit {

	/**
	 * Returns true only when the device has an active, connected network.
	 */
	public static boolean detect(Activity act) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected())
			flag = true;
		return flag;
	}
}
