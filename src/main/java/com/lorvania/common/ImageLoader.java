/*
 * Loads one image per task, looking first in a process-wide memory cache, then in a shared disk
 * cache, and finally downloading it and storing the result in both. Each instance is run once
 * through execute(), which hands it to a static fixed thread pool. doInBackground does the lookup
 * and download, and onPostExecute sets the bitmap on a weakly held ImageView, optionally only
 * while its list position is visible. The caches and the visible-range fields are static and
 * shared by all instances and by the static helpers.
 */
package com.lorvania.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lorvania.util.AppUtil;
import com.lorvania.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载类
 */
@SuppressLint("NewApi")
public class ImageLoader extends AsyncTask<Void, Integer, Bitmap> {

	/**
	 * Shared by every loader and read only in onPostExecute when batchLoad is true; null fields,
	 * or a lastItemPosition of 0, turn the visible-range check off.
	 */
	public static Integer fristItemPosition, lastItemPosition;// 可见的开始和结束第一个item的position,只用于批量加载的位置控制

	public static ExecutorService allTaskExecutor = null;// 全局线程池

	/**
	 * With 4 cores this gives 4 * 3 + 2 = 14 threads, fixed once when the class loads.
	 */
	private final static int thread_num = Runtime.getRuntime()
			.availableProcessors() * 3 + 2; // 根据cpu数量,计算出合理的线程并发数

	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;// 磁盘缓存的总大小

	private static final String DISK_CACHE_SUBDIR = "bitmap";

	private boolean batchLoad;

	public interface loadCallBack {// 加载回调接口
		public void loadComplete(Bitmap bitmap);
	}

	private loadCallBack callBack;

	public static DiskLruCache mDiskLruCache = null;// sd卡缓存,进程级别共享,同进程同缓存

	public static LruCache<String, Bitmap> mMemoryCache = null;// 内存缓存,全局共享
	private Context context;
	private WeakReference<ImageView> imageViewReference;// 弱引用ImageView
	private String url;
	private Integer position;
	private boolean isOpenSd;

