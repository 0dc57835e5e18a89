/*
 * Read-only bean with a chat page's header fields and its messages in list, which stays null when
 * nothing filled it. maxId, freeClinic and serviceState are held as text, so any numeric use must
 * parse them first. The int ids default to 0.
 */
package com.bravitor.pojo;

import java.util.List;

/**
 * 图文咨询聊天信息: the whole reply of the consultation chat requests.
 */
public class picChatItemInfo {
	private int doctorPortraintId;
	private int doctorId;
	private int patientPortraintId;
	private String maxId;
	private String freeClinic;
	private String serviceState;
	private int userId;
	private String name;
	private List<ChatItemInfo> list;

	public int getDoctorPortraintId() {
		return doctorPortraintId;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public int getPatientPortraintId() {
		return patientPortraintId;
	}

	public String getMaxId() {
		return maxId;
	}

	public String getFreeClinic() {
		return freeClinic;
	}

	public String getServiceState() {
		return serviceState;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public List<ChatItemInfo> getList() {
		return list;
	}
}
