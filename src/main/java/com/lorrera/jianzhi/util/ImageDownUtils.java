/*
 * Shows an image in an ImageView by checking the shared ImageCache memory cache first, then a
 * stored copy found by the URL's last path segment, and only then the network. Normal downloads go
 * through ImageLoader, which writes the results back into the same cache. Rounded downloads use a
 * plain ImageRequest and put the rounded bitmap into memory and storage themselves. There is one
 * shared instance from getImageDownInstance, so all callers use one memory cache.
 */
package com.lorrera.jianzhi.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.lorrera.jianzhi.entry.AppRequestQueue;

/**
 * 
 * 下载图片
 */
public class ImageDownUtils {

	/**
	 * This is created with the single instance, so the cache size limit is worked out once, on the
	 * first getImageDownInstance call.
	 */
	private ImageCache imageCache = new ImageCache();
	private static ImageDownUtils instance;

	public static synchronized ImageDownUtils getImageDownInstance() {
		if (instance == null) {
			instance = new ImageDownUtils();
		}
		return instance;
	}

	/**
	 * 获取图片，如果在缓存就获取，否则就获取，并写入缓存
	 * 
	 * @param url
	 * @param displayimage
	 * @param defaultImage
	 * @param round
	 *            圆角
	 */
	public void getBitmapWithCache(String url, final ImageView displayimage,
			int defaultImage, final boolean round) {
		Bitmap bitmap = null;
		// 没有路径的地址显示默认图片
		if (url.lastIndexOf("/") < 0) {
			displayimage.setImageResource(defaultImage);
			return;
		}
		if (!url.equals("")) {
			bitmap = imageCache.getBitmap(url);			
			if (bitmap != null) {
				displayimage.setImageBitmap(bitmap);
				return;
			}			
		}
		// This gives the same slash-prefixed name that ImageCache.putBitmap uses when saving, so
		// this lookup finds files saved there.
		String name = url.substring(url.lastIndexOf("/"), url.length());
		bitmap = BitmapUtils.getBitmapToSdcard(name);
		if (bitmap != null) {
			// putBitmap writes to storage only when the URL starts with "#W", so a plain URL here
			// only refills the memory cache.
			imageCache.putBitmap(url, bitmap);
			displayimage.setImageBitmap(bitmap);
		} else {
			downImage(url, displayimage, defaultImage, 0, 0, round);
		}
	}

	/**
	 * 从服务器下载图片
	 */
	public void downImage(String url, ImageView displayimage, int defaultImage,
			int maxWidth, int maxHeight, boolean round) {
		if (round) {
			this.downImageRound(url, displayimage, defaultImage);
		} else {
			ImageLoader imageLoader = new ImageLoader(
					AppRequestQueue.getmQuenu(), imageCache);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(displayimage,
					defaultImage, defaultImage);
			// 来控制显示的图片是不是每次都根据传入的SIZE大小来调整缩放的大小
			imageLoader.get(url, listener, maxWidth, maxHeight);
		}
	}

	public void downImageRound(final String url, final ImageView imageview,
			final int defaultImage) {
		final String name = url.substring(url.lastIndexOf("/"), url.length());		
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						Bitmap roundBitmap = BitmapUtils.toRoundBitmap(response);
						BitmapUtils.saveBitmapToSdcard(name, roundBitmap, 1, 10);
						// The rounded bitmap is cached under the plain URL, so later
						// getBitmapWithCache calls return the rounded version.
						imageCache.putBitmap(url, roundBitmap);
						imageview.setImageBitmap(roundBitmap);
					}
				}, 0, 0, Bitmap.Config.RGB_565,
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the default is set as the view's background, not as its
						// image.
						imageview.setBackgroundResource(defaultImage);
					}
				});
		AppRequestQueue.getmQuenu().add(imageRequest);
	}
}
