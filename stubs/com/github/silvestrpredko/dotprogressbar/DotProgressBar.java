// Stand-in for DotProgressBar (com.github.silvestrpredko.dotprogressbar), which Maven Central does not serve.
package com.github.silvestrpredko.dotprogressbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots; one dot at a time is lit in the end colour, the others are in the start colour,
 * and the lit dot moves on every animation-time step while the view is shown.
 */
public class DotProgressBar extends View {
    private static final int DOTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int startColor = 0xffcccccc;
    private int endColor = 0xff666666;
    private long animationTime = 200;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % DOTS;
            invalidate();
            if (isShown()) {
                postDelayed(this, animationTime);
            }
        }
    };

    public DotProgressBar(Context context, AttributeSet attrs) {
        // The attrs reach only View here, so the library's own XML attributes for dots, colours
        // and timing are ignored and only the setters change them.
        super(context, attrs);
    }

    public void setAnimationTime(int milliseconds) {
        animationTime = Math.max(16, milliseconds);
    }

    public void setStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        postDelayed(tick, animationTime);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(tick);
        if (isAttachedToWindow() && isShown()) {
            postDelayed(tick, animationTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / (float) DOTS;
        float radius = Math.min(slot / 3f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < DOTS; i++) {
            // The lit dot is in the end colour; its neighbours fade back to the start colour.
            int distance = Math.min(Math.abs(i - step), 2);
            paint.setColor((Integer) evaluator.evaluate(1f - distance / 2f, startColor, endColor));
            canvas.drawCircle(getPaddingLeft() + slot * (i + 0.5f), cy, radius, paint);
        }
    }
}
