/*
 * Getters only: bookId defaults to 0 and the two texts to null until filled.
 */
package com.bravitor.pojo;

/**
 * One book's explanation of a word.
 */
public class LibraryDetailItem {
	private int bookId;
	private String bookName;
	private String description;

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getDescription() {
		return description;
	}
}
