/*
 * Lists message categories, each with an int code, a label and a drawable used as its icon.
 * getEnum resolves a code to its category.
 */
package com.solviro.reader.dic;

import com.solviro.reader.R;

/**
 * 消息类型
 */ 
public enum EnumMessageType {
	
	/**
	 * The codes are 1, 2 and 4; there is no 3.
	 */
	NOTIFICATION(1, 		"通知",			R.drawable.icon_message_notification),	
	REPLY(2, 				"评论与回复", 	R.drawable.icon_message_comment),
	FEEDBACK(4, 			"反馈与帮助", 	R.drawable.icon_message_feedback);

	
	private int value;
	private String desc;
	private int icon;
	
	private EnumMessageType(int value, String desc, int icon){
		this.value = value;
		this.desc = desc;
		this.icon = icon;
	}
	
	public String getDesc(){
		return desc;
	}
	public int getIcon() {
		return icon;
	}
	public int  getValue() {
		return value;
	}
	
	/**
	 * Linear scan that returns null for a code such as 0 or 3.
	 */
	public static EnumMessageType  getEnum(int type){
		for(int i=0; i<EnumMessageType.values().length; i++){
			if(EnumMessageType.values()[i].getValue() == type){
				return EnumMessageType.values()[i];
			} 
		}
		return null;		
	}
}
