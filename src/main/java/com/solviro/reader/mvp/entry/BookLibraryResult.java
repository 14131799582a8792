/*
 * Gson target for the library's category list: data holds one BookLibraryType per category, with
 * its id, description, icon url and book count. A reply without data leaves getData() returning
 * null.
 */
package com.solviro.reader.mvp.entry;

import java.util.List;

/**
 * The library's category list (Gson, by field name).
 */
public class BookLibraryResult {

	private List<BookLibraryType> data;

	public List<BookLibraryType> getData() {
		return data;
	}

	public static class BookLibraryType {
		private int id;
		private String desc;
		private String iconUrl;
		private int count;

		public int getId() {
			return id;
		}

		public String getDesc() {
			return desc;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public int getCount() {
			return count;
		}
	}
}
