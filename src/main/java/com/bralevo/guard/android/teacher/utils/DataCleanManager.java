/*
 * Reports and clears the app's cache. The size is summed recursively over file lengths in the
 * internal cache directory, plus the external one when storage is mounted. Clearing empties the
 * same directories but keeps the directories themselves.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与清除（内部缓存和外部缓存目录）
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		// External cache is counted only when mounted, the same test clearAllCache uses.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的全部内容，目录本身保留 */
	private static void deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					deleteDir(file);
				}
				// Runs after the recursive call, so a subdirectory is already empty when its own
				// delete is tried.
				file.delete();
			}
		}
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		File[] fileList = file.listFiles();
		if (fileList == null) {
			// listFiles gives null for a path that is not a directory, so that path's own length
			// is counted.
			return file.length();
		}
		for (File item : fileList) {
			size += item.isDirectory() ? getFolderSize(item) : item.length();
		}
		return size;
	}

	/** 格式化大小；不足 1KB 时以 Byte 为单位 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Under 1024 the double prints as it is, so 512 becomes "512.0Byte".
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Rounded half up to two places: 1536 bytes is 1.5 KB and prints "1.50KB".
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		// Sizes of 1024 MB and above are shown in GB.
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
