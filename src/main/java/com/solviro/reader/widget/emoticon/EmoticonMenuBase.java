/*
 * Base layout for emoticon pickers that stores one EmoticonMenuListener, which subclasses notify
 * when an emoticon or the delete image is tapped.
 */
package com.solviro.reader.widget.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solviro.reader.dic.EnumEmoticon;

public class EmoticonMenuBase extends LinearLayout {
	/**
	 * Protected so that subclasses can call it. It stays null until set, and each set replaces the
	 * previous listener.
	 */
	protected EmoticonMenuListener listener;

	public EmoticonMenuBase(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi") 
	public EmoticonMenuBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public EmoticonMenuBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	

	
	/**
	 * 设置表情监听
	 * @param listener
	 */
	public void setOnEmoticonMenuListener(EmoticonMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * The callbacks a picker uses to report emoticon choices and delete taps to its owner.
	 */
	public interface EmoticonMenuListener {
		/**
		 * 当表情被选中时被调用
		 * @param expression
		 */
		public void onExpressionClicked(EnumEmoticon expression);

		/**
		 * 当删除图片被点击时被调用
		 */
		public void onDeleteImageClicked();
	}
	
}
