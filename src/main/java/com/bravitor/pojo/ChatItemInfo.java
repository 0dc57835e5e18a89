/*
 * Mutable bean for one chat message. Its setters store values without checks, and title and url
 * have getters but no setter here. Numbers default to 0 and the other fields to null until set.
 */
package com.bravitor.pojo;

import java.util.List;

/**
 * 一条聊天内容: sendStatus and picPath are kept on the device only (0 sent, 1 sending, 2 failed; the local path of a picture being sent).
 */
public class ChatItemInfo {
	private boolean doctor;
	private int picId;
	private String content;
	private int type;
	private String title;
	private String url;
	private List<String> keywordList;
	/**
	 * A new object starts at 0, which the class comment reads as sent, until setSendStatus is
	 * called.
	 */
	private int sendStatus;
	private String picPath;

	public boolean isDoctor() {
		return doctor;
	}

	public void setDoctor(boolean doctor) {
		this.doctor = doctor;
	}

	/**
	 * Holds 0 until setPicId is called.
	 */
	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Can be null, not an empty list, when nothing was set.
	 */
	public List<String> getKeywordList() {
		return keywordList;
	}

	public void setKeywordList(List<String> keywordList) {
		this.keywordList = keywordList;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
