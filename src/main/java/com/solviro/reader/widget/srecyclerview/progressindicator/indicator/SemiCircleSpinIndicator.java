/*
 * Draws a 120-degree open arc inside the view bounds and spins the target view one full turn every
 * 600 ms, repeating forever, so the arc appears as a rotating spinner.
 */
package com.solviro.reader.widget.srecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        // The sweep starts at -60 degrees and covers 120, so the arc is centred on the three
        // o'clock direction; useCenter false leaves it open rather than a wedge.
        canvas.drawArc(rectF, -60, 120, false, paint);

    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        animatorRotate.setDuration(600);
        animatorRotate.setRepeatCount(ValueAnimator.INFINITE);
        // The rotation is started here, before it is returned, so the spin begins as soon as the
        // list is built.
        animatorRotate.start();
        animators.add(animatorRotate);

        return animators;
    }
}
