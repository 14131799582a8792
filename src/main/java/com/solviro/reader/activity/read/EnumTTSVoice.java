/*
 * Lists the text-to-speech voices, each pairing a numeric id and display name with separate online
 * and offline voice id strings, and offers lookup by id plus a shared list of all voices.
 */
package com.solviro.reader.activity.read;

import java.util.ArrayList;
import java.util.List;

public enum EnumTTSVoice {
	VOICE_0(0, "普通女声", "0","5"),
	VOICE_1(1, "普通男声", "1","2"),
	VOICE_2(2, "特别男声", "2","6"),
	VOICE_3(3, "情感男声", "3","6"),
	VOICE_4(4, "可爱女声", "4","13")
	;
	
	private int id;
	private String name;
	private String voiceId;
	/**离线包所需要的id与在线参数不同**/
	private String voiceIdOffLine;
	
	/**
	 * Filled once by the static block with every constant in declaration order; getOnlineVoice
	 * hands out this same list instance.
	 */
	private static List<EnumTTSVoice> onlineVoice = new ArrayList<EnumTTSVoice>();
	
	static{
		for (EnumTTSVoice enumTTSVoice : EnumTTSVoice.values()) {
			onlineVoice.add(enumTTSVoice);
		}
	}
	
	private EnumTTSVoice(int id, String name, String voiceId, String voiceIdOffLine){
		this.id = id;
		this.name = name;
		this.voiceId = voiceId;
		this.voiceIdOffLine = voiceIdOffLine;
	}
	
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVoiceId() {
		return voiceId;
	}

	public String getVoiceIdOffLine() {
		return voiceIdOffLine;
	}

	/**
	 * 获取在线版本中的音色
	 */
	public static List<EnumTTSVoice> getOnlineVoice() {
		return onlineVoice;
	}
	

	/**
	 * Scans the constants in order; an id with no match, e.g. 7, falls back to VOICE_0 rather than
	 * returning null.
	 */
	public static EnumTTSVoice getEnum(int id) {
		for (EnumTTSVoice enumTTSVoice : EnumTTSVoice.values()) {
			if (enumTTSVoice.getId() == id) {
				return enumTTSVoice;
			}
		}
		return VOICE_0;
	}
}
