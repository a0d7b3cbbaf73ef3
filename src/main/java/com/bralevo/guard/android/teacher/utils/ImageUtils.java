/*
 * Saves a Bitmap as a PNG file at the given path, making missing parent folders first; the stream
 * closes in finally, and an IOException prints its trace and gives false.
 */
package com.bralevo.guard.android.teacher.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 把图片存为 PNG 文件，成功返回 true */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
