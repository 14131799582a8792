/*
 * Lists the gifts a reader can give an author, each with a numeric code, a price, a name and unit,
 * an asset path, a slogan and two Android drawable ids. getEnum maps a stored code back to its
 * constant.
 */
package com.solviro.reader.dic;

import com.solviro.reader.R;

/*打赏类型
*/
public enum EnumDonateType{
	/**张 */
	PAPER(1, 100,"宣纸","张","/assets/donate/paper.png","支持作者文笔灿烂，落纸如飞",R.drawable.tools_paper,R.drawable.tools_paper),
	/**支*/
	BRUSH(2, 500,"毛笔","支","/assets/donate/brush.png","支持作者文思泉涌，妙笔生花",R.drawable.tools_brush,R.drawable.tools_brush),
	/**个*/
	INKSTONE(3, 1000,"砚台","个","/assets/donate/inkstone.png","支持作者落笔如龙，墨香四溢",R.drawable.tools_inkstone,R.drawable.tools_inkstone),
	/**栋*/
	COTTAGE(4, 5000,"草房","栋","/assets/donate/cottage.png","支持作者笔走游龙，立业成家",R.drawable.tools_cottage,R.drawable.tools_cottage),
	/**个 */
	FARMLAND(5, 10000,"良田十亩","个","/assets/donate/framland.png","支持作者笔下生花，财源广进",R.drawable.tools_grainfield,R.drawable.tools_grainfield),
	/**栋 */
	VILLA(6, 50000,"红木官邸","栋","/assets/donate/villa.png","支持作者大笔如椽，登科及第",R.drawable.tools_house,R.drawable.tools_house),
	;

	private int value;
	private String desc;
	/**
	 * Prices rise with the code, from 100 for PAPER (code 1) to 50000 for VILLA (code 6).
	 */
	private int price;
	private String url;
	private String unit;
	private String clazz;
	private int resId;
	/**
	 * Every constant passes the same drawable for both resId and largeResId.
	 */
	private int largeResId;
	
	/**
	 * Parameter order differs from field order: clazz carries the gift name, unit its counter
	 * word, and desc the slogan.
	 */
	private EnumDonateType(int value, int price, String clazz,String unit,String url, String desc,int resId,int largeResId) {
		this.value = value;
		this.desc = desc;
		this.price = price;
		this.url = url;
		this.unit = unit;
		this.clazz = clazz;
		this.resId = resId;
		this.largeResId = largeResId;
	}

	public String getDesc() {
		return desc;
	}

	public int getValue() {
		return value;
	}
	
	public String getUrl() {
		return url;
	}
	
	public int getPrice() {
		return price;
	}
	
	public String getClazz() {
		return clazz;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public int getResId() {
		return resId;
	}
	
	public int getLargeResId() {
		return largeResId;
	}
	
	/**
	 * Scans in declaration order. Codes 1 to 6 each map to one constant, and any other value, such
	 * as 0 or 7, returns null.
	 */
	public static EnumDonateType getEnum(int type) {
		EnumDonateType message = null;
		EnumDonateType[] status = EnumDonateType.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].getValue() == type) {
				message = status[i];
				break;
			}
		}
		return message;
	}
}
