/*
 * Lists message type codes for chapter, volume, book, shelf and session events, each with an int
 * code and a label. getEnum maps a code back to its constant.
 */
package com.solviro.reader.dic;

/*
 * MQTTtype 多对话类型
 */
public enum EnumMQTTType {
	NONE(0, ""),
	CHAPTER_ADD(1,"章节发布"),
	CHAPTER_DEL(2, "章节删除"),
	CHAPTER_EDIT(3, "章节修改"),
	BOOK_EDIT(4, "作品修改"),
	BOOK_DEL(5, "作品删除"),
	BOOK_SORT(6, "作品排序"),
	/**
	 * Code 19 is declared between 6 and 7, so ordinal order differs from code order.
	 */
	VOLUME_ADD(19, "卷添加"),
	VOLUME_EDIT(7, "卷修改"),
	VOLUME_DEL(8, "卷删除"),
	SHELF_ADD(9, "添加收藏"),
	SHELF_DEL(10, "删除收藏"),
	BOOKMARK(11, "阅读进度"),
	VISITOR(12, "已阅读"),
	SHELF_YES(13, "接受更新"),
	SHELF_NO(14, "不接受更新"),
	LOGOUT(15, "不再连接"),
	BAIDU_UID(20, "客户端发送绑定的百度id"),


	SHELF_UPDATE(30,"更新书架");


	
	private int value;
	private String desc;
	private EnumMQTTType(int value, String desc){
		this.value = value;
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}
	public int  getValue() {
		return value;
	}


	
	/**
	 * Returns null for unlisted codes, including 16 to 18 and 21 to 29.
	 */
	public static 	EnumMQTTType  getEnum(int type){
		for(int i=0; i<EnumMQTTType.values().length; i++){
			if(EnumMQTTType.values()[i].getValue() == type){
				return EnumMQTTType.values()[i];
			}
		}
		return null;
	}
}
