/*
 * A ViewFlipper that pages between two child views, asking an adapter to fill the hidden child
 * before flipping to it and choosing a slide or fade animation from the direction. showNext,
 * showPrevious and showPageIndex each hand the off-screen child to the adapter, and a non-null
 * result is taken as a page being ready, after which the animation is set and the flip runs. The
 * current page number is read back from the Integer tag of the displayed view.
 */
package com.solviro.reader.widget.bak;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * 阅读界面翻页控制器
 * 
 */
public class ReadViewFlipper extends ViewFlipper {

	public ReadViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReadViewFlipper(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	
	/**
	 * Flips without asking the adapter: true moves forward with the forward animation, false moves
	 * back.
	 */
	public void setShow(boolean nav) {
		if(nav) {
			setAnim(true,true);
			super.showNext();
		}
		else {
			setAnim(true,false);
			super.showPrevious();
		}
	}

	@Override
	public void showNext() {
		// The adapter fills the hidden child in place; a null result means there is no next page,
		// so the flip is skipped.
		View v = adapter.getNextView(getUnuseView());
		if(v != null) {
			setAnim(true,true);
			super.showNext();
		}
	}

	@Override
	public void showPrevious() {
		View v = adapter.getPreviousView(getUnuseView());
		if(v != null) {
			setAnim(true,false);
			super.showPrevious();
		}
	}
	
	public void showPageIndex(int index,boolean anim,boolean nav) {
		View v = adapter.getView(getUnuseView(),index);
		if(v != null) {
			setAnim(anim,nav);
			// A jump always uses showNext, because with two children the next and previous child
			// are the same view.
			super.showNext();
		}
	}
	
	/**
	 * 得到未显示的view
	 */
	public View getUnuseView() {
		// Assumes two children: when child 0 is displayed this returns child 1, otherwise child 0.
		return getChildAt((getDisplayedChild()==0) ? 1 : 0);
	}
	
	/**
	 * 得到当前显示页的index
	 */
	public int getPageIndex(){
		int index = 0;
		Object obj = getCurrentView().getTag();
		// A missing tag or one that is not an Integer yields page 0.
		if(obj!=null&&obj instanceof Integer)
			index = (Integer) obj;
		return index;
	}
	
	public interface IReadViewFlipperAdapter {
		View getNextView(View convertView);
		View getPreviousView(View convertView);
		View getView(View convertView,int pageIndex);
		//动画类型: 1 平移, 其他 fade动画
		int getAnimType();
	}
	
	public IReadViewFlipperAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IReadViewFlipperAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Animation type 1 with anim set slides: forward brings the new page in from the right and
	 * moves the old one out to the left. Every other case fades.
	 */
	private void setAnim(boolean anim,boolean nav){
		if(anim){
			if(adapter.getAnimType()==1){
				if(nav){
					setInAnimation(page_right_in);
					setOutAnimation(page_left_out);
				}else{
					setInAnimation(page_left_in);
					setOutAnimation(page_right_out);
				}
			}else{
				setInAnimation(page_fade_in);
				setOutAnimation(page_fade_out);
			}
		}else{
			setInAnimation(page_fade_in);
			setOutAnimation(page_fade_out);
		}
	}
	
	private IReadViewFlipperAdapter adapter;
	private Animation page_right_in,page_left_out;
	private Animation page_left_in,page_right_out;
	private Animation page_fade_in,page_fade_out;
}
