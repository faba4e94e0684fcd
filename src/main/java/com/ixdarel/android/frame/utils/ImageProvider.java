/*
 * Lazily created singleton that wraps Universal Image Loader to show remote images in ImageView
 * widgets. initialize must run before either loadImage overload, because both call displayImage on
 * the loader it stores, and that field stays null until then. Both overloads share one set of
 * display options and skip the request entirely when the view or URL is missing.
 */
package com.ixdarel.android.frame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ixdarel.paizhao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageProvider {

	private static ImageProvider instance;

	public static ImageProvider getInstance() {
		if (instance == null)
			instance = new ImageProvider();
		return instance;
	}

	/**
	 * Caches on disk only, decodes to RGB_565 with sampling and EXIF rotation, and uses the same
	 * ic drawable while loading, for an empty URI and on failure.
	 */
	DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.drawable.ic)
			.considerExifParams(true)
			.showImageForEmptyUri(R.drawable.ic)
			.showImageOnFail(R.drawable.ic)
			.decodingOptions(new BitmapFactory.Options())
			.build();

	private ImageLoader mImageLoader = null;

	/**
	 * Calling this again re-inits the same global ImageLoader instance with a default
	 * configuration built from the given context.
	 */
	public void initialize(Context mContext) {
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@SuppressLint("NewApi")
	public void loadImage(final ImageView image, String url) {
		// A null view, a null URL or an empty URL returns without touching the view, so it keeps
		// whatever it showed before.
		if (image != null && url != null && !url.isEmpty()) {

			// The background is cleared before the request, so the image set by the loader is not
			// drawn over an old background.
			image.setBackgroundDrawable(null);

			mImageLoader.displayImage(url, image, mDisplayImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// Only a completed load with a null bitmap is logged; failure and
							// cancellation show the fail drawable from the options and do nothing
							// else.
							if (loadedImage == null) {
								System.out.println("！！！！！！！！！！！！加载图片为空！！！！！！！！！！！！");
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
		}
	}

	/**
	 * Same guard and options, but the caller's listener gets the load events, and no progress
	 * listener is attached.
	 */
	public void loadImage(final ImageView image, String url, ImageLoadingListener listener) {
		if (image != null && url != null && !url.isEmpty()) {

			image.setBackgroundDrawable(null);

			mImageLoader.displayImage(url, image, mDisplayImageOptions, listener);
		}
	}

}
