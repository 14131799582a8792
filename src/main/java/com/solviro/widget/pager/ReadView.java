/*
 * Turns touch input into page turns on a two-view ReadViewPager child. Drags move the pages
 * through setPos and settle on release through resetPosition. Side taps and flings turn a whole
 * page through showPage. The adapter says whether neighbouring pages exist, draws page content by
 * index into whichever view is unused, chooses which view animates, and hears each new index. Drag
 * state (firstX, dis, direction, isPageSlideEnabled, shouldReset) is shared across the events of
 * one gesture and cleared on up or cancel. A ReadViewPager child and setAdapter are needed before
 * any touch or layout.
 */
package com.solviro.widget.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ReadView extends RelativeLayout implements GestureDetector.OnGestureListener {

	/**
	 * Must be set through setAdapter before the first touch or initFirstPageView, since every
	 * gesture path calls into it.
	 */
	protected IReadViewAdapter adapter;
	private ReadViewPager readViewPager;

	private float firstX;// 记录动作向下方法事件事发生的横坐标

	private GestureDetector gestureDetector;// 下下方法事件触发器

	private boolean shouldReset;// 是否应重置位置


	public ReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGesture(context);
	}

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture(context);
	}

	public ReadView(Context context) {
		super(context);
		initGesture(context);
	}

	// 下下方法和整个处理方法联系在一起的两个初始化相关方法
	public void initGesture(Context context) {
		gestureDetector = new GestureDetector(context, this);
		direction = Direction.NONE;
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		// If several children are ReadViewPager instances, the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ReadViewPager) {
				readViewPager = (ReadViewPager) child;
			}
		}
	}

	/**
	 * Becomes true once the drag passes 8 px and stays true until up or cancel, so later moves
	 * back near firstX still move the page.
	 */
	private boolean isPageSlideEnabled = false;

	/**
	 * Positive when the finger moved left: down at 500 and move to 420 gives dis 80.
	 */
	private int dis;

	public enum Direction {
		LEFT, RIGHT, NONE
	}

	private Direction direction;

	// 页面移动的主要代码处理，大多数情况下即为接口或View通过setPos方法改变View位置
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// Multi-touch is ignored and not consumed.
		if (pointerCount > 1)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			shouldReset = true;
			dis = (int) (firstX - event.getRawX());
			// A drag of 5 px does not start a slide; a drag of -9 px does.
			if (Math.abs(dis) > 8) {
				isPageSlideEnabled = true;
			}

			if (isPageSlideEnabled) {
				int index = readViewPager.getCurrentIndex();

				// 只做一次
				if (direction == Direction.NONE) {
					// Finger left of firstX means the next page. If the adapter has none,
					// direction stays NONE and this check repeats on later moves.
					if (event.getRawX() < firstX) {
						if (adapter.hasNext(index)) {
							direction = Direction.RIGHT;
							index = readViewPager.getCurrentIndex();
							// switchBottomViewTop runs before getUnUseView, so the next page is
							// drawn into the view the swap leaves unused.
							if (readViewPager.getCurrentItem() == 0) {
								readViewPager.switchBottomViewTop();
							}

							adapter.drawOnView(readViewPager.getUnUseView(),
									index + 1);// 另一个为下一页

						}
					} else {
						if (adapter.hasPrev(index)) {
							direction = Direction.LEFT;
							index = readViewPager.getCurrentIndex();
							// 最上面的view展示
							if (readViewPager.getCurrentItem() == 0) {// 先只展示

								adapter.drawOnView(readViewPager.getUnUseView(),
										index - 1);

							} else {

								View topView = readViewPager.getChildView_1();
								View bottomView = readViewPager.getChildView_0();
								// Without next-view animation, the bottom view is parked at
								// -width..0 and the top view at 0..width before the swap.
								if (!adapter.showNextAnimation()) {// 不移动
									bottomView.layout(-bottomView.getWidth(),
											bottomView.getTop(), 0,
											bottomView.getBottom());
									topView.layout(0, topView.getTop(),
											topView.getWidth(),
											topView.getBottom());

								}
								readViewPager.switchTopViewBottom();

								adapter.drawOnView(readViewPager.getUnUseView(),
										index - 1);

							}
						}

					}

				}
				
				// dis is a field read when the posted runnable runs, so it may already hold a
				// later move's value.
				final int rawX = (int) event.getRawX();
				if(adapter.showCurAnimation()){
					if (direction == Direction.RIGHT) {
						// A drag toward the next page that comes back past firstX is clamped: dis
						// -30 becomes 0.
						if (dis < 0) {
							dis = 0;
						}
	
						readViewPager.post(new Runnable() {
							
							@Override
							public void run() {
								readViewPager.setPos(dis, rawX, true, adapter.isSlideNextView());
								
							}
						});
						
	
					} else if (direction == Direction.LEFT) {
						if (dis > 0) {
							dis = 0;
						}
	
						readViewPager.post(new Runnable() {
							
							@Override
							public void run() {
								readViewPager.setPos(dis, rawX, false, adapter.isSlideNextView());
								
							}
						});
						
	
					}
					

				}
			
			}
			break;

		default:
			break;
		}

		// The detector runs before the up/cancel check, so onSingleTapUp or onFling can clear
		// shouldReset and skip the drag reset.
		boolean result = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (shouldReset) {
				// The reset flag matches the one passed to setPos: false for LEFT, true for RIGHT.
				if (direction == Direction.LEFT) {
					readViewPager.post(new Runnable() {
						
						@Override
						public void run() {
							readViewPager.resetPosition(false, adapter.showNextAnimation());
							
						}
					});
					
				} else if (direction == Direction.RIGHT) {
					readViewPager.post(new Runnable() {
						
						@Override
						public void run() {
							readViewPager.resetPosition(true, adapter.showNextAnimation());
							
						}
					});
					
				}
			}
			direction = Direction.NONE;
			isPageSlideEnabled = false;

		}

		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks ACTION_DOWN as handled, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
			
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		shouldReset = false;
		// With width 900, x below 300 turns back, x above 600 turns forward, and the rest is a
		// middle tap.
		if (e.getX() < getWidth() / 3) {
			showPage(false, adapter.showCurAnimation(), adapter.showNextAnimation());
			

		} else if (e.getX() > getWidth() * 2 /3) {
			showPage(true, adapter.showCurAnimation(), adapter.showNextAnimation());
			
		} else {// 中间点击事件
			adapter.middleTap();
			readViewPager.resetPosition(true, adapter.showNextAnimation());
			
		}
		return true;

	}
	
	/**
	 * Takes the pager's current index and delegates, with showFirstPage defaulting to false.
	 */
	public void showPage(boolean next, boolean animCur, boolean animNext) {
		int index = readViewPager.getCurrentIndex();
		showPage(index, next, animCur, animNext);
	}
	
	public void showPage(int index, boolean next, final boolean animCur, final boolean animNext) {
		showPage(index,  next, false, animCur, animNext);
	}

	public void showPage(final int index, final boolean next, boolean showFirstPage, final boolean animCur, final boolean animNext) {
		// Mirrors the drag path: optionally swap, draw the neighbour into the unused view, then
		// animate and report index + 1 on a posted runnable.
		if (next == true) {
			if (adapter.hasNext(index)) {
				if (readViewPager.getCurrentItem() == 0) {
					readViewPager.switchBottomViewTop();
				}
				adapter.drawOnView(readViewPager.getUnUseView(), index + 1, showFirstPage);// 另一个
																						// 为下一页
				

				readViewPager.post(new Runnable() {

					@Override
					public void run() {
						readViewPager.showPage(next, animCur, animNext);
						adapter.pageShownAtIndex(index + 1);

					}
				});

			}
		} else {
			if (adapter.hasPrev(index)) {
				// The previous path swaps when the current item is not 0, the opposite of the next
				// path.
				if (readViewPager.getCurrentItem() != 0) {
					readViewPager.switchTopViewBottom();
				}

				adapter.drawOnView(readViewPager.getUnUseView(), index - 1, showFirstPage);

				// 强制重新布局两个页面
				readViewPager.post(new Runnable() {

					@Override
					public void run() {
						View bottomView = readViewPager.getChildView_0();
						View topView = readViewPager.getChildView_1();
						// Lays the bottom view at 0..width and the top view at -width..0, using
						// the bottom view's top and bottom, before animating back.
						bottomView.layout(0, bottomView.getTop(),
								bottomView.getWidth(),
								bottomView.getBottom());
						topView.layout(-bottomView.getWidth(),
								bottomView.getTop(), 0,
								bottomView.getBottom());
						readViewPager.showPage(next, animCur, animNext);
						adapter.pageShownAtIndex(index - 1);

					}
				});

			}

		}
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Dragging is handled in onTouchEvent; this only consumes the callback.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A field rather than a local, so the fling runnables can change it: current 4 flung forward
	 * reports 5 and leaves the field at 5.
	 */
	private int index;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		shouldReset = false;

		boolean next = false;
		// Direction comes from raw positions, not velocity; equal x counts as backward.
		if (e2.getRawX() < e1.getRawX()) {
			next = true;
		}
		if (next) {
			this.index = readViewPager.getCurrentIndex();
			if (adapter.hasNext(index)) {
				readViewPager.post(new Runnable() {
					
					@Override
					public void run() {
						readViewPager.showPage(true, adapter.showCurAnimation(), adapter.showNextAnimation());
						adapter.pageShownAtIndex(++index);
					}
				});
			
			}
		} else {
			this.index = readViewPager.getCurrentIndex();
			if (adapter.hasPrev(index)) {
				readViewPager.post(new Runnable() {
					
					@Override
					public void run() {
						readViewPager.showPage(false,adapter.showCurAnimation(), adapter.showNextAnimation() );
						adapter.pageShownAtIndex(--index);
					}
				});
				
			}

		}

		return true;
	}

	public IReadViewAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IReadViewAdapter adapter) {
		this.adapter = adapter;
	}

	public interface IReadViewAdapter {
		/** 是否有前一页 **/
		public boolean hasPrev(int position);

		/** 是否有下一页 **/
		public boolean hasNext(int position);

		/** 绘制的view **/
		public void drawOnView(View view, int position);
		
		public void drawOnView(View view, int position, boolean showFirstOrLast);

		/**是否把相邻的两个view中的下一个view移动(左:-width, 0)**/
		public boolean showNextAnimation();
		
		/**是否把相邻的两个view中的当前view移动(右: width, 0; 左:0, width)**/
		public boolean showCurAnimation();
		
		/**是否把相邻的view中的下一个view显示出来(右)**/
		public boolean isSlideNextView();
		
		
		
		/**
		 * Called for taps in the middle third of the width.
		 */
		public void middleTap();
		
		/**
		 * Called after each completed page turn with the new index, and once by initFirstPageView.
		 */
		public void pageShownAtIndex(int index);
	}

	public void initFirstPageView(int position) {
		// Draws and reports the starting page without animation; needs the adapter and the pager
		// child in place.
		View pageView = readViewPager.getCurrentView();
		adapter.drawOnView(pageView, position);
		adapter.pageShownAtIndex(position);
		
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 未使用的页面放到左侧屏幕外
		View unUseView = readViewPager.getUnUseView();
		// Runs after super.onLayout, so it overrides the position the parent layout just gave the
		// unused view.
		unUseView.layout(-unUseView.getWidth(), unUseView.getTop(), 0, unUseView.getBottom());
	}
}
