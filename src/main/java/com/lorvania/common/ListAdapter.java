/*
 * Base adapter that keeps an untyped item list and forwards each row request to the subclass's
 * getItemView.
 */
package com.lorvania.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类读写 list，实现 getItemView
 */
public abstract class ListAdapter extends BaseAdapter {

	protected List<Object> list = new ArrayList<Object>();

	/**
	 * Does not notify the list, so callers call notifyDataSetChanged after adding.
	 */
	public void addLast(Object obj) {
		list.add(obj);
	}

	/**
	 * 清空数据，由调用者刷新列表
	 */
	public void removeAll() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
