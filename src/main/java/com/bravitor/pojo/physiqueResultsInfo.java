/*
 * Mutable pair of text values, both null until set; the setters store whatever they are given.
 */
package com.bravitor.pojo;

/**
 * 体检结果: one name and its value.
 */
public class physiqueResultsInfo {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
