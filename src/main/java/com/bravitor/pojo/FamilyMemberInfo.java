/*
 * Four text fields with getters only; with no setter or constructor they stay null unless filled
 * by reflection.
 */
package com.bravitor.pojo;

/**
 * 家庭成员 as the family list shows it.
 */
public class FamilyMemberInfo {
	private String name;
	private String physiqueAswerReport;
	private String allergy;
	private String diagnosis;

	public String getName() {
		return name;
	}

	public String getPhysiqueAswerReport() {
		return physiqueAswerReport;
	}

	public String getAllergy() {
		return allergy;
	}

	public String getDiagnosis() {
		return diagnosis;
	}
}
