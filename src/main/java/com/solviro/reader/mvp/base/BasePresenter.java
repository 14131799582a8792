/*
 * Base presenter that ties a view to a model supplied by getModel and tracks RxJava subscriptions.
 * attachView must run first. It stores the view and fetches the model. When the model is a
 * FragmentPageModel, it also registers a ModelObserver that turns loading start, success and error
 * into calls on an IFragmentBaseView. setUrl and loadData act only on a FragmentPageModel, and
 * detachView undoes attachView, clears subscriptions and destroys the model.
 */
package com.solviro.reader.mvp.base;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.solviro.reader.mvp.icontact.IBaseFragmentContact;
import com.solviro.reader.mvp.model.FragmentPageModel;
import com.solviro.reader.mvp.model.ModelObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * @ClassName: BasePresenter
 * @Description:Presenter的基类
 *
 */

public abstract class BasePresenter<V extends IBaseView, M extends BaseModel> {

    //对fragmen或者Activity的弱引用
    private WeakReference<V> weakReference;

    protected V baseView;
    protected final int GONE = View.GONE;
    protected final int VISIBLE = View.VISIBLE;
    protected final int INVISIBLE = View.INVISIBLE;
    public M model;
    /**
     * Holds subscriptions added by subclasses through addDisposable; detachView clears it, which
     * disposes them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private ModelObserver modelObserver;

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private Gson gson;

    public BasePresenter() {
        gson = new Gson();
        // Kept in a field so detachView removes the same instance that attachView added.
        modelObserver = new ModelObserver() {
            @Override
            public void onLoadingStart(Operate operate) {
                // Views that are not IFragmentBaseView ignore all three events; for those that
                // are, a new load hides the network error view and shows loading with the model's
                // hasMore value.
                if (baseView instanceof IBaseFragmentContact.IFragmentBaseView) {
                    ((IBaseFragmentContact.IFragmentBaseView) baseView).upDataNetErrorView(GONE);
                    ((IBaseFragmentContact.IFragmentBaseView) baseView).upDataLoadingView(true, operate, isHasMore());
                }
            }

            @Override
            public void onLoadingSuccess(JSONObject response, Operate operate) {
                if (baseView instanceof IBaseFragmentContact.IFragmentBaseView) {
                    ((IBaseFragmentContact.IFragmentBaseView) baseView).upDataLoadingView(false, operate, isHasMore());
                }
            }

            @Override
            public void onLoadingError(Operate operate) {
                // An error shows the empty view for this operate and then the loading error.
                if (baseView instanceof IBaseFragmentContact.IFragmentBaseView) {
                    ((IBaseFragmentContact.IFragmentBaseView) baseView).upDataEmptyView(true, operate);
                    ((IBaseFragmentContact.IFragmentBaseView) baseView).upDataLoadingError();
                }
            }
        };
    }

    public <T> T convertBean(String json, Class<T> bean) {
        return gson.fromJson(json, bean);
    }

    /**
     * 当Presenter被创建的时候 调用
     *
     * @param view
     */
    @CallSuper
    public void attachView(V view) {
        weakReference = new WeakReference<V>(view);
        baseView = weakReference.get();
        // model stays null until this runs, so setUrl and loadData called earlier do nothing.
        model = getModel();
        if (model instanceof FragmentPageModel) {
            ((FragmentPageModel)model).addModelObserver(modelObserver);
        }
    }

    /**
     * Returns the view itself when it is an Activity, or the host of a support Fragment; returns
     * null when no view is attached or the fragment has no host.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (baseView != null) {
            if (baseView instanceof Activity) {
                activity = (Activity) baseView;
            } else if (baseView instanceof Fragment) {
                Fragment fragment = (Fragment) baseView;
                activity = fragment.getActivity();
            }
        }
        return activity;
    }


    /**
     * Models other than FragmentPageModel always report no further pages.
     */
    private boolean isHasMore() {
        boolean result = false;
        if (model instanceof FragmentPageModel) {
            result = ((FragmentPageModel) model).hasMore();
        }
        return result;
    }

    public abstract M getModel();

    /**
     * 当Presenter被销毁的时候 调用
     */
    @CallSuper
    public void detachView() {
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
        baseView = null;
        disposables.clear();
        if (model instanceof FragmentPageModel) {
            ((FragmentPageModel)model).removeModelObserver(modelObserver);
        }
        // destroy is called on model directly, so detachView expects attachView to have set a
        // non-null model.
        model.destroy();
        model = null;
    }

    public void setUrl(String url) {
        if (model != null && model instanceof FragmentPageModel) {
            ((FragmentPageModel)model).setRequestUrl(url);
        }
    }

    public void loadData(ModelObserver.Operate operate) {
        // The first argument is true for every operate except ADD: ADD gives false and any other
        // Operate value gives true; operate is passed along as well.
        if (model != null && model instanceof FragmentPageModel) {
            ((FragmentPageModel)model).tryToLoadData(operate != ModelObserver.Operate.ADD, operate);
        }
    }
}
