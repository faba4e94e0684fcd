/*
 * Stores strings in one private SharedPreferences file behind a lazily created shared instance;
 * initialize must run before getString or put, because both use the preferences it sets.
 */
package com.ixdarel.android.frame.publisher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：本地键值存储
 */
public class SharedPublisher {

	private static final String SHARED_NAME = "ixdarel_shared";

	private static SharedPublisher instance;

	private SharedPreferences mShared;

	public static SharedPublisher getInstance() {
		if (instance == null)
			instance = new SharedPublisher();
		return instance;
	}

	public void initialize(Context context) {
		mShared = context.getApplicationContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回null
	 */
	public String getString(String key) {
		return mShared.getString(key, null);
	}

	public void put(String key, String value) {
		// apply writes to disk in the background, while getString sees the new value at once.
		mShared.edit().putString(key, value).apply();
	}
}
