/*
 * Serializable holder of one string, the movie image reference, with plain accessors.
 */
package com.lorvania.entity;

import java.io.Serializable;

/**
 * 样例影片
 */
public class Movie implements Serializable {

	// 图片，drawable 的 id 文本
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
