package com.lorvania.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvania.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 多图选择界面
 */
public class AlbumActivity extends Activity implements AbsListView.OnScrollListener {
	private GridView mGridView;
	AlbumAdapter adapter;

	private static final int SCAN_OK = 1;
	private Button buttonOperate;
	private String[] pathArr;
	private StringBuffer paths = null;

	/**
	 * Runs on the main thread. The scan thread only sends SCAN_OK, so the adapter is always built
	 * and attached on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// paths has a comma after every entry. split drops the trailing empty piece, so
				// "a,b," gives two paths; an empty paths gives none.
				pathArr = paths.length() == 0 ? new String[0] : paths.toString().split(",");
				adapter = new AlbumAdapter(AlbumActivity.this, pathArr,
						mGridView, buttonOperate);
				mGridView.setAdapter(adapter);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_sd_picture_gridview);
		buttonOperate = (Button) findViewById(R.id.button1);
		mGridView = (GridView) findViewById(R.id.common_sd_picture_gridview);
		mGridView.setOnScrollListener(this);
		buttonOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				StringBuffer returnBuff = new StringBuffer();
				// adapter.list holds the selected grid positions in the order they were tapped.
				// The result follows that order, with a comma after each path. Before the scan's
				// result, or without external storage, there is no adapter and nothing is selected.
				List<Integer> selectImgs = adapter == null ? new ArrayList<Integer>() : adapter.list;
				for (int i = 0; i < selectImgs.size(); i++) {
					int indexmg = selectImgs.get(i);
					String imgstr = adapter.getItem(indexmg);
					returnBuff.append(imgstr + ",");
				}
				// The caller reads the "selections" extra and splits it on commas.
				intent.putExtra("selections", returnBuff.toString());
				AlbumActivity.this.setResult(RESULT_OK, intent);
				AlbumActivity.this.finish();
			}
		});
		getImages();

	}

	/**
	 * 使用ContentProvider读取SD卡图片。
	 */
	private void getImages() {
		// Without mounted external storage no scan starts, and the grid stays without an adapter.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储！", Toast.LENGTH_LONG).show();
			return;
		}
		// The MediaStore query runs off the main thread. Its result reaches the UI only through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumActivity.this
						.getContentResolver();
				// 返回图片列表
				Cursor cursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						"bucket_display_name");
				paths = new StringBuffer();
				// Rows come sorted by bucket_display_name. Only paths under /DCIM/Screenshots or
				// /DCIM/Camera are kept; a row without a path is skipped.
				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (path != null && (path.contains("/DCIM/Screenshots")
							|| path.contains("/DCIM/Camera")))// 必须是截图或者拍摄
						paths.append(path + ",");
				}
				cursor.close();
				// Sent after the cursor is closed, so paths is complete before the handler reads
				// it.
				handler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
	}

	/**
	 * Publishes the visible range to NativeImageLoader. lastItemPosition is one past the last
	 * visible item: first 6 with 9 visible gives 6 and 15.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		NativeImageLoader.fristItemPosition = firstVisibleItem;
		NativeImageLoader.lastItemPosition = firstVisibleItem + visibleItemCount;
	}
}
