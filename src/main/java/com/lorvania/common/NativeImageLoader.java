/*
 * Shared by every caller through getInstance, so one cache, three decode threads and one
 * main-thread handler serve the whole app. The public visible-range fields are read by the worker
 * threads while the list is scrolled. A call returns a cached thumbnail at once, or returns null
 * and later hands the decoded thumbnail, its path and its position to the callback.
 */
package com.lorvania.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载（相册）。缓存命中直接返回，否则在线程池中按尺寸缩小解码，在主线程回调。
 */
public class NativeImageLoader {

	/**
	 * 可见的开始和结束（不含）位置，由 AlbumActivity 设置；只解码其中的图片。
	 */
	public static Integer fristItemPosition, lastItemPosition;

	private static NativeImageLoader instance = new NativeImageLoader();

	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The budget is one eighth of the heap in bytes, and sizeOf charges each bitmap its byte
	 * count.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path, int position);
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	public Bitmap loadNativeImage(final String path, final Point size, final int position,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// The range is checked when the task runs, not when it is queued. A skipped item
				// is not cached, so a later call queues it again.
				if (!isVisible(position)) {// 已滑出可见范围
					return;
				}
				final Bitmap thumb = decodeThumbBitmap(path, size.x, size.y);
				// A failed decode gives no callback, so the caller keeps whatever it showed
				// before.
				if (thumb == null) {
					return;
				}
				memoryCache.put(path, thumb);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(thumb, path, position);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 还没有可见范围时都算可见；结束位置多留一项
	 */
	private static boolean isVisible(int position) {
		// Copying into locals keeps both checks on one consistent pair even if the range changes
		// meanwhile.
		Integer first = fristItemPosition, last = lastItemPosition;
		if (first == null || last == null || last == 0) {
			return true;
		}
		return position >= first && position <= last;
	}

	private static Bitmap decodeThumbBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Width and height must be positive. For a 4000x3000 image and a 200x200 target, sample
		// goes 2, 4, 8 and stops because 3000/16 is less than 200, so a 500x375 bitmap is decoded.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
