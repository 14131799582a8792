package com.solviro.reader.util;

import android.view.MotionEvent;

/**
 * 手势触碰方向识别
 */
public class GestureDirection {

    public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, NULL = -1;
    public int originalPointX = 0, originalPointY = 0;
    private int direction = NULL;
    public int degree;
    public int halfDegree;
    public GestureInfo info;
    public GestureInfo lastInfo;
    public double startTime;//开始的时间

    public GestureDirection() {
        this(30);
    }

    /**
     * @param degree 偏差度数
     */
    public GestureDirection(int degree) {
        this.degree = degree;
        this.halfDegree = degree / 2;
    }

    /**
     * Offsets are taken from the origin before ACTION_DOWN moves it, so the info built on a down
     * event is relative to the previous gesture.
     */
    public void touch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int mx = originalPointX - x; //x轴方向上面 正数往左 负数往右
        int my = originalPointY - y; //y轴方向上面 正数往上 负数往下
        int d = 0;
        info = new GestureInfo();
        info.originalPointX = originalPointX;
        info.originalPointY = originalPointY;
        info.pointX = x;
        info.pointY = y;
        info.offsetX = mx;
        info.offsetY = my;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            info.direction = NULL;
            originalPointX = x;
            originalPointY = y;
            //开始时间
            this.startTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The direction is fixed by the first move event and kept until reset(). mx is
            // positive leftward and my positive upward, so atan2 gives 0° for left, 90° for up and
            // ±180° for right. With halfDegree 15, left covers -75° to 75°, e.g. 10 px left and 20
            // px up gives 63°, which counts as LEFT. A move with no offset leaves the direction
            // unset until a later move has one.
            if (direction == NULL && (mx != 0 || my != 0)) {
                d = (int) Math.toDegrees(Math.atan2(my, mx));
                if ((d <= 90 - halfDegree && d >= halfDegree - 90)) {
                    direction = LEFT;
                } else if ((d <= 180 && d > halfDegree + 90) || (d >= -180 && d < -90 - halfDegree)) {
                    direction = RIGHT;
                } else if ((d > 90 - halfDegree && d < halfDegree + 90)) {
                    direction = UP;
                } else if ((d < halfDegree - 90 && d > -90 - halfDegree)) {
                    direction = DOWN;
                }
            }
            info.direction = direction;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            double duration = System.currentTimeMillis() - startTime;
            info.duration = duration;
            // Speed is straight-line distance in pixels per millisecond, e.g. 300 px in 150 ms
            // gives 2.0. An up event in the same millisecond as the down event divides by zero and
            // gives Infinity or NaN.
            info.velocity = Math.sqrt(Math.pow(Math.abs(mx), 2) + Math.pow(Math.abs(my), 2)) / duration;
            lastInfo = info;
        }
    }

    /**
     * info must already exist, so touch() has to run once before this.
     */
    public void reset() {
        direction = NULL;
        info.direction = direction;
    }

    public GestureInfo getInfo() {
        return info;
    }

    public int getDirection() {
        return direction;
    }

    public static class GestureInfo {
        public int direction;
        public int pointX;
        public int pointY;
        public int offsetX;
        public int offsetY;
        public int originalPointX;
        public int originalPointY;
        public double length = 0;
        public double duration;
        public double velocity;  //最终经过的速度
    
        public int getDirection() {
            return direction;
        }
    }
}
