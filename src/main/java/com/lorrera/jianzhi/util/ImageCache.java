/*
 * Keeps decoded bitmaps in an in-memory LRU cache for the request library's ImageLoader, with a
 * size limit based on the app's memory class, and writes some of them to storage through
 * BitmapUtils. getBitmap and putBitmap both key entries by the part of the URL starting at its
 * first "http". Because of this, a key that ImageLoader passes with a "#W…" size prefix and the
 * plain URL used elsewhere find the same entry.
 */
package com.lorrera.jianzhi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.lorrera.jianzhi.entry.AppContext;

/**
 * 图片内存缓存（LruCache），以url中从"http"开始的部分为键。
 * url头部以#W开头的图片，还会以url最后一段为文件名保存到sdcard缓存。
 * method:getBitmap, putBitmap
 **/
public class ImageCache implements ImageLoader.ImageCache {
	private static final String TAG = ImageCache.class.getName();
	private LruCache<String, Bitmap> mCache;

	public ImageCache() {
		int maxSize = 0;
		ActivityManager activityManager = (ActivityManager) AppContext
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		maxSize = activityManager.getMemoryClass() / 8; // 应用可用内存的1/8
		// The limit is counted in bytes, because sizeOf returns the bitmap's byte size. For
		// example, a memory class of 64 gives 64/8 = 8, so the limit is 8*1024*1024 = 8388608
		// bytes.
		mCache = new LruCache<String, Bitmap>(maxSize * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		int index = url.indexOf("http");
		String newUrl = url.substring(index, url.length());
		return mCache.get(newUrl);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		int index = url.indexOf("http");
		String newUrl = url.substring(index, url.length());
		mCache.put(newUrl, bitmap);

		// 只有url头部以#W开头时，才在sdcard文件中缓存
		if (url.toString().startsWith("#W")) {
			// The name keeps its leading slash; for example, ".../img/a.png" gives "/a.png".
			String name = url.substring(url.lastIndexOf("/"), url.length()); // 得到名称
			// 以/part开头的图片按默认方式保存
			if (name.startsWith("/part")) {
				BitmapUtils.saveBitmapToSdcard(name, bitmap);
			} else {
				BitmapUtils.saveBitmapToSdcard(name, bitmap, 0, 10);
			}
		}
	}
}
