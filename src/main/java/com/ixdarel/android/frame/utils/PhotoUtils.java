/*
 * Resolves an image Uri to a filesystem path using only the Uri itself or the content resolver.
 */
package com.ixdarel.android.frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoUtils {

	/**
	 * 图库返回的Uri转为文件路径：file:直接取路径，content:查询其DATA列；查不到或没有该列时返回null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Both checks are needed: an empty result has no first row, and a provider may lack
			// the DATA column, which gives index -1.
			if (cursor.moveToFirst() && column >= 0) {
				path = cursor.getString(column);
			}
			// The cursor is closed whether or not a path was found.
			cursor.close();
		}
		return path;
	}
}
