package com.ixdarel.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class InterentIsExit {

	/**
	 * Returns true only when the connectivity service lookup yields a manager.
	 */
	public static boolean detect(Activity act) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null)
			flag = true;
		return flag;
	}
}
