/*
 * Stores a type, the objectId it refers to, a time and a free string; id can be set but has no
 * getter.
 */
package com.solviro.reader.model.domain;

/**
 * 本地消息（LocalMsg 表）
 */
public class LocalMsg {
	private int id;
	private int type;
	private int objectId;
	private long time;
	private String str;

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
