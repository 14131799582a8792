/*
 * Reader page container that, once inflated, looks up its child views by tag or id and then
 * toggles their visibility for three overlapping states: the loading and logo cover, an error
 * panel with up to two action buttons, and a promotion strip for the book. Callers drive it
 * through showLogoText/hideLogoText, showError/hideErrorView and showBookAct, and reach inner
 * views through the getters. Clicks on the two error buttons and the three promotion views come
 * back to onClick, which forwards them to the single IReadPageViewListener.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import org.json.JSONObject;

/**
 * 阅读器界面布局
 * 
 * @className com.solviro.reader.widget.ReadPageView
 */
public class ReadPageView extends RelativeLayout implements View.OnClickListener {
	private TextView chapterText;
	private TextView chapterInfoText;
	private TextView errorText;
	private TextView numText;
	private TextView nameText;
	private TextView logoText;
	private Button errorButton;
	private LinearLayout errorButton2;
	private TextView error_button_2_txt;
	private ImageView error_button_2_img;
	private View errorButtonViews;
	private RelativeLayout layout_paragraph_comment;
	private View loadingView;
	// 活动展示部分
	private LinearLayout actLayout;
	private ImageView actDazheImg;
	private TextView actBale;
	private TextView actBaoyue;
	private TextView actMsg;
	private RelativeLayout actDazhe;
	private LinearLayout actDazhePrice;
	private TextView actAllPrice;
	private TextView actSalePrice;
	/**
	 * Bundle id from the most recent type 3 promotion. It stays 0 until one arrives and keeps its
	 * old value when later promotions have other types, so clickBale reports the last one seen.
	 */
	private int baleId;
	
	/**
	 * Receives every click forwarded by onClick. It is used without a null check, so it must be
	 * set before any error or promotion view can be clicked.
	 */
	private IReadPageViewListener listener;

	public ReadPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadPageView(Context context) {
		super(context);
	}

	private PageView pageView;
	private View errorPagerView;

	/**
	 * Runs once the XML children exist, and every field stays null until then, so the getters and
	 * show/hide methods must not be called earlier. The page, name and number views are found by
	 * tag and the rest by id. The loading cover and logo start visible until hideLogoText runs.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pageView = (PageView) this.findViewWithTag("page_view");
		nameText = (TextView) this.findViewWithTag("name_tag");
		numText = (TextView) this.findViewWithTag("number_tag");
		errorPagerView = this.findViewById(R.id.error_pager_view);
		chapterText = (TextView) this.findViewById(R.id.chapter_view);
		chapterInfoText = (TextView) this.findViewById(R.id.chapter_info);
		errorText = (TextView) this.findViewById(R.id.error_view);
		errorButton = (Button) this.findViewById(R.id.error_button);
		errorButton.setOnClickListener(this);
		error_button_2_txt = (TextView) this.findViewById(R.id.error_button_2_txt);
		error_button_2_img = (ImageView) this.findViewById(R.id.error_button_2_img);
		errorButton2 = (LinearLayout) this.findViewById(R.id.error_button_2);
		errorButton2.setOnClickListener(this);
		logoText = (TextView) this.findViewById(R.id.logo_text);
		logoText.setVisibility(View.VISIBLE);
		loadingView = this.findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.VISIBLE);
		layout_paragraph_comment = (RelativeLayout) findViewWithTag("layout_read_paragraph_comment");
		
		// 活动部分
		actLayout = (LinearLayout)this.findViewById(R.id.book_act_layout);
		actDazhe = (RelativeLayout)this.findViewById(R.id.book_act_dazhe);
		actBale = (TextView)this.findViewById(R.id.book_act_bale);
		actBaoyue = (TextView)this.findViewById(R.id.book_act_baoyue);
		actDazhePrice = (LinearLayout)this.findViewById(R.id.book_act_dazhe_price);
		actDazheImg = (ImageView)this.findViewById(R.id.book_act_dazhe_img);
		actAllPrice = (TextView)this.findViewById(R.id.book_act_dazhe_allprice);
		actSalePrice = (TextView)this.findViewById(R.id.book_act_dazhe_saleprice);
		actMsg = (TextView)this.findViewById(R.id.book_act_msg);
		// These three promotion views and the two error buttons are the only views given this
		// click listener, and they are exactly what onClick compares against.
		actDazhe.setOnClickListener(this);
		actBale.setOnClickListener(this);
		actBaoyue.setOnClickListener(this);
	}

	public TextView getNameText() {
		return nameText;
	}
	
	public RelativeLayout getLayoutParagraphComment(){
		return layout_paragraph_comment;
	}

	public TextView getNumText() {
		return numText;
	}

	public PageView getPageView() {
		return pageView;
	}

	public TextView getLogoText() {
		return logoText;
	}
	
	public ImageView getError_button_2_img(){
		return error_button_2_img;
	}

	public void showLogoText() {
		loadingView.setVisibility(View.VISIBLE);
		logoText.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the space the cover occupied, so the surrounding layout
	 * does not shift when it disappears.
	 */
	public void hideLogoText() {
		loadingView.setVisibility(View.INVISIBLE);
		logoText.setVisibility(View.INVISIBLE);
	}

