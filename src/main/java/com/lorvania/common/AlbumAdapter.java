/*
 * Feeds a grid with image paths, one cell per path, showing each as a 180 by 180 thumbnail from
 * NativeImageLoader plus a mark when it is selected. The selection lives in list as grid
 * positions, in the order they were tapped. Tapping a thumbnail toggles its position and rewrites
 * the operate button's text with the new count. Each thumbnail ImageView is tagged with its path,
 * so a bitmap that arrives later can find the cell still showing that path.
 */
package com.lorvania.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvania.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	/**
	 * Public so the caller can read the picks directly. It holds positions, not paths, and has no
	 * duplicates because a tap only adds a position that is absent.
	 */
	public List<Integer> list = new ArrayList<Integer>();
	private Context context;// 上下文环境
	private String[] imageUris;
	private GridView girdView;
	private Button operateView;

	private LayoutInflater inflater;

	public AlbumAdapter(Context context, String[] imageUris, GridView gridView,
			Button operateView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.operateView = operateView;
		this.imageUris = imageUris;
		this.girdView = gridView;
	}

	@Override
	public int getCount() {
		return imageUris.length;
	}

	@Override
	public String getItem(int position) {
		return imageUris[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_sd_picture_griditem,
					null);
			viewHolder = new ViewHolder();
			viewHolder.selectedView = (ImageView) convertView
					.findViewById(R.id.common_sd_seleced_img);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.common_sd_picture_img);
			// 将viewHolder存储在View中（View基类提供了setTag(Object)）
			// 这样，每个View便有了自己的数据存储空间
			convertView.setTag(viewHolder);
		} else {
			// 重新获取viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell gets the new path as its tag, so a late callback for the cell's old path
		// finds no view and is dropped instead of painting the wrong picture.
		viewHolder.imageView.setTag(path);
		Point p = new Point(180, 180);
		NativeImageLoader nativeloaderInstance = NativeImageLoader
				.getInstance();
		Bitmap bitmap = nativeloaderInstance.loadNativeImage(path, p, position,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path,
							int positions) {
						ImageView mImageView = (ImageView) girdView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});

		if (bitmap != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
		} else {
			// Clears a recycled cell's previous picture until the callback delivers this one.
			viewHolder.imageView.setImageBitmap(null);
		}
		if (!list.contains(position)) {
			viewHolder.selectedView.setVisibility(View.GONE);
		} else {
			viewHolder.selectedView.setVisibility(View.VISIBLE);
		}
		final ViewHolder holder = viewHolder;
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!list.contains(position)) {
					holder.selectedView.setVisibility(View.VISIBLE);
					list.add(position);
				} else {
					holder.selectedView.setVisibility(View.GONE);
					// The Integer cast picks remove(Object): with list [7, 3] and position 3 it
					// removes the value 3 and leaves [7], whereas remove(int) would look for index
					// 3 and throw.
					list.remove((Integer) position);
				}
				operateView.setText("确定（" + list.size() + "）");
			}
		});
		return convertView;
	}

	public List<Integer> getSelections() {
		return list;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public ImageView selectedView;
	}
}
