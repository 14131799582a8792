/*
 * Defines the kinds of account balance movements, each carrying a byte code, a direction flag of 1
 * or -1 and a display text. Three static lookups turn a byte code, a constant, or a constant's
 * name string back into a constant. All three return null when nothing matches, and the two
 * getEnumConsumeType overloads cover only some of the constants.
 */
package com.solviro.reader.dic;

import com.solviro.reader.util.StringUtil;

public enum EnumConsumeType {
	/**充值 + */
	TOPUP((byte) 1, 1, "充值"),
	/**小说章节购买 - */
	CHAPTER((byte) 2, -1, "小说章节购买"),
	/**捧场 -*/
	DONATE((byte) 3, -1, "捧场"),
	/**发奖励 - */
	GIVEPRIZE((byte) 4, -1, "发奖励"),
	/**获得奖励 +*/
	TAKEPRIZE((byte) 5, 1, "获得奖励"),
	/**章节退款 +*/
	REFUND((byte) 6, 1, "章节退款"),
	/**已退款章节购买 - */
	CANCEL((byte) 7, -1, "已退款章节购买"),
	/**转账充值(给用户账户) +*/
	TRANSFER((byte) 8, 1, "转账充值(给用户账户)"),
	/**发红包 - */
	BUYHONGBAO((byte) 9, -1, "发红包"),
	/**获得红包 + */
	TAKEHONGBAO((byte) 10, 1, "获得红包"),
	/**剩余红包返还 + */
	HONGBAOREFUND((byte) 11, 1, "剩余红包返还"),
	/**任务金额 - */
	REWARD((byte) 12, -1, "任务金额"),
	/**任务金额返还 + */
	REWARDREFUND((byte) 13, 1, "任务金额返还"),
	/**抽奖奖品 + */
	LOTTERYAWARDS((byte) 14, 1, "抽奖奖品"),
	/**充值奖励 + */
	TOPUP_JIANGLI((byte) 15, 1, "充值奖励"),
	/**作者支付奖项金额 -*/
	LOTTERY_AWARDS_PAY((byte) 27, -1, "作者支付奖项金额"),
	/**返还作者奖项金额 +*/
	LOTTERY_AWARDS_PAY_REFUND((byte) 28, 1, "返还作者奖项金额"),
	/**漫画打赏 - */
	DONATE_COMMON((byte)22 , -1 , "漫画打赏"),
	/**购买包月*/
	USER_VIP((byte) 23,-1,"购买包月"),
	/**优惠套餐购买*/
	BOOK_BALE((byte) 26,-1,"优惠套餐购买"),
	/**短篇小说购买 -*/
	SHORT_BOOK((byte)29, -1, "短篇小说购买"),
    /**　漫画章节购买　 -*/
    CARTOON_CHAPTER((byte)30, -1, "漫画章节购买"),
	/**　奖励　 +*/
    RECALL_REWARD((byte)31, 1, "奖励"),
	/**　积分补偿奖励　 +*/
    SIGN_REWARD((byte)32, 1, "积分补偿奖励"),
	/**　黑豆增加　 +*/
    SHELL_U_MONEY_ADD((byte)33, 1, "黑豆增加"),
	/**　黑豆消费　 -*/
    SHELL_U_MONEY_SUB((byte)34, -1, "黑豆消费"),
	/**　完本打折购买　 -*/
    FINISH_SALE_BOOK((byte)35, -1, "完本打折购买"),
	/**
	 * The semicolon ends the constant list. Codes are not contiguous (1 to 15, then 22, 23 and 26
	 * to 35), and each new constant needs a code no other constant uses, or getEnum will only ever
	 * return the first one declared.
	 */
	;

	private byte value;
	private String desc;
	/**
	 * Holds 1 for the constants marked + above and -1 for those marked -.
	 */
	private int flag;
	
	/**
	 * Arguments arrive as code, flag, text, which is not field order, so a new constant must give
	 * the flag second.
	 */
	private EnumConsumeType(byte value, int flag, String desc) {
		this.value = value;
		this.desc = desc;
		this.flag = flag;
	}

	public String getDesc() {
		return desc;
	}

	public byte getValue() {
		return value;
	}
	
	public int getFlag() {
		return flag;
	}


