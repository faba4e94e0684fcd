/*
 * Asks the server for release info and, when its versionCode is above the installed one, shows a
 * dialog whose confirm button opens the release URL. initialize must come before getUpdateInfo: it
 * stores the publisher and registers this object on its event bus, and the reply then arrives at
 * onUpdateInfo under TAG_UPDATE. The dialog is built on whatever context was last passed to
 * HttpPublisher.initialize.
 */
package com.ixdarel.android.frame.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.common.HttpUri;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.app.IxdarelApplication;

import java.util.HashMap;

import org.simple.eventbus.Subscriber;

/**
 * 功能：检查新版本，服务器版本高于已安装版本时提示下载
 */
public class AppUpdateProvider {

	private static final String TAG_UPDATE = "app update";

	private static AppUpdateProvider instance;

	private HttpPublisher mHttpPublisher;

	public static AppUpdateProvider getInstance() {
		if (instance == null)
			instance = new AppUpdateProvider();
		return instance;
	}

	public void initialize(HttpPublisher publisher) {
		mHttpPublisher = publisher;
		// Registering is what lets the @Subscriber method below receive the tagged reply.
		mHttpPublisher.getEventBus().register(this);
	}

	public void getUpdateInfo() {
		mHttpPublisher.sendRequest(new HttpMethod(HttpUri.URL_UPDATE, new HashMap<String, String>()), TAG_UPDATE);
	}

	@Subscriber(tag = TAG_UPDATE)
	private void onUpdateInfo(HttpMethod method) {
		JSONObject release = method.data();
		int installed = IxdarelApplication.getApplication().getPackageInfo().versionCode;
		// Example: installed 12 and server 13 shows the dialog; server 12, or a missing field
		// (getIntValue gives 0), shows nothing.
		if (release != null && release.getIntValue("versionCode") > installed) {
			showUpdateDialog(mHttpPublisher.getContext(), release);
		}
	}

	private void showUpdateDialog(final Context context, final JSONObject release) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.setContentView(R.layout.activity_app_update);
		((TextView) dialog.findViewById(R.id.title_update)).setText("发现新版本 " + release.getString("versionName"));
		((TextView) dialog.findViewById(R.id.update_tip)).setText(release.getString("notes"));
		dialog.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(release.getString("url"))));
			}
		});
		dialog.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
