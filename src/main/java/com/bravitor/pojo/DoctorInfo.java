/*
 * Read-only bean with getters and no setters, so its private fields stay null or 0 unless filled
 * by reflection. The three unread counts are kept as text, while portraitId, inServicePhone and
 * qualificationStatus are ints.
 */
package com.bravitor.pojo;

/**
 * 首页医生信息: the whole reply of /index/doctorInfo.action.
 */
public class DoctorInfo {
	private String serivcechatNoReader;
	private String familychatNoReader;
	private String orderNoReader;
	private int portraitId;
	private String name;
	private String hospital;
	private int inServicePhone;
	private int qualificationStatus;
	private String tag;
	private String alias;

	/**
	 * The getter follows the field's spelling.
	 */
	public String getSerivcechatNoReader() {
		return serivcechatNoReader;
	}

	public String getFamilychatNoReader() {
		return familychatNoReader;
	}

	public String getOrderNoReader() {
		return orderNoReader;
	}

	public int getPortraitId() {
		return portraitId;
	}

	public String getName() {
		return name;
	}

	public String getHospital() {
		return hospital;
	}

	public int getInServicePhone() {
		return inServicePhone;
	}

	public int getQualificationStatus() {
		return qualificationStatus;
	}

	public String getTag() {
		return tag;
	}

	public String getAlias() {
		return alias;
	}
}
