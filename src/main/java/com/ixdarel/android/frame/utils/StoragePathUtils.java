/*
 * Lists storage root paths: the primary external storage directory first, then each mounted volume
 * reported by StorageManager whose directory is not already listed.
 */
package com.ixdarel.android.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePathUtils {

	/**
	 * 已挂载的存储根目录，主存储在前
	 */
	public static String[] getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		// The primary path is added without checking whether it is mounted.
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (manager != null) {
			for (StorageVolume volume : manager.getStorageVolumes()) {
				File dir = volume.getDirectory();
				if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
						&& !paths.contains(dir.getAbsolutePath())) {
					paths.add(dir.getAbsolutePath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
