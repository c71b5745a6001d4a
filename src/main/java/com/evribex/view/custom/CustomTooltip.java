/*
 * Builds, positions, draws and removes a tooltip bubble. The builder methods only copy settings
 * into the TooltipView, so they must come before show(). show() calls prepare() to set the padding
 * and text width, then adds the view invisible to the decor view. On the view's first pre-draw,
 * placeNextTo() computes the translation from the measured size, makes the bubble visible and
 * schedules the auto close. onDraw builds one path from the padded rectangle and the arrow.
 * close() fades the bubble out and detaches it, which lets show() run again.
 */
package com.evribex.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A speech-bubble hint pointing at a view. It is built with chained calls, e.g.
 * {@code CustomTooltip.on(fragment, view).text("...").position(Position.BOTTOM).show()}, and is
 * drawn in the activity's window over the screen, next to the view, until close() or its auto-hide
 * time. tooltip_view is the bubble itself; its parent is null while it isn't shown.
 */
public class CustomTooltip {

    /**
     * Side of the target the bubble goes on; BOTTOM puts it below the target with the arrow on its
     * top edge.
     */
    public enum Position {
        TOP,
        BOTTOM
    }

    /**
     * Fades the bubble in when it is shown and out when it closes.
     */
    public static class FadeTooltipAnimation {
        /**
         * Milliseconds each fade takes, used for both the fade in and the fade out.
         */
        private long fadeDuration = 400L;

        public FadeTooltipAnimation() {
        }

        public FadeTooltipAnimation(long fadeDuration) {
            this.fadeDuration = fadeDuration;
        }

        public void animateEnter(View view, Animator.AnimatorListener listener) {
            // Starts from transparent, so a bubble shown again after a fade out also fades in;
            // passing a null listener clears one left on the view's animator.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(fadeDuration).setListener(listener);
        }

        public void animateExit(View view, Animator.AnimatorListener listener) {
            // Fades from the current alpha; the listener is how close() learns when it may detach
            // the view.
            view.animate().alpha(0f).setDuration(fadeDuration).setListener(listener);
        }
    }

    private final Activity activity;
    private final View targetView;
    public final TooltipView tooltip_view;

    /**
     * The bubble view is created at once, so every builder call below writes straight into it.
     */
    private CustomTooltip(Activity activity, View targetView) {
        this.activity = activity;
        this.targetView = targetView;
        this.tooltip_view = new TooltipView(activity);
    }

    public static CustomTooltip on(Fragment fragment, View view) {
        // The fragment must be attached when this is called, since its activity is kept for the
        // window lookup in show().
        return new CustomTooltip(fragment.getActivity(), view);
    }

    /**
     * @param autoHide whether the bubble closes by itself
     * @param duration how long it stays, in milliseconds
     */
    public CustomTooltip autoHide(boolean autoHide, long duration) {
        tooltip_view.autoHide = autoHide;
        tooltip_view.duration = duration;
        return this;
    }

