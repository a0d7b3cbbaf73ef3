/*
 * Holds only the ProgressListener callback type for reporting upload progress.
 */
package com.bralevo.guard.android.teacher.utils;

public class HttpClientUtil {

	/** Told how many bytes of an upload have been written so far. */
	public interface ProgressListener {
		void transferred(long num);
	}
}
