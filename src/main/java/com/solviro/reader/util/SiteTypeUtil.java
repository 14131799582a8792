package com.solviro.reader.util;

import com.solviro.reader.BuildConfig;
import com.solviro.reader.dic.EnumBookVoteType;

/**
 * Per-site addresses, names and third-party keys, picked by Constants.SITE_TYPE. The keys are
 * placeholders (like the other account ids in the code) to be filled in for a release.
 */
public class SiteTypeUtil {

	/** The recommend shelf shown on top of the bookshelf (a "/recommend/shelfs" request). */
	public static String getShelfFirstRecommendUrl() {
		return "/recommend/shelfs?shelfs=" + Constants.SITE_TYPE.getDesc() + "_shelf_top";
	}

	/** The recommend template shown after a book's last chapter. */
	public static String getChapterEndRecommendUrl() {
		return "/recommend/template";
	}

	/** Base of a book's share page; the book id is appended. */
	public static String getShareBaseUrl() {
		return Constants.WEB_SERVER_DOMAIN + "/web/book/";
	}

	public static String getWxAppId() {
		return "YOUR_WX_APP_ID";
	}

	public static String getQQAppId() {
		return "YOUR_QQ_APP_ID";
	}

	public static String getWxLoginIntentFilterAction() {
		return BuildConfig.APPLICATION_ID + ".WX_LOGIN";
	}

	public static String getWxPayIntentFilterAction() {
		return BuildConfig.APPLICATION_ID + ".WX_PAY";
	}

	public static String getUMengAPPKey() {
		return "YOUR_UMENG_APP_KEY";
	}

	public static String getUMengAPPKeyASOBD() {
		return "YOUR_UMENG_APP_KEY_ASOBD";
	}

	public static String getBDTTSAppId() {
		return "YOUR_BDTTS_APP_ID";
	}

	public static String getBDTTSApiKey() {
		return "YOUR_BDTTS_API_KEY";
	}

	public static String getBDTTSSecretKey() {
		return "YOUR_BDTTS_SECRET_KEY";
	}

	/** Push tag prefix of the site, e.g. "lemonyd". */
	public static String getPushTag() {
		return Constants.SITE_TYPE.getDesc();
	}

	/** The WeChat official account to search for. */
	public static String getWeiXinName() {
		return Constants.SITE_TYPE.getName();
	}

	/** The site's recommend ticket. */
	public static EnumBookVoteType getVoteSupportType() {
		switch (Constants.SITE_TYPE) {
			case RUO_CHU: return EnumBookVoteType.RUOCHUSUPPORT;
			case RUO_XIA: return EnumBookVoteType.RUOXIA_SUPPORT;
			case SN_DREAM: return EnumBookVoteType.SNDREAM_SUPPORT;
			case ZHANG_WEN: return EnumBookVoteType.ZHANGWEN_SUPPORT;
			default: return EnumBookVoteType.SUPPORT;
		}
	}

	/** The site's diamond (monthly) ticket. */
	public static EnumBookVoteType getVoteDiamondType() {
		switch (Constants.SITE_TYPE) {
			case RUO_CHU: return EnumBookVoteType.RUOCHUMONTHLY;
			case RUO_XIA: return EnumBookVoteType.RUOXIA_MONTHLY;
			case SN_DREAM: return EnumBookVoteType.SNDREAM_MONTHLY;
			case ZHANG_WEN: return EnumBookVoteType.ZHANGWEN_MONTHLY;
			default: return EnumBookVoteType.MONTHLY;
		}
	}
}
