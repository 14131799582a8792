/*
 * One search term and its time; searchTime can be set but has no getter.
 */
package com.solviro.reader.model.domain;

/**
 * 搜索历史（SearchHistory 表）
 */
public class SearchHistory {
	private String searchName;
	private long searchTime;

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
