/*
 * Tracks paging for a scrolling list: when the last item comes into view it advances currentPage
 * and asks for the next page, then waits for loadComplete before asking again. The footer view is
 * shown or hidden according to whether the last page has been reached.
 */
package com.lorvania.common;

import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;

public class ListScrollListener implements AbsListView.OnScrollListener {

	public interface LoadNextPage {
		public void loadNext();
	}

	private LoadNextPage next;
	public int currentPage = 1;
	public boolean isLastPage = false;
	public boolean isBottom = false;
	public boolean loadMore = true;// 初次初始化加载数据
	private View footerView;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && isLastPage) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
			} else {
				if (footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last item is visible, e.g. first 10 plus 8 visible equals a total of 18.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
			// loadMore blocks further requests until loadComplete; currentPage is raised before
			// the callback so loadBefore sends the new page number.
			if ((!isLastPage) && (totalItemCount > 1) && loadMore ) {
				loadMore = false;
				currentPage++;
				if (next != null) {
					next.loadNext();// 回调接口
				}
			}
		} else {
			isBottom = false;
		}
	}

	public void loadBefore(JSONObject jsonObject) {
		jsonObject.put("page", currentPage);
	}

	/**
	 * 获得数据之后再调用
	 *
	 * @param totalCount
	 * @param pageSize
	 */
	public void loadComplete(int totalCount, int pageSize) {
		loadMore = true;
		int pageSize2;
		// Ceiling division: 45 items at 10 per page give 5 pages; a pageSize of 0 throws
		// ArithmeticException.
		if (totalCount % pageSize == 0) {
			pageSize2 = totalCount / pageSize;
		} else {
			pageSize2 = totalCount / pageSize + 1;
		}
		if (currentPage >= pageSize2) {// 加载到最后一页的时候,设置为真
			isLastPage = true;
			if (footerView != null) {
				footerView.setVisibility(View.INVISIBLE);
			}
		}else {
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setNext(LoadNextPage next) {
		this.next = next;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}
}
