/*
 * Turns an image Uri into a file path. A "file" Uri returns its own path; any other scheme is
 * queried through the ContentResolver for the MediaStore DATA column. The result is null for a
 * null Uri, a null cursor or an empty result.
 */
package com.lorrera.jianzhi.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册选择返回的Uri转为文件路径
 */
public class GetPhotoAlbumPath {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// Reads only the first row; if there is none, path stays null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