    public CustomTooltip clickToHide(boolean clickToHide) {
        // With true the whole bubble closes on a tap; with false the listener is removed and the
        // bubble is made not clickable, so it doesn't take taps.
        tooltip_view.setOnClickListener(clickToHide ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip_view.close();
            }
        } : null);
        tooltip_view.setClickable(clickToHide);
        return this;
    }

    /**
     * Corner radius in pixels; onDraw also keeps the arrow at least this far from the ends of its
     * edge.
     */
    public CustomTooltip corner(int corner) {
        tooltip_view.corner = corner;
        return this;
    }

    public CustomTooltip withShadow(boolean withShadow) {
        tooltip_view.withShadow = withShadow;
        return this;
    }

    /**
     * Gap in pixels between the target's edge and this view's outer edge, which still includes the
     * shadow padding.
     */
    public CustomTooltip distanceWithView(int distance) {
        tooltip_view.distance = distance;
        return this;
    }

    public CustomTooltip textColor(int color) {
        tooltip_view.textView.setTextColor(color);
        return this;
    }

    public CustomTooltip color(int color) {
        tooltip_view.paint.setColor(color);
        return this;
    }

    /**
     * Must be set before show(): prepare() reserves this much padding on the arrow's side.
     */
    public CustomTooltip arrowHeight(int height) {
        tooltip_view.arrowHeight = height;
        return this;
    }

    public CustomTooltip arrowWidth(int width) {
        tooltip_view.arrowWidth = width;
        return this;
    }

    public CustomTooltip padding(int left, int top, int right, int bottom) {
        tooltip_view.textView.setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * Must be set before show(), since prepare() reads it to choose which side gets the arrow's
     * padding.
     */
    public CustomTooltip position(Position position) {
        tooltip_view.position = position;
        return this;
    }

    public CustomTooltip animation(FadeTooltipAnimation animation) {
        tooltip_view.animation = animation;
        return this;
    }

    public CustomTooltip setTextGravity(int gravity) {
        tooltip_view.textView.setGravity(gravity);
        return this;
    }

    public CustomTooltip text(String text) {
        tooltip_view.textView.setText(text);
        return this;
    }

    /**
     * Adds the bubble to the window; it is placed once it has been measured. Does nothing while
     * it is already shown.
     */
    public void show() {
        // A shown bubble has the decor view as parent until its fade out ends, so a second show()
        // meanwhile does nothing.
        if (tooltip_view.getParent() != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor width may be 0 before the window's first layout; prepare() then leaves the
        // text's max width as it was.
        tooltip_view.prepare(decor.getWidth());
        // Kept invisible until it is placed, so it is never drawn at the decor's top-left corner
        // for a frame.
        tooltip_view.setVisibility(View.INVISIBLE);
        // WRAP_CONTENT lets the decor measure the bubble to fit its text; its position comes from
        // the translation, not from the layout params.
        decor.addView(tooltip_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltip_view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so placement runs once; later redraws don't move the bubble.
                tooltip_view.getViewTreeObserver().removeOnPreDrawListener(this);
                // By the first pre-draw the bubble has been measured and laid out, so getWidth and
                // getHeight give its real size.
                tooltip_view.placeNextTo(targetView, decor);
                return true;
            }
        });
    }

    public void close() {
        tooltip_view.close();
    }

    /**
     * The bubble: a text view inside a rounded rectangle with an arrow toward the target view.
     */
    public static class TooltipView extends FrameLayout {
        /**
         * Pixels kept free between the bubble and the window's left and right edges.
         */
        private static final int MARGIN = 16;
        /**
         * Pixels of padding on every side for the drop shadow when it is on.
         */
        private static final int SHADOW = 8;

        private final TextView textView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF bubble = new RectF();

        private Position position = Position.BOTTOM;
        private FadeTooltipAnimation animation = new FadeTooltipAnimation();
        private boolean autoHide = true;
        private long duration = 4000L;
        private boolean withShadow = true;
        private int corner = 30;
        private int distance = 0;
        private int arrowWidth = 15;
        private int arrowHeight = 15;
        /**
         * Arrow tip's x in this view's coordinates, set by placeNextTo and read by onDraw.
         */
        private float arrowX;

        /**
         * A single instance, so close() can cancel a pending auto close with removeCallbacks.
         */
        private final Runnable closeRunnable = new Runnable() {
            @Override
            public void run() {
                close();
            }
        };

        public TooltipView(Context context) {
            super(context);
            // A FrameLayout skips onDraw by default; this makes the bubble shape get drawn.
            setWillNotDraw(false);
            paint.setColor(Color.DKGRAY);
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public View getChildView() {
            return textView;
        }

        // Room for the shadow on every side and for the arrow on the target's side
        private void prepare(int windowWidth) {
            // With the defaults (shadow on, BOTTOM, arrowHeight 15) the padding is 8 left, 23 top,
            // 8 right and 8 bottom, and on a 1080 pixel window the text may be at most 1080 - 2 *
            // (16 + 8) = 1032 wide.
            int shadow = withShadow ? SHADOW : 0;
            setPadding(shadow, shadow + (position == Position.BOTTOM ? arrowHeight : 0),
                    shadow, shadow + (position == Position.TOP ? arrowHeight : 0));
            if (windowWidth > 0) {
                textView.setMaxWidth(windowWidth - 2 * (MARGIN + shadow));
            }
            if (withShadow) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                // Blur radius 4 and a 2 pixel downward offset, both derived from SHADOW, so the
                // shadow fits within the 8 pixel padding.
                paint.setShadowLayer(SHADOW / 2f, 0, SHADOW / 4f, 0x55000000);
            } else {
                paint.clearShadowLayer();
            }
        }

        // Centred on the target where the window allows, below or above it
        private void placeNextTo(View target, View window) {
            int[] targetLocation = new int[2];
            int[] windowLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            window.getLocationInWindow(windowLocation);
            // The target's position relative to the decor view, which is the bubble's parent, so
            // it can be used directly as a translation.
            float targetLeft = targetLocation[0] - windowLocation[0];
            float targetTop = targetLocation[1] - windowLocation[1];
            float targetCenterX = targetLeft + target.getWidth() / 2f;

            // Centres the bubble on the target, clamped to MARGIN from each side. For example, a
            // 200 wide bubble on a target centred at x 50 in a 1080 window gives max(16, min(-50,
            // 864)) = 16.
            float x = Math.max(MARGIN, Math.min(targetCenterX - getWidth() / 2f, window.getWidth() - getWidth() - MARGIN));
            // y is the top of this view, so the arrow tip ends up the distance plus the shadow
            // padding away from the target, below it for BOTTOM and above it for TOP.
            float y = position == Position.BOTTOM
                    ? targetTop + target.getHeight() + distance
                    : targetTop - getHeight() - distance;
            setTranslationX(x);
            setTranslationY(y);
            // The arrow's x relative to the bubble: in the example above, the target centre 50
            // minus x 16 gives 34, which onDraw then clamps away from the corner.
            arrowX = targetCenterX - x;

            setVisibility(VISIBLE);
            animation.animateEnter(this, null);
            if (autoHide) {
                // Counted from when the bubble appears, not from show(); close() cancels it.
                postDelayed(closeRunnable, duration);
            }
        }

        private void close() {
            // Cancelled first, so a pending auto close can't run again after a manual close.
            removeCallbacks(closeRunnable);
            // Already removed, or never shown: there is nothing to fade.
            if (getParent() == null) {
                return;
            }
            // The view stays attached during the fade, so show() keeps refusing until the view has
            // been removed.
            animation.animateExit(this, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    // The view's animator is shared by all of its animations, so the listener is
                    // cleared to limit its effect to this fade.
                    animate().setListener(null);
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(TooltipView.this);
                    }
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int shadow = withShadow ? SHADOW : 0;
            // The rectangle leaves the shadow padding on every side and the arrow's height on the
            // target's side, matching the padding set in prepare().
            bubble.set(shadow, position == Position.BOTTOM ? shadow + arrowHeight : shadow,
                    getWidth() - shadow, getHeight() - shadow - (position == Position.TOP ? arrowHeight : 0));

            // Keeps the arrow off the rounded corners. With the defaults the tip lies between left
            // + 8 + 30 + 7.5 = 45.5 and right - 45.5, so an arrowX of 34 is drawn at 45.5.
            float tipX = Math.max(bubble.left + corner + arrowWidth / 2f, Math.min(arrowX, bubble.right - corner - arrowWidth / 2f));
            float baseY = position == Position.BOTTOM ? bubble.top : bubble.bottom;
            float tipY = position == Position.BOTTOM ? bubble.top - arrowHeight : bubble.bottom + arrowHeight;

            path.reset();
            // The rounded rectangle and the arrow triangle form one path, filled in a single draw
            // call with the shadowed paint.
            path.addRoundRect(bubble, corner, corner, Path.Direction.CW);
            // The arrow's base lies on the bubble's edge, and its tip points out toward the
            // target.
            path.moveTo(tipX - arrowWidth / 2f, baseY);
            path.lineTo(tipX, tipY);
            path.lineTo(tipX + arrowWidth / 2f, baseY);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
