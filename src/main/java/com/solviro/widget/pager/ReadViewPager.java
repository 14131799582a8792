/*
 * Lays out, swaps and slides two stacked child page views for page turning; child 1 is drawn above
 * child 0. currItem holds the index of the child treated as current, and the other child is the
 * unused view. A drag moves pages through setPos. A page turn is then finished with showPage, or
 * cancelled with resetPosition, and the switch methods reorder the children and reset currItem.
 * The views are first laid out at their final place, then animated with a translation that starts
 * at their old offset, so the motion looks continuous.
 */
package com.solviro.widget.pager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ReadViewPager extends FrameLayout {

	/**
	 * Always expected to be 0 or 1, because it is used directly as a child index.
	 */
	private int currItem = 1;												// 主要是针对两个ViewPager适用，用于标识当前显示的ViewPager是哪一个
	/**
	 * Written only by the four-argument setPos.
	 */
	private int dis; 							// 偏移量
	private Paint paint;
	private boolean viewSwitched = false;
	private boolean isAnimationEnd = false;
	private List<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
	/**
	 * Milliseconds; used by animWithNoNextAnim and, when showNextAnimation is false, by
	 * resetPosition.
	 */
	private int animDuration = 300;
	
	public ReadViewPager(Context context, AttributeSet attn) {
		super(context, attn);
	}

	public ReadViewPager(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Shifts the current view by -left and keeps the unused view edge to edge with it. Example:
	 * width 1080, left 200 puts current at -200..880 and unused at 880..1960; left -200 puts
	 * current at 200 and unused at -880..200.
	 */
	public void setPos(int left) {
    	View unUseView = getUnUseView();
    	View currView = getCurrentView();
    	int nLeft = 0;
    	if (left > 0){
    		nLeft = getWidth() - left;
    	} else {
    		nLeft = -unUseView.getWidth() - left;
    	}
    	unUseView.layout(nLeft, unUseView.getTop(), nLeft + unUseView.getWidth(), unUseView.getBottom());
		currView.layout(-left, currView.getTop(), currView.getWidth() - left, currView.getBottom());
	}

	/**
	 * With showNextAnimation, both pages move together as in setPos(int). Without it, child 0
	 * stays at 0 and only child 1, which is drawn on top, moves: shifted by -left when sliding,
	 * otherwise placed with its right edge at x = rawX.
	 */
	public void setPos(int left, int rawX, boolean isSlide, boolean showNextAnimation) {
		dis = left;
		View currView = getCurrentView();
		View bottomView = getUnUseView();
		View view1 = getChildView_1();
		View view0 = getChildView_0();
		if (showNextAnimation){
			int nLeft = 0;
	    	if (left > 0){
	    		nLeft = getWidth() - left;
	    	} else {
	    		nLeft = -bottomView.getWidth() - left;
	    	}
	    	if (isSlide){
	        	bottomView.layout(nLeft, bottomView.getTop(), nLeft + bottomView.getWidth(), bottomView.getBottom());
	    		currView.layout(-left, currView.getTop(), currView.getWidth() - left, currView.getBottom());
	    	} else {
	        	bottomView.layout(nLeft, currView.getTop(), nLeft + bottomView.getWidth(), bottomView.getBottom());
	    		currView.layout(-left, bottomView.getTop(), currView.getWidth() - left, currView.getBottom());
	    	}
		} else {
	    	if (isSlide){
	    		view0.layout(0, bottomView.getTop(), bottomView.getWidth(), bottomView.getBottom());
	    		view1.layout(-left, currView.getTop(), currView.getWidth() - left, currView.getBottom());
	    	} else {
	    		view0.layout(0, view0.getTop(), view0.getWidth(), view0.getBottom());
	    		// Example: rawX 500 with width 1080 lays view1 at -580..500, so its right edge
	    		// follows the touch point.
	    		view1.layout(rawX - view1.getWidth(), view1.getTop(), rawX, view1.getBottom());
	    	}
		}
	}

	/** 切换当前页面 */
	public void switchBottomViewTop() {
		// Moving child 1 to index 0 draws the former top page underneath. Any exception from the
		// reordering is only printed, and currItem is still set to 1, the child now on top.
		try {
			View view = getChildAt(1);
			removeViewAt(1);
			addView(view,0);
		} catch (Exception e) {
			System.out.println("--->发生异常");
		}
		currItem = 1;
	}

	/** 切换当前页面 */
	public void switchTopViewBottom() {
		// The reverse reordering: child 0 is moved above, and currItem points at index 0.
		try {
			View view = getChildAt(0);
			removeViewAt(0);
			addView(view,1);
		} catch (Exception e) {
			System.out.println("--->发生异常");
		}
		currItem = 0;
	}
	
	/**
	 * Flips which child counts as current without moving or reordering any view.
	 */
	public void switchCurrItem() {
		currItem = currItem == 0 ? 1 : 0;
	}
	
	/** 显示偏移页面 */
	public void showPage(boolean isNext, boolean showNextAnimation) {
    	// The unused view is snapped to 0 and either slid in from its old left or faded in. The
    	// current view is then pushed fully off to the left (next) or to the right (previous).
    	View unUseView = getUnUseView();
    	View currView = getCurrentView();
    	int leftOld = unUseView.getLeft();
    	unUseView.layout(0, unUseView.getTop(), unUseView.getWidth(), unUseView.getBottom());
    	if (showNextAnimation){
    		int fromX = leftOld , toX = 0, fromY = 0, toY = 0;
    		Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY);
    		unUseView.startAnimation(translateAnim);
    	} else {
    		unUseView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    	}
    	
    	int currLeft = currView.getLeft();
    	int nLeft = 0;
    	if (isNext){
    		nLeft = -currView.getWidth();
    	} else {
    		nLeft = unUseView.getWidth();
    	}
    	// The translation is relative to the new layout. Example: width 1080, isNext, currLeft
    	// -300 gives nLeft -1080 and fromX 780, so the view is drawn at -300 and slides off.
    	int fromX = currLeft - nLeft , toX = 0, fromY = 0, toY = 0;
    	currView.layout(nLeft, currView.getTop(), nLeft + currView.getWidth(), currView.getBottom());
    	if (showNextAnimation){
    		Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY);
        	currView.startAnimation(translateAnim);
    	}
    	// The revealed page becomes the current one.
    	currItem = currItem == 0 ? 1 : 0;
    }

	public int getCurrentItem() {
		return currItem;
	}
	
	public void setCurrentItem(int currItem) {
		this.currItem = currItem;
	}
	
	/**
	 * With a next page both views slide together; without one only child 1 moves over the fixed
	 * child 0. Afterwards currItem is set outright to 0 for next or 1 for previous, whatever it
	 * held before.
	 */
	public void showPage(boolean isNext, boolean showNextAnimation, boolean hasNextPage) {
    	View unUseView = getUnUseView();
    	View currView = getCurrentView();
    	if (hasNextPage){
        	animWithNextAnim(isNext, showNextAnimation);
    	} else {
    		animWithNoNextAnim(isNext, showNextAnimation);
    	}
    	viewSwitched = false;
    	if (isNext){
    		currItem = 0;
    	} else {
    		currItem = 1;
    	}
    }

	/**
	 * Example, isNext: width 1080, view1 left -300 is laid at -1080, fromX 780, so translationX
	 * 780→0 carries it from where it was to fully off-screen. For previous, view1 goes to 0 and
	 * slides in from its old left.
	 */
	private void animWithNoNextAnim(boolean isNext, boolean showNextAnimation) {
		View view0 = getChildView_0();
		View view1 = getChildView_1();
		View currView = getCurrentView();
		View unUseView = getUnUseView();
		view0.layout(0, view0.getTop(), view0.getWidth(), view0.getBottom());
    	
    	int leftOld = view1.getLeft();
    	int fromX = leftOld;
    	if (isNext){
    		view1.layout(-view1.getWidth(), view1.getTop(), 0, view1.getBottom());
    		fromX += view1.getWidth();
    	} else {
    		view1.layout(0, view1.getTop(), view1.getWidth(), view1.getBottom());
    	}
    	if (showNextAnimation){
    		// API 11 and above use the framework ObjectAnimator; older devices use the
    		// nineoldandroids equivalent with the same arguments.
    		if (Build.VERSION.SDK_INT >= 11){
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view1, "translationX", fromX, 0);
    			objectAnimator.setDuration(animDuration);
    			objectAnimator.start();
    		} else {
                com.nineoldandroids.animation.ObjectAnimator objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view1, "translationX", fromX, 0);
                objectAnimator.setDuration(animDuration);
                objectAnimator.start();
    		}
    	} 
	}

	/**
	 * Both views get the same translation over 250 ms, so they move as one strip. Example,
	 * previous: width 1080 and unused left -400 give fromX -400; unused slides -400→0 while
	 * current, laid at 1080, is drawn from 680.
	 */
	private void animWithNextAnim(final boolean isNext, boolean showNextAnimation) {
		View currView = getCurrentView();
		final View unUseView = getUnUseView();
		
		int leftOld = currView.getLeft();
    	int fromX = leftOld;
    	if (isNext){
    		fromX += currView.getWidth();
    		currView.layout(-currView.getWidth(), currView.getTop(), 0, currView.getBottom());
    		unUseView.layout(0, unUseView.getTop(), unUseView.getWidth(), unUseView.getBottom());
    	} else {
    		fromX = unUseView.getLeft();
    		unUseView.layout(0, unUseView.getTop(), unUseView.getWidth(), unUseView.getBottom());
    		currView.layout(currView.getWidth(), currView.getTop(), 2 * currView.getWidth(), currView.getBottom());
    	}
    	if (showNextAnimation){
				if (Build.VERSION.SDK_INT >= 11){
				ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(unUseView, "translationX", fromX, 0);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(currView, "translationX", fromX, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator1, objectAnimator2);
				animatorSet.setDuration(250L);
				animatorSet.start();
			} else {
                com.nineoldandroids.animation.ObjectAnimator objectAnimator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(unUseView, "translationX", fromX, 0);
                com.nineoldandroids.animation.ObjectAnimator objectAnimator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(currView, "translationX", fromX, 0);
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                animatorSet.playTogether(objectAnimator1, objectAnimator2);
				animatorSet.setDuration(250L);
				animatorSet.start();
				
			}
    	}
	}

	/**
	 * Before a drag, parks the unused view just right of the current one when isDownSlide is true,
	 * otherwise just left of it, so setPos can bring it in.
	 */
	public void prepareShow(boolean isDownSlide) {
		View unUseView = getUnUseView();
    	View currView = getCurrentView();
    	int fromX = 0;
    	if (isDownSlide){
    		fromX = currView.getWidth();
    	} else {
    		fromX = -unUseView.getWidth();
    	}
    	unUseView.layout(fromX, unUseView.getTop(), fromX + unUseView.getWidth(), unUseView.getBottom());
	}
    
    /**
     * Whichever child currItem does not name; getChildAt returns null if that index is missing.
     */
    public View getUnUseView(){
    	return getChildAt(currItem == 0 ? 1 : 0);
    }
    
    public View getCurrentView(){
    	return getChildAt(currItem);
    }
    /**
     * 把当前View切换到底层
     */
	public void switchCurrViewToBottom() {
		// Afterwards currItem is always 1. If current was child 1, it is moved to index 0 first,
		// so in both cases the previously current view ends up underneath and the top child
		// becomes current.
		if (currItem == 1){
			switchBottomViewTop();
		}
		currItem = 1;
	}
	
	public View getChildView_1(){
		return getChildAt(1);
	}
	
	public View getChildView_0(){
		return getChildAt(0);
	}
	
	/**
	 * A String tag is parsed, and text that does not parse gives 0. Any other non-null tag is read
	 * as an Integer. A missing view or tag gives 0; tag "12" gives 12.
	 */
	public int getCurrentIndex(){
		int currIndex = 0;
		View currView = getCurrentView();
		if (currView != null){
			Object tag = currView.getTag();
			if (tag != null){
				if(tag instanceof String){
					String cIndex = (String)tag;
					try{
						currIndex = Integer.parseInt(cIndex);
					}catch(Exception e){}
				}else{
					currIndex = (Integer)tag;
				}
			}
		}
		return currIndex;
	}
	
	/**
	 * Same tag rules, applied to the unused view.
	 */
	public int getPreIndex(){
		int preIndex = 0;
		View preView = getUnUseView();
		Object tag = preView.getTag();
		if(tag != null){
			if(tag instanceof String){
				String cIndex = (String)tag;
				try{
					preIndex = Integer.parseInt(cIndex);
				}catch(Exception e){}
			}else{
				preIndex = (Integer)tag;
			}
		}
		return preIndex;
	}
	
	/**
	 * Cancels a drag. The current view snaps back to 0 (isAnimated), or the unused view goes back
	 * to -width..0. Either way it animates from its old offset, over 250 ms with showNextAnimation
	 * or animDuration otherwise.
	 */
	public void resetPosition(boolean isAnimated, boolean showNextAnimation){
		System.out.println("--->resetPosition");
		int fromX = 0, toX = 0, fromY = 0, toY = 0;
		View unUseView = getUnUseView();
		View currView = getCurrentView();
		
		int fromXOld = currView.getLeft();
    	fromX = fromXOld;
    	int duration = animDuration;
    	if (showNextAnimation){
    		duration = 250;
    	}
    	if (isAnimated){
			currView.layout(0, currView.getTop(), currView.getWidth(), currView.getBottom());
			Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY, duration);
			currView.startAnimation(translateAnim);
		} else {
			fromX = unUseView.getLeft() + currView.getWidth();
			unUseView.layout(-currView.getWidth(), unUseView.getTop(), 0, unUseView.getBottom());
			Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY, duration);
			unUseView.startAnimation(translateAnim);
		}
		// With showNextAnimation the other view follows by the same offset. Example, isAnimated:
		// width 1080, old left -300 puts unused at 1080, drawn from 780 as the current view
		// returns from -300.
		if (showNextAnimation){
			if (isAnimated){
				int nLeft = 0;
				if (fromXOld < 0){
					nLeft = currView.getWidth();
				} else {
					nLeft = -unUseView.getWidth();
				}
				unUseView.layout(nLeft, unUseView.getTop(), nLeft + unUseView.getWidth(), unUseView.getBottom());
				
				fromX = fromXOld;
				Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY, duration);
				unUseView.startAnimation(translateAnim);
			} else {
				currView.layout(0, currView.getTop(), currView.getWidth(), currView.getBottom());
				
				fromX = fromXOld;
				Animation translateAnim = AnimUtil.getTranslateAnimation(fromX, toX, fromY, toY, duration);
				currView.startAnimation(translateAnim);
			}
		}
	}
}
