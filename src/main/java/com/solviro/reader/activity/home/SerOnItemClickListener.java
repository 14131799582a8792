/*
 * An item-click listener whose click handler does nothing, declared Serializable so an instance
 * can travel inside a Bundle or Intent extra.
 */
package com.solviro.reader.activity.home;

import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

public class SerOnItemClickListener implements android.widget.AdapterView.OnItemClickListener,Serializable {
    public SerOnItemClickListener() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
