/*
 * Registers five sites, each with a numeric value from 1 to 5 and four string attributes, and
 * getEnum resolves a numeric value back to its constant.
 */
package com.solviro.reader.dic;

public enum EnumSiteType {

	/**
	 * Arguments follow constructor order: value, desc, name, img, domain. Several sites share the
	 * same img and domain strings, so neither one identifies a site by itself.
	 */
	LEMON(1, "lemonyd", "柠檬阅读", "img", "com"),
	RUO_CHU(2, "ruochu", "若初文学", "b", "com"),
	RUO_XIA(3, "ruoxia", "若夏文学", "ruoxia", "com"),
	SN_DREAM(4, "sndream", "少年梦", "img", "cn"),
	ZHANG_WEN(5, "zhangwen", "biubiu小说", "img", "cn");

	private int value;
	private String desc;
	private String name;
	private String img;
	private String domain;

	private EnumSiteType(int value, String desc, String name, String img, String domain) {
		this.value = value;
		this.desc = desc;
		this.name = name;
		this.img = img;
		this.domain = domain;
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}

	public String getDomain() {
		return domain;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear search by value; 0 or any number above 5 returns null.
	 */
	public static EnumSiteType getEnum(int type) {
		EnumSiteType[] status = EnumSiteType.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].getValue() == type) {
				return status[i];
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}
}
