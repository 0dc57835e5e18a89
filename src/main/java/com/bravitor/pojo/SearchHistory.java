package com.bravitor.pojo;

/**
 * A family member that a chat can be filed under.
 */
public class SearchHistory {
	private String name;
	/**
	 * The id is 0 when never filled.
	 */
	private int familyMemberId;

	public String getName() {
		return name;
	}

	public int getFamilyMemberId() {
		return familyMemberId;
	}
}
