/*
 * Downloads one image off the UI thread and puts it into a dialog fragment's views. doInBackground
 * fetches and decodes the URL passed to execute. onPostExecute then runs on the UI thread and
 * swaps the fragment's placeholder for the image flipper, and hides its loading view.
 */
package com.telmeria.android.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

class DealImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	final OperatorCustomDealsDialogFragment fragment;
	ImageView imageView;

	public DealImageLoadTask(OperatorCustomDealsDialogFragment f, ImageView imgView) {
		fragment = f;
		imageView = imgView;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	// Once complete, update ImageView
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}

	protected Bitmap loadBitmap(String... params) {
		// Only the first argument is used. Any failure returns null, including a bad URL, a
		// network error or a decode error.
		String url = params[0];
		Bitmap bitmap = null;
		try {
			InputStream istream = new java.net.URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(istream);
			} finally {
				istream.close();
			}
		} catch (Exception e) {
			// a failed download leaves the bitmap null
		}
		return bitmap;
	}

	protected void showBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			fragment.noImageView.setVisibility(View.GONE);
			imageView.setImageBitmap(bitmap);
			fragment.imageFlipper.setVisibility(View.VISIBLE);
			fragment.imageFlipper.showNext();
		}
		fragment.loadingView.setVisibility(View.GONE);
	}
}
