/*
 * Looks up an activity's title bar views once, in the constructor, which therefore must run after
 * the activity's setContentView. The other methods only change the visibility, text or colors of
 * those stored views.
 */
package com.ixdarel.android.frame.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.paizhao.R;

/**
 * 功能：页面包含的标题栏(titlebar_default)
 */
public class TitleBar {

	private LinearLayout mLl;
	private Button mBackButton;
	private Button mNextButton;
	private TextView mTitle;
	private View mBottomLine;

	public TitleBar(Activity activity) {
		mLl = (LinearLayout) activity.findViewById(R.id.titlebar_default);
		mBackButton = (Button) activity.findViewById(R.id.titlebar_back_button);
		mNextButton = (Button) activity.findViewById(R.id.titlebar_next_button);
		mTitle = (TextView) activity.findViewById(R.id.titlebar_title_name);
		mBottomLine = activity.findViewById(R.id.titlebar_divider_line);
		// 与离线页面共用的布局里，这个标题栏默认隐藏，并带有离线页面的 layout_actionbar
		((View) mLl.getParent()).setVisibility(View.VISIBLE);
		View actionbar = activity.findViewById(R.id.iv_actionbar_left);
		if (actionbar != null) {
			((View) actionbar.getParent()).setVisibility(View.GONE);
		}
	}

	public void showBackButton(boolean show) {
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		mBackButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void showNextButton(boolean show) {
		mNextButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public Button getBackButton() {
		return mBackButton;
	}

	public Button getNextButton() {
		return mNextButton;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setNextButton(String text) {
		mNextButton.setText(text);
	}

	/**
	 * 深色相机页面使用浅色标题
	 */
	public void setTitleColor() {
		// Black background with white title and button text; nothing here restores the previous
		// colors.
		mLl.setBackgroundColor(Color.BLACK);
		mTitle.setTextColor(Color.WHITE);
		mBackButton.setTextColor(Color.WHITE);
		mNextButton.setTextColor(Color.WHITE);
	}

	public void showBottomLin(boolean show) {
		// GONE here, unlike the buttons, also removes the line's space.
		mBottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public LinearLayout getLl() {
		return mLl;
	}
}
