package com.solviro.reader.model.domain;

import com.solviro.reader.dic.EnumEmoticon;

import java.util.List;

/**
 * One tab of the emoticon input: its icon and its emoticons, NORMAL size unless set.
 */
public class EmoticonGroup {
	private int icon;
	private List<EnumEmoticon> emoticonList;
	private EnumEmoticon.EmoticonType type = EnumEmoticon.EmoticonType.NORMAL;

	public EmoticonGroup(int icon, List<EnumEmoticon> emoticonList) {
		this.icon = icon;
		this.emoticonList = emoticonList;
	}

	public List<EnumEmoticon> getEmoticonList() {
		return emoticonList;
	}

	public EnumEmoticon.EmoticonType getType() {
		return type;
	}

	public void setType(EnumEmoticon.EmoticonType type) {
		this.type = type;
	}
}
