/*
 * File helpers for images: they pick a cache directory, hash cache keys, name a new camera picture
 * file, and shrink an image into a cached JPEG for upload.
 */
package com.lorvania.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorvania.common.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

	public static final int MEDIA_TYPE_IMAGE = 1;

	// 上传前图片的最大边长
	private static final int MAX_SIDE = 800;

	/**
	 * 缓存目录：有外部存储时用外部缓存，否则用内部缓存
	 */
	public static File getDiskCacheDir(Context context, String name) {
		File dir = null;
		// The external cache is used only when storage is mounted and the directory is available;
		// otherwise the internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, name);
	}

	/**
	 * 磁盘缓存的 key（MD5）
	 */
	public static String hashKeyForDisk(String key) {
		return Md5.md5(key);
	}

	/**
	 * 拍照保存的文件：公共图片目录下按时间命名的 jpg
	 */
	public static File getOutputMediaFile(int type) {
		// Any type other than MEDIA_TYPE_IMAGE gives null.
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names are precise to the second, so two calls within the same second give the same file.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		return new File(dir, "IMG_" + time + ".jpg");
	}

	/**
	 * 缩小图片，存成缓存里的 jpg（上传头像用），失败返回 null
	 */
	public static File getSmaleFileFromPath(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until both sides fit MAX_SIDE: a 3000x2000 image goes 1, 2, 4
		// and decodes to about 750x500. An unreadable file leaves the sizes negative, so the loop
		// stops at 1 and the decode below returns null.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// The name is always the same, so each call overwrites the previous result.
		File file = new File(context.getCacheDir(), "head.jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, so the bitmap is freed whether compress succeeded or threw.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
