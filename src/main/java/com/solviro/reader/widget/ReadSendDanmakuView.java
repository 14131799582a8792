/*
 * Input bar for typing a danmaku comment. After inflation it wires the edit field, send button and
 * close control to onClick, which hands send and close to an optional listener; clearEditText lets
 * the owner reset the field, for example after a send.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solviro.reader.R;

/**
 * 用来发送弹幕的编辑页面
 *
 * @className com.solviro.reader.widget.ReadSendDanmakuView
 */
public class ReadSendDanmakuView extends LinearLayout implements View.OnClickListener{
	
	private EditText editText;
	private Button button_send;
	private View button_close;
	private IReadSendDanmakuViewListener danmakuViewListener;	

	public void setListener(IReadSendDanmakuViewListener danmakuViewListener) {
		this.danmakuViewListener = danmakuViewListener;
	}

	public ReadSendDanmakuView(Context context) {
		super(context);
	}
	
	public ReadSendDanmakuView(Context context , AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		editText = (EditText) findViewById(R.id.editText_danmaku);
		button_send = (Button) findViewById(R.id.button_send_danmaku);
		button_close = findViewById(R.id.button_close);
		editText.setOnClickListener(this);
		button_send.setOnClickListener(this);
		button_close.setOnClickListener(this);
	}
	
	public void clearEditText(){
		// Guards against calls made before inflation, when editText is still null. setText(null)
		// leaves an empty field.
		if(editText != null){
			editText.setText(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a listener every click is dropped. Clicks on the edit field also arrive here but
		// match no case.
		if(danmakuViewListener != null){
			switch (v.getId()) {
			case R.id.button_close:
				danmakuViewListener.clickClose();
				
				break;

			case R.id.button_send_danmaku:
				// The text is passed as typed, possibly empty. The field is not cleared here, so
				// the owner calls clearEditText when it wants that.
				String comment = editText.getText().toString();
				danmakuViewListener.clickSend(comment);
				
				break;
			}
		}
	}
	
	/**
	 * 
	 * @className com.solviro.reader.widget.ReadSendDanmakuView.IReadSendDanmakuViewListener
	 */
	public interface IReadSendDanmakuViewListener{
		
		public void clickClose();
		
		public void clickSend(String comment);
	}
	
}
