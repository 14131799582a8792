package com.solviro.reader.dic;

/**
 * 书架检查任务的广播类型（intent_filter_service_check 的 type 值）
 */
public enum EnumServiceType {
	START(1), RESTART(2), STOP(3);

	private int value;

	private EnumServiceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static EnumServiceType getEnum(int type) {
		for (EnumServiceType e : EnumServiceType.values()) {
			if (e.getValue() == type) {
				return e;
			}
		}
		return null;
	}
}
