/*
 * Process-wide second counter built on java.util.Timer. Each second handleTime increments
 * currentSeconds and notifies the listener, and when totalSeconds is reached it either starts a
 * new cycle in repeat mode or reports completion. Callers set the listener, call init with the
 * length and mode, then call start. pause and reset tear the Timer down, because a cancelled Timer
 * cannot be scheduled again, and a later start builds a new one.
 */
package com.solviro.reader.application;

import java.util.Timer;
import java.util.TimerTask;

public class CountTimeManager {

	private static CountTimeManager mInstance;

	// 定时任务
	private Timer mTimer;
	private TimerTask mTimerTask;

	private int state; // 当前计时器状态
	private boolean isInit = false; // 定时器是否初始化

	private int totalSeconds; // 计时器需要运行的秒数
	private int currentSeconds; // 当前的秒数
	private boolean isRepeatedMode = false; // 计时器的模式：true 重复模式，false非重复模式

	private CountTimeManager() {

	}

	public static CountTimeManager getInstance() {
		if (mInstance == null) {
			mInstance = new CountTimeManager();
		}
		return mInstance;
	}

	public static final int STATE_TIMER_RUNNING = 1; // 计时器在运行
	public static final int STATE_TIMER_PAUSE = 2; // 计时器暂停

	/**
	 * 初始化计时器
	 * @param totalSeconds 计时器的时间，单位：秒
	 * @param isRepeatedMode true 重复模式 ， false非重复模式
	 */
	public synchronized void init(int totalSeconds, boolean isRepeatedMode) {
		this.totalSeconds = totalSeconds;
		this.isRepeatedMode = isRepeatedMode;
		init();
	}

	private void init() {
		mTimer = new Timer();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handleTime();

			}
		};
		isInit = true;
	}

	/**
	 * 开始计时
	 */
	public synchronized void start() {
		if (!isInit) {
			init();
		}
		// The first tick comes after one second and then every second after that; a TimerTask can
		// be scheduled only once, so start must not be called twice without pause or reset in
		// between.
		mTimer.schedule(mTimerTask, 1000, 1000);
		state = STATE_TIMER_RUNNING;
	}

	/**
	 * 暂停计时
	 */
	public synchronized void pause() {
		// release also sets currentSeconds back to zero, so a start after pause counts from zero
		// again.
		release();
		state = STATE_TIMER_PAUSE;
	}

	/**
	 * 重置计数器
	 */
	public synchronized void reset() {
		release();
		// Leaves a fresh Timer ready without scheduling it, so counting begins again only on
		// start, and state keeps its old value.
		init();
		currentSeconds = 0;
	}

	/**
	 * 释放计时器
	 */
	private void release() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		currentSeconds = 0;
		isInit = false;
	}

	/**
	 * 计时操作
	 */
	private synchronized void handleTime() {
		if (mTimer == null) {
			return;
		}
		currentSeconds++;
		// The listener is called without a null check, so it must be set before start. Example:
		// with totalSeconds 3 the calls are onTimerChange 1, 2 and 3, then the finish call after
		// the third.
		mOnTimerChangeListener.onTimerChange(currentSeconds);
		// An equality test, so with a totalSeconds of zero or less the end is never reached and
		// the counter keeps running.
		if(currentSeconds == totalSeconds) {// 当计时结束
			release();
			if(isRepeatedMode) {
				// start builds a new Timer from inside the old timer's thread, and
				// onRepeatModeFinish fires after the new cycle is already scheduled.
				start();
				mOnTimerChangeListener.onRepeatModeFinish();
			} else {
				mOnTimerChangeListener.onTimerFinish();
			}
		}
	}



	public interface OnTimerChangeListener {
		/**
		 * 计时器改变时调用
		 * @param seconds 当前的秒数
		 */
		void onTimerChange(int seconds);

		/**
		 * 非重复模式的计时器完成时调用
		 */
		void onTimerFinish();

		/**
		 * 重复模式,当计时器完成时调用
		 */
		void onRepeatModeFinish();
	}
	public OnTimerChangeListener mOnTimerChangeListener;
	public void setOnTimerChangeListener(
			OnTimerChangeListener mOnTimerChangeListener) {
		this.mOnTimerChangeListener = mOnTimerChangeListener;
	}
}
