package com.telmeria.android.backend;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.telmeria.android.Logger;
import com.telmeria.android.resources.Id;
import com.telmeria.android.ui.views.MeterView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds a share image by drawing the meter view into the ImageView_meter slot of a given layout,
 * capturing that layout, scaling it and writing it as a JPEG to the app's external cache
 * directory.
 */
public class ScreenshotHelper
{
	
	/**
	 * True only when the state string equals MEDIA_MOUNTED. Any other state, including a read-only
	 * mount, gives false.
	 */
	public static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); 
	}

	
	/**
	 * Always writes to the same file name, so each capture replaces the one before. Returns null
	 * when compression reports failure or any exception is thrown, so callers must check for null.
	 */
	private static File saveBitmapAsJpeg(final Context context, Bitmap bitmap)
	{

		FileOutputStream fos;
		File photo = null;
		try
		{
			photo = new File(context.getApplicationContext()
					.getExternalCacheDir() + "/screencapture.jpg");
			if (photo.exists() == false)
			{
				photo.createNewFile();
			}

			fos = new FileOutputStream(photo);

			if (fos != null)
			{
				// Quality 100 is the highest JPEG setting. On failure the result becomes null, but
				// the stream is still flushed and closed below.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos) == false)
				{
					photo = null;
				}
				fos.flush();
				fos.close();
			}
		} catch (Exception ex)
		{
			photo = null;
		}
		return photo;
	}
	

	
	/**
	 * Returns null if the layout has no ImageView_meter, if no meter or layout bitmap can be drawn,
	 * or if saving fails. Otherwise it returns the JPEG file. The meter view's drawing cache is
	 * destroyed on every path that returns.
	 */
	public static File captureShareImage(Context context, int meterSize,
			View layout, MeterView meterView)
	{
		File photo = null;
			
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "share",
				"takeScreenShotMeterViewWithAppLogo", Long.valueOf(0L));

		meterView.setDrawingCacheEnabled(true);
		meterView.buildDrawingCache();
		meterView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Null when the meter view has no size yet or is too large for a drawing cache.
		Bitmap meterViewBitmap = meterView.getDrawingCache();
		if (meterViewBitmap != null)
		{
			Logger.debug("meterViewBitmap w: " + meterViewBitmap.getWidth()
					+ "  h: " + meterViewBitmap.getHeight());
			// The meter bitmap's longer side becomes 400 before it is placed in the layout. For
			// example, 800x600 becomes 400x300.
			meterViewBitmap = scaleBitmap(meterViewBitmap, 400);
		}

		ImageView meter = (ImageView) layout.findViewById(Id.ImageView_meter);
		if (meter != null && meterViewBitmap != null)
		{
			meter.setImageBitmap(meterViewBitmap);

			// Draw the view into a bitmap:
			layout.setDrawingCacheEnabled(true);

			// The layout is measured and laid out here so it has a size before it is drawn.
			// UNSPECIFIED lets it take whatever size its content asks for.
			layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());

			int width = layout.getMeasuredWidth();
			int height = layout.getMeasuredHeight();
			Logger.debug(" shareView rwidth w: " + width + " rheight: "
					+ height);

			// Get the Bitmap, store it in imageBitmap.
			layout.buildDrawingCache(true);
			// This bitmap belongs to the layout's drawing cache.
			Bitmap imageBitmap = layout.getDrawingCache(true);

			// Nothing can be saved, so both caches are released and null is returned.
			if (imageBitmap == null)
			{
				photo = null;
				meterView.destroyDrawingCache();
				layout.destroyDrawingCache();
			}
			else
			{
				// Calculate width and height preserving aspect ratio
				// of the source image.
				imageBitmap = scaleBitmap(imageBitmap, 640);			

				// Both caches are released on this path too, before the scaled image is written.
				meterView.destroyDrawingCache();
				layout.destroyDrawingCache();
				photo = saveBitmapAsJpeg(context, imageBitmap);
			}

		}
		else
		{
			photo = null;
			meterView.destroyDrawingCache();
		}
		return photo;
	}
	
	
	
	/**
	 * Scales so the longer side equals maxSize and keeps the aspect ratio. Smaller images are
	 * enlarged the same way. For example, 1000x750 at 640 gives 640x480, 300x500 at 400 gives
	 * 240x400, and a square gives maxSize by maxSize.
	 */
	public static Bitmap scaleBitmap(Bitmap input, int maxSize)
	{
		// Calculate width and height preserving aspect ratio
		// of the source image.
		float inWidth = input.getWidth();
		float inHeight = input.getHeight();
		int outW = -1;
		int outH = -1;

		if (inHeight > inWidth)
		{
			float ratio = inWidth / inHeight;
			outH = maxSize;
			// The cast truncates rather than rounds. For example, 333x1000 at 640 gives a width of
			// 0.333 * 640 = 213.12, which becomes 213.
			outW = (int) (ratio * outH);
		}
		else if (inWidth > inHeight)
		{
			float ratio = inHeight / inWidth;
			outW = maxSize;
			outH = (int) (ratio * outW);
		}
		else if (inHeight == inWidth)
		{
			outW = maxSize;
			outH = maxSize;
		}
		return Bitmap.createScaledBitmap(input, outW, outH, true);
	}

	
	
	
}
