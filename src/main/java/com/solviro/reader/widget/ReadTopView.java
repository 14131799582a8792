/*
 * Top toolbar of the reader: after inflation it binds the back, follow, review, read-aloud, more
 * and sale controls and routes their clicks by view id to one IReadTopViewListener. Tinting is
 * stateful: setTintColor stores the theme color so a later setTTSEnabled(true) can reapply it,
 * while a disabled read-aloud icon gets the gray disabled color whichever of the two is called
 * last. Other setters swap the follow icon, show a capped review count and toggle the visibility
 * of single controls.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * 阅读界面顶部的View
 *  
 * @className com.solviro.reader.widget.ReadTopView
 */
public class ReadTopView extends LinearLayout implements View.OnClickListener {
	
	private TextView bookNameText;
	private View backView;
	private View followView;
	private View reviewView;
	private View ttsView;
	private View moreView;
	private RelativeLayout saleView;
	private ImageView imageView_back;
	private ImageView imageView_follow;
	private ImageView imageView_review;
	private ImageView imageView_more;
	private ImageView imageView_tts;	//朗读
	private TextView reviewNum;
	
	private IReadTopViewListener listener;
	/**
	 * ARGB values. The disabled color has alpha 0x88, so icons filtered with it show as a roughly
	 * half-transparent gray.
	 */
	private int themeColorTint = 0xFF0066AA;	//默认主题色
	private int colorTextDisabled = 0x88666666;	//不可用图片的颜色
	/**
	 * Remembered so that setTintColor knows whether the read-aloud icon takes the theme color or
	 * the disabled color.
	 */
	private boolean isTTSEnabled = true;	//是否可用朗读功能
	
	
	public ReadTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadTopView(Context context) {
		super(context);
	}
	
	/**
	 * Click listeners go on the button containers. The ImageViews fetched at the end are kept only
	 * as targets for color filters.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		saleView = (RelativeLayout) findViewById(R.id.read_top_btn_sale);
		backView = findViewById(R.id.read_top_btn_back);
		followView = findViewById(R.id.read_top_btn_follow);
		reviewView = findViewById(R.id.read_top_btn_review);
		ttsView = findViewById(R.id.read_top_btn_tts);
		moreView = findViewById(R.id.read_top_btn_more);
		backView.setOnClickListener(this);
		followView.setOnClickListener(this);
		reviewView.setOnClickListener(this);
		ttsView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		saleView.setOnClickListener(this);
		reviewNum=(TextView) findViewById(R.id.read_top_img_review_num);
		
		//图片，设置筛选颜色
		imageView_back = (ImageView) findViewById(R.id.read_top_btn_back);
		imageView_follow = (ImageView) findViewById(R.id.read_top_img_follow);
		imageView_review = (ImageView) findViewById(R.id.read_top_img_review);
		imageView_tts = (ImageView) findViewById(R.id.read_top_img_tts);
		imageView_more = (ImageView) findViewById(R.id.read_top_img_more);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The listener is used without a null check, so setListener must
		// run before the toolbar can be clicked.
		switch (v.getId()) {
		case R.id.read_top_btn_back:
			listener.clickBack();
			break;
			
		case R.id.read_top_btn_follow:
			listener.clickFollow();
			break;

		case R.id.read_top_btn_more:
			listener.clickMore();
			break;
			
		case R.id.read_top_btn_review:
			listener.clickReview();
			break;	
			
		case R.id.read_top_btn_sale:
			listener.clickSale();
			break;	
			
		case R.id.read_top_btn_tts:
			listener.clickTTS();
		default:
			break;
		}
	}
	
	public void setListener(IReadTopViewListener listener){
		this.listener = listener;
	}
	
	public void setBookName(String bookname){
		if(bookNameText != null){
			bookNameText.setText(bookname);
		}
	}
	
	/**
	 * 设置书籍 已订阅状态的图片
	 */
	public void setBookFollowed(){
		if (imageView_follow != null) {
			imageView_follow.setImageResource(R.drawable.read_top_followed);
		}
	}
	
	/**
	 * 设置 未订阅状态的图片
	 */
	public void setBookUnFollowed(){
		if (imageView_follow != null) {
			imageView_follow.setImageResource(R.drawable.read_top_follow);
		}
	}
	/**
	 * 是否能用朗读功能
	 * @param enabled true 用，false 不用
	 */
	public void setTTSEnabled(boolean enabled){	
		isTTSEnabled = enabled;
		if(imageView_tts != null){
			if(enabled){//可用设置为主题色
				// setColorFilter(int) tints with SRC_ATOP, painting the drawable's visible pixels
				// in that color while keeping its shape.
				imageView_tts.setColorFilter(themeColorTint);
			}else {//禁用设置为不可用颜色
				imageView_tts.setColorFilter(colorTextDisabled);
			}
		}
		
	}
	/**
	 * 隐藏书籍收藏按钮
	 */
	public void hideBookFollowBtn(){
		followView.setVisibility(View.GONE);
	}
	
	/**
	 * Applies the color to every icon at once, but the read-aloud icon gets it only while enabled.
	 * For example, after setTTSEnabled(false) a new tint leaves it gray, and a later
	 * setTTSEnabled(true) paints it with the stored tint.
	 */
	public void setTintColor(int color){
		themeColorTint = color;
		if (imageView_back != null) {
			imageView_back.setColorFilter(color);
		}
		if (imageView_follow != null) {
			imageView_follow.setColorFilter(color);
		}
		if (imageView_review != null) {
			imageView_review.setColorFilter(color);
		}
		if (imageView_more != null) {
			imageView_more.setColorFilter(color);
		}
		if(imageView_tts != null){
			if(isTTSEnabled){
				imageView_tts.setColorFilter(color);
			}else {
				imageView_tts.setColorFilter(colorTextDisabled);
			}
		}
	}
	/**
	 * 设置书评页显示数字
	 */
    public void setReviewNum(int num){
    	// Zero hides the badge with INVISIBLE, keeping its space. Counts of 100 or more show dots
    	// at 12dp and smaller ones show the number at 10dp, e.g. 99 shows "99" while 100 shows the
    	// dots. Because of integer division, negative counts fall to the numeric branch.
    	if(num==0){
    		reviewNum.setVisibility(View.INVISIBLE);
    	}else{
    		reviewNum.setVisibility(View.VISIBLE);
    		if(num/100>0){
    			reviewNum.setText("···");
        		reviewNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    		}else {
    			reviewNum.setText(""+num);
    			reviewNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
    	}
    }
    
    /**
     * 设置是否显示完结折扣
     * @param show 显示
     */
    public void showFinishSale(boolean show){
    	saleView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setMoreViewVisibility(int visibility) {
		if (moreView != null) {
			moreView.setVisibility(visibility);
		}
	}
    
    public void setTTSViewVisibility(int visibility) {
		if (ttsView != null) {
			ttsView.setVisibility(visibility);
		}
	}
    
    public void setReviewViewVisibility(int visibility) {
 		if (reviewView != null) {
 			reviewView.setVisibility(visibility);
 		}
 	}
    
    public void setFollowViewVisibility(int visibility) {
 		if (followView != null) {
 			followView.setVisibility(visibility);
 		}
 	}
    
    public void setBackViewVisibility(int visibility) {
 		if (backView != null) {
 			backView.setVisibility(visibility);
 		}
 	}
    
	public interface IReadTopViewListener {
		
		void clickSale();
		
		void clickBack();
		
		void clickFollow();
		
		void clickReview();
		
		void clickTTS();
		
		void clickMore();

		
	}

}
