/*
 * Bitmap helpers around one image cache directory, ConstantCode.FULL_PATH_IMAGE_CACHE. Save and
 * read take a name that is appended straight onto that directory path. roundedCornerBitmapAndSave
 * crops a bitmap with toRoundBitmap and saves it as PNG under the last path segment of a URL.
 * readStream and rotaingImageView are standalone.
 */
package com.lorrera.jianzhi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片读写与处理
 */
public class BitmapUtils {

	/** 读取整个输入流 **/
	public static byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the caller's stream, so it cannot be read again after this call.
		in.close();
		return out.toByteArray();
	}

	/** 按PNG无损保存到图片缓存目录 **/
	public static void saveBitmapToSdcard(String name, Bitmap bitmap) {
		// Format 1 and compress 0 give PNG at quality 100.
		saveBitmapToSdcard(name, bitmap, 1, 0);
	}

	/**
	 * 保存到图片缓存目录
	 * @param name 以"/"开头的文件名
	 * @param format 0 JPEG，1 PNG（圆形头像需透明）
	 * @param compress 压缩比例，质量为 100-compress
	 */
	public static void saveBitmapToSdcard(String name, Bitmap bitmap, int format, int compress) {
		if (bitmap == null) {
			return;
		}
		try {
			File dir = new File(ConstantCode.FULL_PATH_IMAGE_CACHE);
			if (!dir.exists()) {
				// Creates the whole directory chain on first use; a failure surfaces as an
				// exception on the stream open below.
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(ConstantCode.FULL_PATH_IMAGE_CACHE + name);
			// Quality is 100 minus compress; for example, compress 20 gives JPEG quality 80. PNG
			// is lossless and ignores the quality value.
			bitmap.compress(format == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100 - compress, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从图片缓存目录读取，没有返回null **/
	public static Bitmap getBitmapToSdcard(String name) {
		File file = new File(ConstantCode.FULL_PATH_IMAGE_CACHE + name);
		// isFile rejects both a missing path and a directory, returning null.
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 裁成圆形 **/
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Takes the centred square. For a 300x200 bitmap, size is 200, left is 50 and top is 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so the corners stay
		// transparent; this is why the result must be saved as PNG.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 圆形后按url最后一段保存，供getBitmapWithCache读取 **/
	public static void roundedCornerBitmapAndSave(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// Keeps the leading slash, so "a/b/c.png" is saved as "/c.png", the form getBitmapToSdcard
		// expects.
		saveBitmapToSdcard(url.substring(url.lastIndexOf("/")), toRoundBitmap(bitmap), 1, 0);
	}

	/** 旋转图片 **/
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new bitmap; at 90 or 270 degrees its width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
