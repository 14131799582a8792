/*
 * Declares the contract for a book library overview. The presenter's loadData takes no arguments.
 * The model loads JSON from a url and parameter map, and the view receives BookLibraryType groups
 * and an empty-state flag.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.entry.BookLibraryResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IBookLibrarysContact {

    interface IBookView extends IBaseView{
        void bindAdapter(List<BookLibraryResult.BookLibraryType> types);
        void upDataEmptyView(boolean isEmpty);
    }

    /**
     * This shares its simple name with IBookLibraryContact.IBookLibraryPresenter, so code that
     * uses both must qualify it with the enclosing interface.
     */
    abstract class IBookLibraryPresenter extends BasePresenter<IBookView,IBookLibraryModel>{
        public abstract void loadData();
    }

    abstract class IBookLibraryModel extends BaseNetModel{
        public abstract void loadData(String url, Map<String, String> map, INetCallBack<JSONObject> callback);
    }
}
