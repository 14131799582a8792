/*
 * Declares the contract for a reading history list of Book items. It covers loading the list,
 * clicking an item, clearing all history and deleting one entry. The view is given the whole list
 * on load and on clear, and only a position when one entry goes.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.mvp.base.BaseModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetListCallback;

import java.util.List;

public interface IReadHistoryContact {

    interface IReadHistoryView extends IBaseView{
        void setAdapter(List<Book> books);

        /**
         * This takes a Book list, so after a clear the view is handed a list to show rather than
         * only a signal.
         */
        void notifyClearHistory(List<Book> books);

        void notifyDelOneItem(int subPosition);
    }

    /**
     * delOneItemClick takes a book id and type, but the view is only told the position when an item
     * is removed.
     */
    abstract class IReadHistoryPresenter extends BasePresenter<IReadHistoryView,IReadHistoryModel>{

        public abstract void getData();

        public abstract void onItemClick(int position);

        public abstract void clearHistory();

        public abstract void delOneItemClick(int bookId,int bookType);

    }

    /**
     * This extends BaseModel, not BaseNetModel, yet still delivers its results through
     * INetListCallback.
     */
    abstract class IReadHistoryModel extends BaseModel{
        public abstract void getData(INetListCallback<Book> list);

    }
}
