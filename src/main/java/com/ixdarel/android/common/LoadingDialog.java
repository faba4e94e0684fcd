/*
 * Wraps a non-cancelable Dialog that shows one prompt line. setTip stores the text and an
 * auto-hide delay, the next show schedules that delay on a Handler, and hide cancels any pending
 * timer before dismissing.
 */
package com.ixdarel.android.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.ixdarel.paizhao.R;

/**
 * 功能：加载进度提示框
 */
public class LoadingDialog {

	private final Dialog mDialog;
	private final TextView mPrompt;
	private final Handler mHandler = new Handler();
	private final Runnable mHideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private int mDelay = 0;

	public LoadingDialog(Context context) {
		mDialog = new Dialog(context, R.style.CustomDialogStyle);
		mDialog.setContentView(R.layout.dialog_toast);
		mDialog.setCancelable(false);
		mPrompt = (TextView) mDialog.findViewById(R.id.dialog_loading_prompt);
		setTip(null, 0);
	}

	/**
	 * @param tip   提示文字，为null时显示"加载中"
	 * @param delay 大于0时显示该毫秒数后自动隐藏
	 */
	public void setTip(String tip, int delay) {
		if (tip == null)
			mPrompt.setText(R.string.loading);
		else
			mPrompt.setText(tip);
		mDelay = delay;
	}

	public void show() {
		mDialog.show();
		// Removing the old task first means a repeated show restarts the timer instead of stacking
		// two hides; with a delay of 0 an earlier pending hide is still cancelled.
		mHandler.removeCallbacks(mHideTask);
		if (mDelay > 0)
			mHandler.postDelayed(mHideTask, mDelay);
	}

	public void hide() {
		// Cancelling here keeps a timer scheduled by show from running after a manual hide.
		mHandler.removeCallbacks(mHideTask);
		if (mDialog.isShowing())
			mDialog.dismiss();
	}
}
