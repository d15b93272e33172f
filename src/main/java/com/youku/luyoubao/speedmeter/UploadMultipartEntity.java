/*
 * Multipart HTTP request body that reports upload progress. writeTo wraps the destination stream
 * in CountUploadStream, which forwards each write and then passes the running byte total to the
 * callback. Each writeTo call starts a fresh count from zero. The callback runs on the writing
 * thread after every chunk and must be non-null.
 */
package com.youku.luyoubao.speedmeter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class UploadMultipartEntity extends MultipartEntity
{
	private final UploadProgressCallback mCallback;

	public UploadMultipartEntity(UploadProgressCallback listener)
	{
		mCallback = listener;
	}

	public UploadMultipartEntity(final HttpMultipartMode mode, UploadProgressCallback listener)
	{
		super(mode);
		mCallback = listener;
	}

	public UploadMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, UploadProgressCallback listener)
	{
		super(mode, boundary, charset);
		mCallback = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		super.writeTo(new CountUploadStream(outstream, mCallback));
	}

	public static class CountUploadStream extends FilterOutputStream
	{
		private final UploadProgressCallback mCallback;
		private long mUploaded;

		public CountUploadStream(final OutputStream out, UploadProgressCallback uploadedByteNotifier)
		{
			super(out);
			mCallback = uploadedByteNotifier;
			mUploaded = 0;
		}

		/**
		 * Overridden so whole chunks reach the underlying stream at once; FilterOutputStream's
		 * default would loop through write(int) byte by byte.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			// Counted only after the underlying write returns, so a failed write adds nothing. The
			// total is cumulative: writes of 4096 and then 1000 report 4096 and then 5096.
			mUploaded += len;
			mCallback.transferred(mUploaded);
		}

		/**
		 * FilterOutputStream's write(byte[]) delegates to the three-argument form, so each byte is
		 * counted exactly once on either path.
		 */
		public void write(int b) throws IOException
		{
			out.write(b);
			mUploaded++;
			mCallback.transferred(mUploaded);
		}
	}

	public static interface UploadProgressCallback
	{
		public void transferred(long uploadedByte);
	}
}
