package com.solviro.reader.mvp.callback;

/**
 * Result of one request: the parsed reply, or the failure message (may be null).
 */
public interface INetCallBack<T> {
	void onSuccess(T result);

	void onFail(String msg);
}