	public void hideErrorView() {
		errorPagerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示错误界面
	 * 
	 * @param showErrorTxt
	 *            是否显示errorText
	 * @param errorTxt
	 *            errorText 显示的文本
	 * @param showButton
	 *            是否显示按钮Button
	 * @param buttonTxt
	 *            按钮text显示的内容
	 * @param showButton2
	 *            是否显示按钮Button2
	 * @param buttonTxt2
	 *            按钮text显示的内容
	 */
	public void showError(String chapterMoney, boolean showErrorTxt,
			String errorTxt, boolean showButton, String buttonTxt,
			boolean showButton2, String buttonTxt2, boolean showButton2Img) {
		// Each flag maps straight to VISIBLE or GONE. The text setters below run only when
		// StringUtil.strNotNull accepts the string, so passing null keeps the text the view showed
		// before. For example, showError(null, true, null, ...) reveals the error text view with
		// its earlier message.
		errorPagerView.setVisibility(View.VISIBLE);
		errorText.setVisibility(showErrorTxt ? View.VISIBLE : View.GONE);
		errorButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
		errorButton2.setVisibility(showButton2 ? View.VISIBLE : View.GONE);
		error_button_2_img.setVisibility(showButton2Img ? View.VISIBLE : View.GONE);
		if (StringUtil.strNotNull(buttonTxt)) {
			errorButton.setText(buttonTxt);
		}
		// chapterMoney is parsed as HTML, so tags in it style the text. When it is rejected, the
		// info line is hidden instead of keeping its old content, unlike the other texts.
		if (StringUtil.strNotNull(chapterMoney)) {
			chapterInfoText.setText(Html.fromHtml(chapterMoney));
			chapterInfoText.setVisibility(View.VISIBLE);
		} else {
			chapterInfoText.setVisibility(View.GONE);
		}
		if (StringUtil.strNotNull(buttonTxt2)) {
			error_button_2_txt.setText(buttonTxt2);
		}
		if (StringUtil.strNotNull(errorTxt)) {
			errorText.setText(errorTxt);
		}
	}

	/**
	 * 展示活动
	 * @param act
	 */
	public void showBookAct(JSONObject act){
		if (act != null) {
			// A type other than 1, 2 or 3 changes no child view or message, but actLayout is still
			// made visible below, so it shows whatever the previous call left.
			int type = JsonUtil.getInt(act, "type");// 1折扣书籍 2包月 3交易书籍组合
			if(1 == type){// 折扣书籍
				actDazhe.setVisibility(View.VISIBLE);
				actDazhePrice.setVisibility(View.VISIBLE);
				actBaoyue.setVisibility(View.GONE);
				actBale.setVisibility(View.GONE);
				int allPrice =  JsonUtil.getInt(act, "allPrice");// 原价
				int salePrice = JsonUtil.getInt(act, "salePrice");// 活动价
				double sale = JsonUtil.getDouble(act, "sale");// 折扣
				actAllPrice.setText(allPrice+"柠檬币");
				// Paint.setFlags replaces the whole flag set and drops anti-aliasing, which is why
				// the next line turns it back on.
				actAllPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 加删除线
				actAllPrice.getPaint().setAntiAlias(true);
				actSalePrice.setText(salePrice+"柠檬币");
				actDazhePrice.setVisibility(View.VISIBLE);
				
				// 设置折扣图片
				actDazheImg.setBackgroundResource(0.8 == sale?R.drawable.icon_finish_sale_8:0.7 == sale?R.drawable.icon_finish_sale_7:(0.77 == sale?R.drawable.icon_finish_sale_7_7:R.drawable.icon_finish_sale_7_5));
				actMsg.setText("单章购买不过瘾？您可以批量购买剩余章节");
			}else if(2 == type){// 包月
				actBaoyue.setVisibility(View.VISIBLE);
				actDazhePrice.setVisibility(View.GONE);
				actDazhe.setVisibility(View.GONE);
				actBale.setVisibility(View.GONE);
				actMsg.setText("这本书包月用户可以免费看哦~移步去开通包月吧！");
			}else if(3 == type){// 组合书籍
				actBale.setVisibility(View.VISIBLE);
				actDazhe.setVisibility(View.GONE);
				actDazhePrice.setVisibility(View.GONE);
				actBaoyue.setVisibility(View.GONE);
				baleId = JsonUtil.getInt(act, "baleId");// 组合id
				actMsg.setText("这本书参与组合套餐优惠哦~移步去看看吧！");
			}
			actLayout.setVisibility(View.VISIBLE);// 展示活动
		} else {
			actLayout.setVisibility(View.GONE);// 隐藏活动
		}
		
	}
	/**
	 * 设置点击事件回调
	 */
	public void setIReadPageViewListener(IReadPageViewListener listener) {
		this.listener = listener;
	}

	public TextView getChapterText() {
		return chapterText;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in onFinishInflate, and clicks from
		// any other view are ignored.
		if (v == errorButton) {
			listener.clickRetry();
		} else if (v == errorButton2) {
			listener.clickRetry2();
		} else if(v == actBale){// 点击活动书籍
			listener.clickBale(baleId);
		} else if(v == actBaoyue){// 点击活动包月
			listener.clickBaoyue();
		} else if(v == actDazhe){// 点击活动折扣
			listener.clickDazhe();
		}
	}

	/**
	 * 点击事件回调接口
	 * 
	 * @className com.solviro.reader.widget.ReadPageView.IReadPageViewListener
	 */
	public interface IReadPageViewListener {
		/**
		 * 点击按钮的回调
		 */
		public void clickRetry();

		public void clickRetry2();
		
		public void clickBale(int baleId);
		
		public void clickBaoyue();
		
		public void clickDazhe();
	}

}
