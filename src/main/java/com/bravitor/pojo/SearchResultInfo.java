package com.bravitor.pojo;

/**
 * 医学库搜索结果: one word that matched.
 */
public class SearchResultInfo {
	/**
	 * Getter only; null when never filled.
	 */
	private String description;

	public String getDescription() {
		return description;
	}
}
