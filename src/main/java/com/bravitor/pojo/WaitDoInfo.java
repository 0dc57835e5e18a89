package com.bravitor.pojo;

/**
 * 待办事项: the text, the kind of business and the id it refers to.
 */
public class WaitDoInfo {
	private String description;
	/**
	 * businessType says how to read businessReferId; both are 0 when never filled.
	 */
	private int businessType;
	private int businessReferId;

	public String getDescription() {
		return description;
	}

	public int getBusinessType() {
		return businessType;
	}

	public int getBusinessReferId() {
		return businessReferId;
	}
}
