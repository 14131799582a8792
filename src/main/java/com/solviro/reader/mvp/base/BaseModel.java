package com.solviro.reader.mvp.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Model base: holds the model's running requests, cancelled by destroy().
 */
public abstract class BaseModel {

	private CompositeDisposable disposables = new CompositeDisposable();

	protected void addDisposable(Disposable disposable) {
		disposables.add(disposable);
	}

	public void destroy() {
		disposables.clear();
	}
}
