/*
 * Plain bean describing one family in a list: unread count, members, name, end data, several image
 * ids and the family service id. It has no logic; each accessor reads or writes its field
 * directly.
 */
package com.bravitor.pojo;

import java.util.List;

public class FamilyInfo {
	/**
	 * The unread count is stored as a String, so callers must parse it before doing arithmetic.
	 */
	private String familychatNoReader;//未读数
	private List<FamilyMemberInfo> familyList;
	private String familyname;//家庭名称
	private String endData;//结束数据
	private int picId;//头像Id
	/**
	 * A separate int from picId and patientPortraintId; each id stays 0 until set.
	 */
	private int portraitId;
	private int patientPortraintId;//病人头像Id
	private int serviceId;//家庭服务Id
	
	public String getFamilychatNoReader() {
		return familychatNoReader;
	}
	public void setFamilychatNoReader(String familychatNoReader) {
		this.familychatNoReader = familychatNoReader;
	}
	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}
	public int getPortraitId() {
		return portraitId;
	}
	public void setPortraitId(int portraitId) {
		this.portraitId = portraitId;
	}
	public int getPatientPortraintId() {
		return patientPortraintId;
	}
	public void setPatientPortraintId(int patientPortraintId) {
		this.patientPortraintId = patientPortraintId;
	}
	public String getFamilyname() {
		return familyname;
	}
	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}
	public String getEndData() {
		return endData;
	}
	public void setEndData(String endData) {
		this.endData = endData;
	}
	public List<FamilyMemberInfo> getFamilyList() {
		return familyList;
	}
	public void setFamilyList(List<FamilyMemberInfo> familyList) {
		this.familyList = familyList;
	}
	
	
}
