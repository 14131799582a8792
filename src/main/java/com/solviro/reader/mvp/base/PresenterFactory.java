/*
 * Maps an EnumPresenterType to a newly created presenter, giving a fresh instance on each call.
 */
package com.solviro.reader.mvp.base;

import com.solviro.reader.dic.EnumPresenterType;
import com.solviro.reader.mvp.presenter.BookLibraryPresenter;
import com.solviro.reader.mvp.presenter.BookLibrarySortPresenter;
import com.solviro.reader.mvp.presenter.NewBookLibraryPresenter;
import com.solviro.reader.mvp.presenter.ReadHistoryPresenter;

/**
 * @ClassName: PresenterFactory
 * @Description:工厂方法生成Presenter
 *
 */

public class PresenterFactory {

    /**
     * A constant without a case returns null, and a null presenterType throws NullPointerException
     * at the switch; the raw BasePresenter type leaves callers to cast to concrete view and model
     * types.
     */
    public static BasePresenter createPresenter(EnumPresenterType presenterType) {
        BasePresenter presenterImpl = null;
        switch (presenterType) {
            case READHISTORYPRESENTER:
                presenterImpl = new ReadHistoryPresenter();
                break;
            case BOOKLIBRARYPRESENTER:
                presenterImpl = new BookLibraryPresenter();
                break;
            case BOOKLIBRARYNEWPRESENTER:
                presenterImpl = new NewBookLibraryPresenter();
                break;
            case BOOKSORTPRESENTER:
                presenterImpl = new BookLibrarySortPresenter();
                break;
            default:
                break;
        }
        return presenterImpl;
    }
}
