/*
 * Three text fields with getters only; askTime is kept as text and never parsed here.
 */
package com.bravitor.pojo;

/**
 * 诊断记录 of a family.
 */
public class FamilyRecordInfo {
	private String name;
	private String context;
	private String askTime;

	public String getName() {
		return name;
	}

	public String getContext() {
		return context;
	}

	public String getAskTime() {
		return askTime;
	}
}
