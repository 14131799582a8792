/*
 * Maps bracketed text tokens to drawable images and draws them inline in text. Each constant pairs
 * a token with a drawable id and a group number, which is an EmoticonType ordinal. A static block
 * runs after every constant is built. It sorts the constants into a normal list and a big list,
 * then wraps both in an outer list for paging by group. textToEmotion scans a string for bracketed
 * tokens and looks each one up through getEnum. It lays an ImageSpan over every token it
 * recognises and leaves unknown tokens as plain text.
 */
package com.solviro.reader.dic;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solviro.reader.R;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum EnumEmoticon {

	/**
	 * Entries from here through CHEER form the NORMAL group. Their order here is their order in
	 * the normal list, because the static block appends them in values() order.
	 */
	SMILE("[呵呵]", R.drawable.smile, EmoticonType.NORMAL.ordinal()), 
	TOOTH("[嘻嘻]", R.drawable.tooth, EmoticonType.NORMAL.ordinal()),
	LAUGH("[哈哈]", R.drawable.laugh, EmoticonType.NORMAL.ordinal()), 
	LOVE("[爱你]", R.drawable.love, EmoticonType.NORMAL.ordinal()),
	DIZZY("[晕]", R.drawable.dizzy, EmoticonType.NORMAL.ordinal()),
	SAD("[泪]", R.drawable.sad, EmoticonType.NORMAL.ordinal()),
	CZ_THUMB("[馋嘴]", R.drawable.cz_thumb, EmoticonType.NORMAL.ordinal()),
	CRAZY("[抓狂]", R.drawable.crazy, EmoticonType.NORMAL.ordinal()),
	HATE("[哼]", R.drawable.hate, EmoticonType.NORMAL.ordinal()),
	TZ_THUMB("[可爱]", R.drawable.tz_thumb, EmoticonType.NORMAL.ordinal()),
	ANGRY("[怒]", R.drawable.angry, EmoticonType.NORMAL.ordinal()),
	SWEAT("[汗]", R.drawable.sweat, EmoticonType.NORMAL.ordinal()),
	SLEEPY("[困]", R.drawable.sleepy, EmoticonType.NORMAL.ordinal()),
	SHAME_THUMB("[害羞]", R.drawable.shame_thumb, EmoticonType.NORMAL.ordinal()),
	SLEEP_THUMB("[睡觉]", R.drawable.sleep_thumb, EmoticonType.NORMAL.ordinal()),
	MONEY_THUMB("[钱]", R.drawable.money_thumb, EmoticonType.NORMAL.ordinal()),
	HEI_THUMB("[偷笑]", R.drawable.hei_thumb, EmoticonType.NORMAL.ordinal()),
	COOL_THUMB("[酷]", R.drawable.cool_thumb, EmoticonType.NORMAL.ordinal()),
	CRY("[衰]", R.drawable.cry, EmoticonType.NORMAL.ordinal()),
	CJ_THUMB("[吃惊]", R.drawable.cj_thumb, EmoticonType.NORMAL.ordinal()),
	BZ_THUMB("[闭嘴]", R.drawable.bz_thumb, EmoticonType.NORMAL.ordinal()),
	BS2_THUMB("[鄙视]", R.drawable.bs2_thumb, EmoticonType.NORMAL.ordinal()),
	KBS_THUMB("[挖鼻屎]", R.drawable.kbs_thumb, EmoticonType.NORMAL.ordinal()),
	HS_THUMB("[花心]", R.drawable.hs_thumb, EmoticonType.NORMAL.ordinal()),
	GZ_THUMB("[鼓掌]", R.drawable.gz_thumb, EmoticonType.NORMAL.ordinal()),
	SW_THUMB("[失望]", R.drawable.sw_thumb, EmoticonType.NORMAL.ordinal()),
	SK_THUMB("[思考]", R.drawable.sk_thumb, EmoticonType.NORMAL.ordinal()),
	SB_THUMB("[生病]", R.drawable.sb_thumb, EmoticonType.NORMAL.ordinal()),
	QQ_THUMB("[亲亲]", R.drawable.qq_thumb, EmoticonType.NORMAL.ordinal()),
	NM_THUMB("[怒骂]", R.drawable.nm_thumb, EmoticonType.NORMAL.ordinal()),
	MB_THUMB("[太开心]", R.drawable.mb_thumb, EmoticonType.NORMAL.ordinal()),
	LDLN_THUMB("[懒得理你]", R.drawable.ldln_thumb, EmoticonType.NORMAL.ordinal()),
	YHH_THUMB("[右哼哼]", R.drawable.yhh_thumb, EmoticonType.NORMAL.ordinal()),
	ZHH_THUMB("[左哼哼]", R.drawable.zhh_thumb, EmoticonType.NORMAL.ordinal()),
	X_THUMB("[嘘]", R.drawable.x_thumb, EmoticonType.NORMAL.ordinal()),
	WQ_THUMB("[委屈]", R.drawable.wq_thumb, EmoticonType.NORMAL.ordinal()),
	T_THUMB("[吐]", R.drawable.t_thumb, EmoticonType.NORMAL.ordinal()),
	KL_THUMB("[可怜]", R.drawable.kl_thumb, EmoticonType.NORMAL.ordinal()),
	K_THUMB("[打哈气]", R.drawable.k_thumb, EmoticonType.NORMAL.ordinal()),
	D_THUMB("[顶]", R.drawable.d_thumb, EmoticonType.NORMAL.ordinal()),
	YW_THUMB("[疑问]", R.drawable.yw_thumb, EmoticonType.NORMAL.ordinal()),
	ZGL_THUMB("[做鬼脸]", R.drawable.zgl_thumb, EmoticonType.NORMAL.ordinal()),
	WS_THUMB("[握手]", R.drawable.ws_thumb, EmoticonType.NORMAL.ordinal()),
	YE_THUMB("[耶]", R.drawable.ye_thumb, EmoticonType.NORMAL.ordinal()),
	GOOD_THUMB("[good]", R.drawable.good_thumb, EmoticonType.NORMAL.ordinal()),
	SAD_THUMB("[弱]", R.drawable.sad_thumb, EmoticonType.NORMAL.ordinal()),
	NO_THUMB("[不要]", R.drawable.no_thumb, EmoticonType.NORMAL.ordinal()),
	OK_THUMB("[ok]", R.drawable.ok_thumb, EmoticonType.NORMAL.ordinal()),
	Z2_THUMB("[赞]", R.drawable.z2_thumb, EmoticonType.NORMAL.ordinal()),
	COME_THUMB("[来]", R.drawable.come_thumb, EmoticonType.NORMAL.ordinal()), 
	CAKE("[蛋糕]", R.drawable.cake, EmoticonType.NORMAL.ordinal()),
	HEART("[心]", R.drawable.heart, EmoticonType.NORMAL.ordinal()), 
	UNHEART("[伤心]", R.drawable.unheart, EmoticonType.NORMAL.ordinal()),
	CLOCK_THUMB("[钟]", R.drawable.clock_thumb, EmoticonType.NORMAL.ordinal()), 
	PIG("[猪头]", R.drawable.pig, EmoticonType.NORMAL.ordinal()),
	CAFE_THUMB("[咖啡]", R.drawable.cafe_thumb, EmoticonType.NORMAL.ordinal()), 
	M_THUMB("[话筒]", R.drawable.m_thumb, EmoticonType.NORMAL.ordinal()),
	MOON("[月亮]", R.drawable.moon, EmoticonType.NORMAL.ordinal()), 
	SUN("[太阳]", R.drawable.sun, EmoticonType.NORMAL.ordinal()), 
	CHEER("[干杯]", R.drawable.cheer, EmoticonType.NORMAL.ordinal()),
	/**
	 * Entries from here through DJL form the BIG group and fill the second list in declaration
	 * order.
	 */
	KZX("[哭着笑]", R.drawable.sn_kzx, EmoticonType.BIG.ordinal()),
    XXDGX("[心虚地干笑]", R.drawable.sn_xxdgx, EmoticonType.BIG.ordinal()),
    XN("[羞怒]", R.drawable.sn_xn, EmoticonType.BIG.ordinal()),
    ORZ("[ORZ]", R.drawable.sn_orz, EmoticonType.BIG.ordinal()),
    TRQLDXT("[突如其来地心痛]", R.drawable.sn_trqldxt, EmoticonType.BIG.ordinal()),
    YLMB("[一脸懵逼]", R.drawable.sn_ylmb, EmoticonType.BIG.ordinal()),
    DK("[大哭]", R.drawable.sn_dk, EmoticonType.BIG.ordinal()),
    YLZT("[一脸赞同]", R.drawable.sn_ylzt, EmoticonType.BIG.ordinal()),
    YJLT("[御姐般地聆听]", R.drawable.sn_yjlt, EmoticonType.BIG.ordinal()),
    XKYBKXY("[想不看又看地羞样]", R.drawable.sn_xkybkxy, EmoticonType.BIG.ordinal()),
    JDSH("[惊地石化了]", R.drawable.sn_jdsh, EmoticonType.BIG.ordinal()),
    YJNS("[御姐般地凝视]", R.drawable.sn_yjns, EmoticonType.BIG.ordinal()),
    XHYH("[羞红着疑惑]", R.drawable.sn_xhyh, EmoticonType.BIG.ordinal()),
    RZMY("[认真地模样]", R.drawable.sn_rzmy, EmoticonType.BIG.ordinal()),
    CSTQ("[一脸沧桑地叹气]", R.drawable.sn_cstq, EmoticonType.BIG.ordinal()),
    QYHX("[强颜欢笑]", R.drawable.sn_qyhx, EmoticonType.BIG.ordinal()),
    YMJS("[玩命地架势]", R.drawable.sn_ymjs, EmoticonType.BIG.ordinal()),
    TX("[吐血]", R.drawable.sn_tx, EmoticonType.BIG.ordinal()),
    BXYG("[不屑一顾地看]", R.drawable.sn_bxyg, EmoticonType.BIG.ordinal()),
    HY("[汗颜]", R.drawable.sn_hy, EmoticonType.BIG.ordinal()),
    SSXH("[被色色地羞红]", R.drawable.sn_ssxh, EmoticonType.BIG.ordinal()),
    SS("[耍帅]", R.drawable.sn_ss, EmoticonType.BIG.ordinal()),
    ZSDX("[开心地赠送东西]", R.drawable.sn_zsdx, EmoticonType.BIG.ordinal()),
    MBDL("[膜拜大佬]", R.drawable.sn_mbdl, EmoticonType.BIG.ordinal()),
    PMQD("[拼命地祈祷]", R.drawable.sn_pmqd, EmoticonType.BIG.ordinal()),
    MMYB("[萌萌地求拥抱]", R.drawable.sn_mmyb, EmoticonType.BIG.ordinal()),
    WNCH("[无奈地擦擦汗]", R.drawable.sn_wnch, EmoticonType.BIG.ordinal()),
    DHQ("[困倦地打哈欠]", R.drawable.sn_dhq, EmoticonType.BIG.ordinal()),
    JRZ("[叫人走地表情]", R.drawable.sn_jrz, EmoticonType.BIG.ordinal()),
    WNTS("[无奈地摊手]", R.drawable.sn_wnts, EmoticonType.BIG.ordinal()),
    YLHX("[一脸坏笑]", R.drawable.sn_ylhx, EmoticonType.BIG.ordinal()),
    EXOT("[恶心地呕吐]", R.drawable.sn_exot, EmoticonType.BIG.ordinal()),
    LLNS("[萝莉般地凝视]", R.drawable.sn_llns, EmoticonType.BIG.ordinal()),
    TY("[头晕]", R.drawable.sn_ty, EmoticonType.BIG.ordinal()),
    NZHJ("[御姐般地拿着红酒]", R.drawable.sn_nzhj, EmoticonType.BIG.ordinal()),
    XYFT("[咸鱼飞天]", R.drawable.sn_xyft, EmoticonType.BIG.ordinal()),
    SSFD("[萌新瑟瑟发抖]", R.drawable.sn_ssfd, EmoticonType.BIG.ordinal()),
    KASQ("[可爱地生气]", R.drawable.sn_kasq, EmoticonType.BIG.ordinal()),
    HJXR("[滑稽般地笑容]", R.drawable.sn_hjxr, EmoticonType.BIG.ordinal()),
    DJL("[害怕的抱头蹲角落]", R.drawable.sn_djl, EmoticonType.BIG.ordinal()),
	/**
	 * DELETE is the only BIGGER entry, so the static block puts it in neither list. getEnum and
	 * getAllEnum still return it, so a "[delete]" token in text still gets its image.
	 */
	DELETE("[delete]", R.drawable.delete_expression, EmoticonType.BIGGER.ordinal());

	/**
	 * Exact token text, brackets included, that getEnum compares with equals. Case matters, so
	 * "[OK]" does not match "[ok]".
	 */
	private String desc;
	private int resId;
	/**
	 * Holds an EmoticonType ordinal, not the enum itself, so reordering EmoticonType renumbers
	 * every stored group.
	 */
	private int group;
	/**
	 * Holds the normal list at index 0 and the big list at index 1. It keeps the list objects
	 * added in the static block, so lists installed later through the setters do not appear here.
	 */
	private static List<List<EnumEmoticon>> emotionGroups = new ArrayList<>();
	private static List<EnumEmoticon> emotionGroup_0 = new ArrayList<>();
	private static List<EnumEmoticon> emotionGroup_1 = new ArrayList<>();
	static {
		// Enum constants are initialised before this block runs, so values() is already complete
		// here.
		for (final EnumEmoticon e : EnumEmoticon.values()) {
			if(e.getGroup() == EmoticonType.NORMAL.ordinal()){
				emotionGroup_0.add(e);
			}else if(e.getGroup() == EmoticonType.BIG.ordinal()){
				emotionGroup_1.add(e);
			}
		}
		// The order of these two adds fixes index 0 as normal and index 1 as big.
		emotionGroups.add(emotionGroup_0);
		emotionGroups.add(emotionGroup_1);
	}
	private EnumEmoticon(String desc, int resId, int group) {
		this.desc = desc;
		this.resId = resId;
		this.group = group;
	}

	public String getDesc() {
		return desc;
	}

	public int getResId() {
		return resId;
	}
	
	public int getGroup() {
		return group;
	}
	
	public static List<List<EnumEmoticon>> getEmotionGroups() {
		// Returns the shared list itself, so a change made by one caller is seen by every other
		// caller.
		return emotionGroups;
	}

	public static List<EnumEmoticon> getEmotionGroup_0() {
		return emotionGroup_0;
	}

	/**
	 * Replaces only this field; getEmotionGroups keeps returning the list built at class load.
	 */
	public static void setEmotionGroup_0(List<EnumEmoticon> emotionGroup_0) {
		EnumEmoticon.emotionGroup_0 = emotionGroup_0;
	}

	public static List<EnumEmoticon> getEmotionGroup_1() {
		return emotionGroup_1;
	}

	public static void setEmotionGroup_1(List<EnumEmoticon> emotionGroup_1) {
		EnumEmoticon.emotionGroup_1 = emotionGroup_1;
	}

	/**
	 * Scans in declaration order and returns the first constant whose token equals desc, or null
	 * when none does. A null desc also yields null, because equals(null) is false.
	 */
	public static EnumEmoticon getEnum(String desc) {
		for (EnumEmoticon e : EnumEmoticon.values()) {
			if (e.getDesc().equals(desc)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * values() returns a fresh array on each call, so a caller may change it without affecting the
	 * enum.
	 */
	public static EnumEmoticon[] getAllEnum() {
		return EnumEmoticon.values();
	}
	
	/**
	 * Returns a builder holding the full text, with image spans over the tokens it recognises.
	 * Null text gives an empty builder, and a null context gives the text with no spans.
	 */
	public static SpannableStringBuilder textToEmotion(String text, Context context){
		if (text == null) {
			text = "";
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		if (!StringUtil.strIsNull(text) && context != null) {
			// The reluctant match runs from a '[' to the nearest ']' after it, and '.' does not
			// match line breaks, so a token split across lines is not found. For "a[[呵呵]" the
			// match is "[[呵呵]" starting at 1, which is not a token, so no image is placed even
			// though "[呵呵]" sits inside it.
			Pattern ptnEmotion = Pattern.compile("\\[.*?\\]");
			Matcher matcher = ptnEmotion.matcher(text);
			while (matcher.find()) {
				String emotion = matcher.group(0);
				EnumEmoticon emoticon = EnumEmoticon.getEnum(emotion);
				// Unrecognised bracketed text such as "[abc]" stays as ordinary characters.
				if (emoticon != null) {
					ImageSpan imageSpan = new ImageSpan(context, emoticon.getResId());
					// The matcher's offsets line up with the builder because the builder holds the
					// same text and nothing has been inserted. For "hi[呵呵]!" the span covers 2 to
					// 6, and the image stands in for those four characters. INCLUSIVE_EXCLUSIVE
					// means text inserted at the start grows the span, while text inserted at the
					// end does not.
					spannableStringBuilder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableStringBuilder;
	}
	
	/**
	 * Only NORMAL and BIG have lists; BIGGER marks an entry that the grouping skips.
	 */
	public enum EmoticonType{
		NORMAL,
		BIG,
		BIGGER
	}

}
