/*
 * Writes a bitmap as a JPEG at quality 90 to name.jpg in the app's internal files directory,
 * replacing any file with that name.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Saves the bitmap as a JPEG named after name in the app's files and returns its path.
	 */
	public static String saveFile(Context context, String name, Bitmap bm) {
		File file = new File(context.getFilesDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded; an IOException is only printed.
		return file.getAbsolutePath();
	}
}
