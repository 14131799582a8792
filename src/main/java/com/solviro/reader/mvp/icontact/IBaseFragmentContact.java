package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.model.ModelObserver.Operate;

/**
 * Contract of the paged list fragments (BaseMvpFragment): BasePresenter drives their loading,
 * empty and error views from the model's loading events.
 */
public interface IBaseFragmentContact {

	interface IFragmentBaseView extends IBaseView {
		void upDataLoadingView(boolean isLoading, Operate operate, boolean isHasMore);

		void upDataLoadingError();

		void upDataNetErrorView(int visibility);

		void upDataEmptyView(boolean isEmpty, Operate operate);
	}
}
