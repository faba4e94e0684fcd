/*
 * Shows a toast through the application context, so callers need no activity.
 */
package com.ixdarel.android.frame.utils;

import android.widget.Toast;

import com.ixdarel.paizhao.app.IxdarelApplication;

/**
 * 功能：全局提示消息
 */
public class CToast {

	public static void toastMessage(String msg, int duration) {
		Toast.makeText(IxdarelApplication.getApplication(), msg, duration).show();
	}
}
