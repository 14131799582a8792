/*
 * Bookshelf ListView that acts as the click listener for its book grid items. It turns each item
 * view into its adapter position with getPositionForView and forwards that position, plus the
 * index received, to an optional ShelfListViewListener.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 书架的ListView定义
 *  
 * @className com.solviro.reader.widget.ShelfListView
 */
public class ShelfListView extends ListView implements BookGridItemView.BookGridItemViewListener {
	
	private ShelfListViewListener listener;

	public ShelfListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShelfListView(Context context) {
		super(context);
	}

	/**
	 * 条目点击的回调 
	 */
	public ShelfListViewListener getListener() {
		return listener;
	}

	/**
	 * 条目点击的回调 
	 */
	public void setListener(ShelfListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void click(View itemView, int index) {
		// getPositionForView returns INVALID_POSITION when the view is not inside a visible row,
		// and that value is forwarded unchanged. With no listener set, the event is dropped.
		int position = getPositionForView(itemView);
		if (listener != null) {
			listener.click(position, index);
		}
	}

	@Override
	public void clickLong(View itemView, int index) {
		int position = getPositionForView(itemView);
		if (listener != null) {
			listener.clickLong(position, index);
		}
	}
	
	/**
	 *  条目点击的回调接口
	 *  
	 * @className com.solviro.reader.widget.ShelfListView.ShelfListViewListener
	 */
	public interface ShelfListViewListener {
		
		public void click(int position, int index);
		
		public void clickLong(int position, int index);
	}

}
