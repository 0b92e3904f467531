/*
 * Hands out page numbers 1, 2, 3 and stops at the last page once the total is known.
 */
package com.lorvania.api;

/**
 * 分页：每页 rowNum 条，知道总数后不超过最后一页
 */
public class PageManager {

	private int rowNum;

	private int page = 0;

	// 总页数，-1 为未知
	private int totalPage = -1;

	public PageManager(String rowNum) {
		this.rowNum = Integer.parseInt(rowNum);
	}

	/**
	 * 第一次为 1，之后每次取下一页
	 */
	public synchronized int getNextPage() {
		// With totalPage 3, calls return 1, 2, 3, 3. With totalPage 0 the first call still returns
		// 1.
		if (page < 1 || totalPage < 0 || page < totalPage) {
			page++;
		}
		return page;
	}

	/**
	 * 服务器返回的总条数，不是数字时忽略
	 */
	public synchronized void setTotalSize(String total) {
		try {
			int size = Integer.parseInt(total.trim());
			// Rounds up: 25 rows at 10 per page gives 34 / 10 = 3. Null or non-numeric text, or a
			// zero rowNum, throws and is ignored.
			totalPage = (size + rowNum - 1) / rowNum;
		} catch (Exception e) {
		}
	}
}
