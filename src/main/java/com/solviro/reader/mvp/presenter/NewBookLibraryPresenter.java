/*
 * Loads the bookstore listing from "/search/bookstore" without parameters and binds it to the
 * view. Success hides the loading view, clears the empty state, parses the JSON with the shared
 * Gson into a BookLibraryResult and binds its data. Failure hides the loading view and shows the
 * empty state.
 */
package com.solviro.reader.mvp.presenter;

import android.view.View;

import com.google.gson.Gson;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.entry.BookLibraryResult;
import com.solviro.reader.mvp.icontact.IBookLibrarysContact;
import com.solviro.reader.mvp.model.NewBookLibraryModel;

import java.util.HashMap;

import org.json.JSONObject;

public class NewBookLibraryPresenter extends IBookLibrarysContact.IBookLibraryPresenter {

    Gson gson = new Gson();

    @Override
    public IBookLibrarysContact.IBookLibraryModel getModel() {
        return new NewBookLibraryModel();
    }

    @Override
    public void loadData() {
        // Dereferences baseView before any check, so loadData must only be called while a view is
        // attached.
        baseView.setLoadingViewVisibility(View.VISIBLE);
        model.loadData("/search/bookstore", new HashMap<String, String>(), new INetCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    baseView.upDataEmptyView(false);
                    // Goes through the JSON string form, because Gson maps text, not org.json
                    // objects.
                    BookLibraryResult result = gson.fromJson(json.toString(), BookLibraryResult.class);
                    baseView.bindAdapter(result.getData());
                }
            }

            @Override
            public void onFail(String msg) {
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    baseView.upDataEmptyView(true);
                }
            }
        });
    }}
