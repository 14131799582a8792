package com.solviro.reader.mvp.callback;

import java.util.List;

/**
 * Result of a list load: the items, or a failure.
 */
public interface INetListCallback<T> {
	void onSuccess(List<T> list);

	void onFail();
}
