/*
 * state and data are set separately; data stays null until setData is called, whatever state says.
 */
package com.solviro.reader.model.domain;

/**
 * 读取章节的结果。state: 1 成功（data 为正文），2 校验失败，3 无内容，4 校验失败且无读存储权限
 */
public class ChapterResult {
	private int state;
	private String data;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
