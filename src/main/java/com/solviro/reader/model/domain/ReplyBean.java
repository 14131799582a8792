package com.solviro.reader.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A comment or reply, read with Gson from the comment JSON.
 */
public class ReplyBean {
	private int id;
	private String content;
	private long createTime;
	private int replyCount;
	private boolean top;
	private boolean best;
	private int good;
	@SerializedName("GoodCancel")
	private boolean goodCancel;
	private UserBean user;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isBest() {
		return best;
	}

	public int getGood() {
		return good;
	}

	/**
	 * True when the reader has liked it (and may take the like back).
	 */
	public boolean isGoodCancel() {
		return goodCancel;
	}

	public UserBean getUser() {
		return user;
	}

	public static class UserBean {
		private int id;
		private String name;
		private String iconUrlSmall;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIconUrlSmall() {
			return iconUrlSmall;
		}
	}
}
