/*
 * Wraps the multipart body's output stream so each write adds its byte count to a running total
 * and passes that total to the progress listener.
 */
package com.bralevo.guard.android.teacher.pic;

import com.bralevo.guard.android.teacher.utils.HttpClientUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports the bytes written to its listener.
 */
public class CustomMultipartEntity extends MultipartEntity {
	private HttpClientUtil.ProgressListener listener;

	public void setProgressListener(HttpClientUtil.ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * A listener must be set before writing, because every write calls it. A new counting stream
	 * is made per writeTo, so a repeated write starts counting from zero.
	 */
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	static class CountingOutputStream extends FilterOutputStream {
		private final HttpClientUtil.ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, HttpClientUtil.ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// The total is cumulative: writes of 4096 and then 100 bytes report 4096 and then
			// 4196.
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			// The single-byte write adds one, so the total stays exact whichever write path the
			// body uses.
			transferred++;
			listener.transferred(transferred);
		}
	}
}
