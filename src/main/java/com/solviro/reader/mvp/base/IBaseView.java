package com.solviro.reader.mvp.base;

/**
 * What every MVP view offers its presenter.
 */
public interface IBaseView {
	void setLoadingViewVisibility(int visibility);
}
