/*
 * Plain bean for one chat view: doctor and patient portrait ids, the family list, the message
 * list, the highest message id and the doctor id, read and written only through getters and
 * setters with no checks.
 */
package com.bravitor.pojo;

import java.util.List;

//聊天信息类
public class ChatInfo {
	
	private int doctorPortraintId;//医生头像Id
	private int patientPortraintId;//病人头像Id
	private List<SearchHistory> familyList;//家人列表
	private List<ChatItemInfo> list;//聊天内容
	private String maxId;//不可重复的Id，聊天内容的最大id
    private int doctorId;
	public int getDoctorPortraintId() {
		return doctorPortraintId;
	}
	public void setDoctorPortraintId(int doctorPortraintId) {
		this.doctorPortraintId = doctorPortraintId;
	}
	public int getPatientPortraintId() {
		return patientPortraintId;
	}
	public void setPatientPortraintId(int patientPortraintId) {
		this.patientPortraintId = patientPortraintId;
	}
	public List<SearchHistory> getFamilyList() {
		return familyList;
	}
	public void setFamilyList(List<SearchHistory> familyList) {
		this.familyList = familyList;
	}
	/**
	 * Returns the stored list itself, so edits by a caller change this object.
	 */
	public List<ChatItemInfo> getList() {
		return list;
	}
	public void setList(List<ChatItemInfo> list) {
		this.list = list;
	}
	public String getMaxId() {
		return maxId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public int getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}


}