	/**
	 * Scans values() in declaration order and returns the first constant whose code equals type.
	 * For example, (byte) 22 yields DONATE_COMMON, while (byte) 16 matches nothing and yields
	 * null, so callers must check for null.
	 */
	public static EnumConsumeType getEnum(byte type) {
		EnumConsumeType objectType = null;
		EnumConsumeType[] status = EnumConsumeType.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].getValue() == type) {
				objectType = status[i];
				break;
			}
		}
		return objectType;
	}
	
	
	/**
	 * Returns its argument unchanged for each constant named in the switch. GIVEPRIZE, TRANSFER,
	 * BUYHONGBAO, TAKEHONGBAO, TOPUP_JIANGLI and FINISH_SALE_BOOK have no case and give null, and
	 * a null argument makes the switch throw NullPointerException.
	 */
	public static EnumConsumeType getEnumConsumeType(EnumConsumeType objectType){
		EnumConsumeType status = null;
		switch (objectType) {
		case TOPUP:
			status = TOPUP;
			break;
		case CHAPTER:
			status = CHAPTER;
			break;
		case DONATE:
			status = DONATE;
			break;
		case REFUND:
			status = REFUND;
			break;
		case CANCEL:
			status = CANCEL;
			break;
		case HONGBAOREFUND:
			status = HONGBAOREFUND;
			break;
		case REWARD:
			status = REWARD;
			break;
		case REWARDREFUND:
			status = REWARDREFUND;
			break;
		case LOTTERYAWARDS:
			status = LOTTERYAWARDS;
			break;
		case BOOK_BALE:
			status = BOOK_BALE;
			break;
		case TAKEPRIZE:
			status = TAKEPRIZE;
			break;
		case SHORT_BOOK:
			status = SHORT_BOOK;
			break;
		case LOTTERY_AWARDS_PAY:
			status = LOTTERY_AWARDS_PAY;
			break;
		case LOTTERY_AWARDS_PAY_REFUND:
			status = LOTTERY_AWARDS_PAY_REFUND;
			break;
		case CARTOON_CHAPTER:
			status = CARTOON_CHAPTER;
			break;
		case USER_VIP:
			status = USER_VIP;
			break;
		case RECALL_REWARD:
			status = RECALL_REWARD;
			break;	
		case SHELL_U_MONEY_ADD:
			status = SHELL_U_MONEY_ADD;
			break;	
		case SHELL_U_MONEY_SUB:
			status = SHELL_U_MONEY_SUB;
			break;
		case DONATE_COMMON:
			status = DONATE_COMMON;
			break;
		case SIGN_REWARD:
			status = SIGN_REWARD;
			break;
		}
		return status;
	}
	
	/**
	 * Matches the exact, case-sensitive constant name, so "topup" gives null. Unlike valueOf, it
	 * returns null instead of throwing for unknown text. It also returns null for TOPUP_JIANGLI
	 * and FINISH_SALE_BOOK, which have no branch.
	 */
	public static EnumConsumeType getEnumConsumeType(String objectType) {
		EnumConsumeType status = null;
		// Strings that StringUtil.strIsNull rejects skip every comparison and leave the result
		// null.
		if(!StringUtil.strIsNull(objectType)){
			if(objectType.equals("TOPUP")){
				status = TOPUP;
			}else if(objectType.equals("CHAPTER")){
				status = CHAPTER;
			}else if(objectType.equals("DONATE")){
				status = DONATE;
			}else if(objectType.equals("REFUND")){
				status = REFUND;
			}else if(objectType.equals("CANCEL")){
				status = CANCEL;
			}else if(objectType.equals("HONGBAOREFUND")){
				status = HONGBAOREFUND;
			}else if(objectType.equals("REWARD")){
				status = REWARD;
			}else if(objectType.equals("REWARDREFUND")){
				status = REWARDREFUND;
			}else if(objectType.equals("TAKEHONGBAO")){
				status = TAKEHONGBAO;
			}else if(objectType.equals("LOTTERYAWARDS")){
				status = LOTTERYAWARDS;
			}else if(objectType.equals("BOOK_BALE")){
				status = BOOK_BALE;
			}else if(objectType.equals("TAKEPRIZE")){
				status = TAKEPRIZE;
			}else if(objectType.equals("GIVEPRIZE")){
				status = GIVEPRIZE;
			}else if(objectType.equals("TRANSFER")){
				status = TRANSFER;
			}else if(objectType.equals("BUYHONGBAO")){
				status = BUYHONGBAO;
			}else if(objectType.equals("SHORT_BOOK")){
				status = SHORT_BOOK;
			}else if(objectType.equals("LOTTERY_AWARDS_PAY")){
				status = LOTTERY_AWARDS_PAY;
			}else if(objectType.equals("LOTTERY_AWARDS_PAY_REFUND")){
				status = LOTTERY_AWARDS_PAY_REFUND;
			}else if(objectType.equals("CARTOON_CHAPTER")){
				status = CARTOON_CHAPTER;
			}else if(objectType.equals("USER_VIP")){
				status = USER_VIP;
			}else if(objectType.equals("RECALL_REWARD")){
				status = RECALL_REWARD;
			}else if(objectType.equals("SHELL_U_MONEY_ADD")){
				status = SHELL_U_MONEY_ADD;
			}else if(objectType.equals("SHELL_U_MONEY_SUB")){
				status = SHELL_U_MONEY_SUB;
			}else if(objectType.equals("DONATE_COMMON")){
				status = DONATE_COMMON;
			}else if(objectType.equals("SIGN_REWARD")){
				status = SIGN_REWARD;
			}
		}
		return status;
	}
	
	
}
