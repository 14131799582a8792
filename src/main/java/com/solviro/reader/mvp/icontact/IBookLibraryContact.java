/*
 * Declares the contract for a book library screen whose view binds a JSONObject together with a
 * ModelObserver.Operate value. The presenter is typed on this view and model. The model extends
 * FragmentPageModel instead of BaseNetModel and returns Book lists through INetListCallback for a
 * given key.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetListCallback;
import com.solviro.reader.mvp.model.FragmentPageModel;
import com.solviro.reader.mvp.model.ModelObserver;

import org.json.JSONObject;

public interface IBookLibraryContact {

    interface IBookLibraryView extends IBaseView{
        void bindAdapter(JSONObject jsonObject, ModelObserver.Operate mOperate);
    }

      abstract class IBookLibraryPresenter extends BasePresenter<IBookLibraryView,IBookLibraryModel>{

      }

    abstract class IBookLibraryModel extends FragmentPageModel{
        /**
         * Unlike the JSON callbacks in the other contracts, results arrive as a typed list of
         * Book.
         */
        public abstract void getData(INetListCallback<Book> callback,String key);
    }
}
