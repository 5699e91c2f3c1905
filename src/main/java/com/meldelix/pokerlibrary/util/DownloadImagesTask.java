/*
 * Downloads every URL given at construction on a background thread and decodes each response into
 * a bitmap, in an array whose positions match the URL array. Each URL gets its own connection,
 * which is closed before the next one opens. Any IOException stops the whole batch and the result
 * becomes null.
 */
package com.meldelix.pokerlibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task to download images from url(s)
 */

public abstract class DownloadImagesTask extends AsyncTask<Void, Void, Bitmap[]> {

	private static final String TAG = "DownloadImagesTask";

	protected String[] urls;

	/**
	 * Connect timeout in milliseconds (10 s); the read timeout below allows 60 s between reads.
	 */
	private static final int CONNECTION_TIME_OUT = 10000;

	private static final int READ_TIME_OUT = 60000;

	public DownloadImagesTask(String[] urls) {
		this.urls = urls;
	}

	@Override
	protected Bitmap[] doInBackground(final Void... param) {
		// Declared outside the try so the catch block can report which URL failed.
		int index = 0;
		try {
			// Slot i holds the bitmap for urls[i]; a response the decoder cannot read leaves null
			// in that slot rather than throwing.
			Bitmap[] result = new Bitmap[this.urls.length];
			for (index = 0; index < this.urls.length; index++) {
				final URL connectUrl = new URL(this.urls[index]);
				final HttpURLConnection connection = (HttpURLConnection) connectUrl
						.openConnection();
				connection.setConnectTimeout(CONNECTION_TIME_OUT);
				connection.setReadTimeout(READ_TIME_OUT);
				connection.setDoInput(true);
				try {
					connection.connect();
					InputStream input = connection.getInputStream();
					// The nested finally blocks close the stream and disconnect even when decoding
					// throws.
					try {
						result[index] = BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				} finally {
					connection.disconnect();
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			// Bitmaps already decoded are discarded; the caller gets null, not a partial array.
			Log.i(TAG, "ERROR during doInBackground (downloads) i=" + index
					+ " url=" + this.urls[index] + " error=" + e.getMessage());
		}
		return null;
	}
}
