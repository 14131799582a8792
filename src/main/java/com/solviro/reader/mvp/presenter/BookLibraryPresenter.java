/*
 * Builds a BookLibraryModel and attaches an observer that connects it to the view. getModel
 * creates the model and registers the observer. After that, each successful load passes the raw
 * JSON and its Operate value straight to the view's bindAdapter. The start and error hooks only
 * defer to the base observer.
 */
package com.solviro.reader.mvp.presenter;

import com.solviro.reader.mvp.icontact.IBookLibraryContact;
import com.solviro.reader.mvp.model.BookLibraryModel;
import com.solviro.reader.mvp.model.ModelObserver;

import org.json.JSONObject;

public class BookLibraryPresenter extends IBookLibraryContact.IBookLibraryPresenter {

    private ModelObserver modelObserver = new ModelObserver(){

        @Override
        protected void onLoadingStart(Operate operate) {
            super.onLoadingStart(operate);
        }

        @Override
        protected void onLoadingSuccess(JSONObject json, Operate operate) {
            super.onLoadingSuccess(json,operate);
            // A load may finish after the view has been detached, so a null view just drops the
            // result.
            if(baseView != null)
                baseView.bindAdapter(json,operate);

        }

        @Override
        protected void onLoadingError(Operate operate) {
            super.onLoadingError(operate);
        }
    };

    @Override
    public IBookLibraryContact.IBookLibraryModel getModel() {
        BookLibraryModel model = new BookLibraryModel();
        model.addModelObserver(modelObserver);

        return model;
    }
}
