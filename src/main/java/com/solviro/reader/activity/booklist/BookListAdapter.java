package com.solviro.reader.activity.booklist;

import android.content.Context;

import com.solviro.reader.activity.BaseHomeAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Book rows of the category and library lists, drawn by BaseHomeAdapter in the given item layout.
 */
public class BookListAdapter extends BaseHomeAdapter {

    public BookListAdapter(Context context, int resourceId, List<JSONObject> data) {
        super(context, resourceId, data);
    }
}
