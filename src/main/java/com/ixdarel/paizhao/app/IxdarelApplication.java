/*
 * Keeps the one application instance in a static field at startup and sets up the HTTP and
 * shared-preference publishers, the image provider and an index screen object wired to the HTTP
 * publisher. It also offers package info, the notification manager, a device id built from
 * telephony and settings ids, and a search history stored as a JSON list under one shared key.
 */
package com.ixdarel.paizhao.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.publisher.SharedPublisher;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IxdarelApplication extends Application
{
	protected static final String TAG = "IxdarelApplication";

	protected HttpPublisher mHttpPublisher;
	protected SharedPublisher mSharedPublisher;
	protected static IxdarelApplication application;
	protected IndexActivity mIndexActivity;
	protected VechileInfoActivity mVechileInfoActivity;// 车辆信息
	public final static Boolean isDebug = false;
	private String USER_SHARED = "user_shared";

	public static IxdarelApplication getApplication()
	{

		return application;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// getApplication returns null until this line has run in onCreate.
		application = this;
		mHttpPublisher = new HttpPublisher();
		mHttpPublisher.initialize(this);
		mSharedPublisher = new SharedPublisher();
		mSharedPublisher.initialize(this);
		// Screens started by intent load photos before the list screen has run.
		ImageProvider.getInstance().initialize(this);
		// The index screen object is made with new rather than started, and receives the HTTP
		// publisher through initialze.
		mIndexActivity = new IndexActivity();
		mIndexActivity.initialze(mHttpPublisher);
	}

	/**
	 * 获取程序包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo()
	{
		PackageInfo info = null;
		try
		{
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "getPackageInfo NameNotFoundException", e);
		}
		// A missing package yields an empty PackageInfo, so callers never get null here.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 获取通知消息处理器
	 * 
	 * @return
	 */
	public NotificationManager getNotificationManager()
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotificationManager;
	}

	/**
	 * 获取唯一标识（设备）
	 * 
	 * @return
	 */
	public String getUniqueId()
	{
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// Joining with an empty string turns a null id into the text "null", so the hashCode calls
		// below never meet null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The serial hash fills only the low 32 bits, so a negative one does not hide the device
		// hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}

	/**
	 * 获取网络请求处理器
	 * 
	 * @return
	 */
	public HttpPublisher getHttpPublisher()
	{
		return mHttpPublisher;
	}

	/**
	 * 搜索历史
	 * 
	 * @return
	 */
	public List<String> getSearchHistory()
	{
		List<String> mList = null;
		String userShared = mSharedPublisher.getString(USER_SHARED);
		// Null or empty stored text, as clearSearchHistory leaves it, yields null rather than an
		// empty list.
		if (userShared != null && !userShared.isEmpty())
			mList = JSON.parseObject(userShared, List.class);
		return mList;
	}

	/**
	 * 添加历史记录
	 * 
	 * @param value
	 */
	public void addSearchHistory(String value)
	{
		List<String> mList = getSearchHistory();
		if (mList == null)
			mList = new ArrayList<String>();
		// Values are appended without a duplicate check, and the whole list is rewritten as JSON
		// each time.
		mList.add(value);
		mSharedPublisher.put(USER_SHARED, JSON.toJSONString(mList));
	}

	/**
	 * 清除搜索历史
	 */
	public void clearSearchHistory()
	{
		// Stores an empty string instead of removing the key; getSearchHistory reads that as no
		// history.
		mSharedPublisher.put(USER_SHARED, "");
	}

}
