/*
 * Names the source a request or record came from, each with a byte code and a display label, and
 * resolves codes back to constants.
 */
package com.solviro.reader.dic;

/**
 * 来源类型
 */
public enum EnumFromType {

	/**
	 * All and WEB share the same label, so the label alone cannot tell them apart.
	 */
	All((byte) 0, "PC站"),
	WEB((byte) 1, "PC站"),
	WAP((byte) 2, "手机站"),
	ANDROID((byte) 3, "Android客户端"),
	IOS((byte) 4, "iPhone客户端"),
	WEIXIN_SOFT((byte) 5, "微信小程序");

	private byte value;
	private String desc;

	private EnumFromType(byte value, String desc){
		this.value = value;
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}
	public byte getValue() {
		return value;
	}

	public static EnumFromType getEnum(byte type){
		for(int i = 0; i < EnumFromType.values().length; i++){
			if(EnumFromType.values()[i].getValue() == type){
				return EnumFromType.values()[i];
			}
		}
		return null;
	}

	/**
	 * The byte code is widened to int before the comparison. An int outside the byte range, such
	 * as 259, therefore returns null instead of wrapping to 3.
	 */
	public static EnumFromType getEnum(int type){
		for(int i = 0; i < EnumFromType.values().length; i++){
			if(EnumFromType.values()[i].getValue() == type){
				return EnumFromType.values()[i];
			}
		}
		return null;
	}

}
