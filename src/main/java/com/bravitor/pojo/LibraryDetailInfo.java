/*
 * Read-only bean: list holds one LibraryDetailItem per book. Like every field here it stays null,
 * not empty, when nothing filled it, so callers check it before iterating.
 */
package com.bravitor.pojo;

import java.util.List;

/**
 * 医学库词条详情: the whole reply of the modern and old book requests.
 */
public class LibraryDetailInfo {
	private List<LibraryDetailItem> list;
	private String type;
	private String oldBookNum;
	private String picurl;
	private String title;
	private String summary;
	private String url;

	public List<LibraryDetailItem> getList() {
		return list;
	}

	public String getType() {
		return type;
	}

	public String getOldBookNum() {
		return oldBookNum;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}
}
