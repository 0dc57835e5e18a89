package com.bravitor.pojo;

/**
 * 论坛帖子 in the home list.
 */
public class BBSInfo {
	/**
	 * No setters: callers only read, and fields never filled stay 0 or null.
	 */
	private int id;
	private String description;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