	static {
		// 获取最大的运行内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Capacity is in the units sizeOf returns; a 256 MB heap gives 33,554,432.
		int cacheSize = maxMemory / 8;
		Log.i("TAG", cacheSize + " 总大小");

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@SuppressLint("NewApi")
			protected int sizeOf(String key, Bitmap bitmap) {
				Log.i("TAG", bitmap.getByteCount() / 2 + " 大小");

				// Each bitmap is charged half its byte count: a 1000x1000 ARGB_8888 bitmap has
				// 4,000,000 bytes and counts as 2,000,000.
				return bitmap.getByteCount() / 2;
			};
		};
		allTaskExecutor = Executors.newFixedThreadPool(thread_num);// 初始化
	}

	public ImageLoader(Context context, String url) {
		this(context, url, null, -1);
	}

	public ImageLoader(Context context, String url, ImageView imageView) {
		this(context, url, imageView, -1);
	}

	public ImageLoader(Context context, String url, ImageView imageView,
			Integer position) {

		this.context = context;
		this.url = url;
		this.position = position;
		if (imageView != null) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		// isOpenSd is false on each new instance, so every construction calls openDiskLruCache,
		// which opens the cache only when the shared one is null or closed.
		if (!isOpenSd) {
			openDiskLruCache();
		}
	}

	public void openDiskLruCache() {
		try {
			File cacheDir = FileUtil.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
				// One value per entry, read and written at index 0; a changed app version makes
				// the library drop older entries. On IOException the field keeps its previous
				// value, possibly null, which readers and writers check.
				mDiskLruCache = DiskLruCache.open(cacheDir,
						AppUtil.getAppVersion(context), 1, DISK_CACHE_SIZE);
				isOpenSd = true;
			}
		} catch (IOException e) {

		}

	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// The key is hashed from the url before the base address is prefixed below, so
		// removeDiskCache and batchGetCacheImg must get the same unprefixed url to reach this
		// entry.
		String key = FileUtil.hashKeyForDisk(url);
		Bitmap bitmap = getBitmapFromMemoryCache(key);
		if (bitmap == null) {// 内存缓存为空
			bitmap = getBitmapFromSdCache(key);
			if (bitmap == null) {// 磁盘缓存也为空
				url = Connection.getImgUrl(null) + url;
				HttpPostUtil post = null;
				bitmap = null;
				try {
					post = new HttpPostUtil(url);
					// Any download exception leaves bitmap null, so nothing is cached and the
					// callback still receives null.
					bitmap = post.downImg();
				} catch (Exception e) {

				}
				if (bitmap != null) {
					addToDiskCacheAndMemory(key, bitmap);
				}
			} else {// 将sd卡缓存的图片添加到内存中来
				addBitmapToMemoryCacheFromDisk(key, bitmap);
			}
		}

		if (callBack != null) {// 如果设置了有回调
			// Called on the worker thread, not the UI thread, and with null when every source
			// failed.
			callBack.loadComplete(bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imgView = imageViewReference.get();
			if (imgView != null) {
				if (batchLoad) {// 批量加载
					if (fristItemPosition != null && lastItemPosition != null) {
						// A lastItemPosition of 0 is treated as a range not yet set, so the bitmap
						// is shown.
						if (lastItemPosition != 0) {
							// With fristItemPosition 5 and lastItemPosition 12, position 8 is
							// shown and position 3, already scrolled out, is only logged.
							if (position >= fristItemPosition
									&& position <= lastItemPosition) {// 当且仅当传入的position在list的显示范围之内的图片才填进去
								imgView.setImageBitmap(bitmap);
							} else {
								Log.i("TAG", "position==" + position + " fristItemPosition=="
										+ fristItemPosition + "  lastItemPosition=="
										+ lastItemPosition);
							}
						} else {
							imgView.setImageBitmap(bitmap);
						}

					} else {
						imgView.setImageBitmap(bitmap);
					}
				} else {
					imgView.setImageBitmap(bitmap);
				}

			}
		}
	}

	public boolean isBatchLoad() {
		return batchLoad;
	}

	/**
	 * 是否开启具备分页功能的批量加载
	 *
	 * @param batchLoad
	 */
	public void setBatchLoad(boolean batchLoad) {
		this.batchLoad = batchLoad;
	}

	public static Bitmap getBitmapFromMemoryCache(String key) {
		if (key == null)
			return null;
		return mMemoryCache.get(key);

	}

	public static Bitmap getBitmapFromSdCache(String key) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// Without an open disk cache (its folder could not be opened) there is no disk hit.
			DiskLruCache cache = mDiskLruCache;
			DiskLruCache.Snapshot snapShot = cache == null ? null : cache.get(key);
			if (snapShot != null) {
				is = snapShot.getInputStream(0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				snapShot.close();
			}
		} catch (IOException e) {
		}
		return bitmap;
	}

	public static void addBitmapToMemoryCacheFromDisk(final String key,
			final Bitmap bitmap) {
		// The put happens on a new thread; the repeated lookup skips it when another task has
		// already cached the key.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (key != null && bitmap != null) {
					if (getBitmapFromMemoryCache(key) == null) {
						mMemoryCache.put(key, bitmap);
						Log.i("TAG", "存入内存缓存" + key + " value = " + bitmap);
					}

				}
			}
		}).start();

	}

	public static void addToDiskCacheAndMemory(final String key,
			final Bitmap bitmap) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DiskLruCache.Editor editor = null;
				OutputStream outputStream = null;
				try {
					if (getBitmapFromMemoryCache(key) == null) {
						mMemoryCache.put(key, bitmap);
					}
					DiskLruCache cache = mDiskLruCache;
					if (cache == null)// 磁盘缓存没能打开时只存内存
						return;
					// edit returns null while another edit of the same key is open; the write is
					// then skipped.
					editor = cache.edit(key);
					if (editor != null) {
						outputStream = editor.newOutputStream(0);
						// PNG is lossless, so quality 0 is ignored; a failed compress aborts the
						// edit so no partial entry is kept.
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 0,
								outputStream)) {
							editor.commit();
						} else {
							editor.abort();
						}
						outputStream.close();
					}
					cache.flush();
				} catch (IOException e) {
					try {
						if (outputStream != null)
							outputStream.close();
					} catch (IOException e1) {
					}
				}
			}
		}).start();

	}

	public static boolean removeDiskCache(String url) {
		String key = FileUtil.hashKeyForDisk(url);
		// Stays true when the cache is not open or the key is absent; only an IOException makes it
		// false.
		boolean isDel = true;
		try {
			if (mDiskLruCache != null) {
				mDiskLruCache.remove(key);
			}
		} catch (IOException e) {
			isDel = false;
		}
		return isDel;
	}

	/**
	 * 获得缓存图片
	 *
	 * @param urls
	 *            返回的是key集合所对应的bitmap
	 */
	public static Bitmap[] batchGetCacheImg(String[] urls) {
		Bitmap[] imageViews = null;
		if (urls.length == 0) {
			imageViews = new Bitmap[0];
		} else {
			imageViews = new Bitmap[urls.length];
			String key = null;
			// A miss in both caches leaves null at the same index; disk hits are not copied into
			// memory, and disk reads run on the caller's thread.
			for (int i = 0; i < imageViews.length; i++) {
				key = FileUtil.hashKeyForDisk(urls[i]);
				Bitmap bitmap = getBitmapFromMemoryCache(key);
				Log.i("TAG", "从内存缓存获取" + key + " value" + bitmap);
				if (bitmap == null) {
					bitmap = getBitmapFromSdCache(key);
					if (bitmap == null) {
						imageViews[i] = null;
					} else {
						imageViews[i] = bitmap;
					}
				} else {
					imageViews[i] = bitmap;
				}
			}

		}
		return imageViews;
	}

	public void execute() {
		// Uses the shared pool instead of the AsyncTask default executor, so loaders run in
		// parallel.
		super.executeOnExecutor(allTaskExecutor);
	}

	public void setCallBack(loadCallBack callBack) {
		this.callBack = callBack;
	}

}
