package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evribex.R;
import com.evribex.presenter.AppLayout;

/**
 * A layout view holding a single, centered child that can be constrained to a max width and height.
 * <p/>
 * The max width and height attributes are fractions that are applied against the display's
 * width/height in pixels.
 *
 * You can also specify that the view should size to the max width, even when it otherwise would not.
 */

public class ConstrainedView  extends ViewGroup {
    /**
     * Holds one centered child. Each dimension can be capped to a fraction of the display size,
     * read once when the view is created.
     */
    static final String TAG_NAME = "ConstrainedView";

    /**
     * A value of -1 or any non-positive value means that dimension is not capped.
     */
    private int maxSizeW = -1;
    private int maxSizeH = -1;
    private boolean willFillToMax = false;

    public void setMaxHeight(int px) {
        maxSizeH = px;
    }

    public void setMaxWidth(int px) {
        maxSizeW = px;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // ViewGroup routes the other addView overloads through this one, so the single-child rule
        // holds for all of them.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Can only have one child");
        }
        // Call through to the super implementation
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxSizeH > 0) {

            int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The spec is replaced only when the parent offers more than the cap. With
            // willFillToMax the child gets exactly the cap; otherwise the cap is only an upper
            // bound.
            if (desiredHeight > maxSizeH) {
                int mode = willFillToMax ?
                        MeasureSpec.EXACTLY :
                        MeasureSpec.AT_MOST;

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxSizeH, mode);

            }
        }
        if (maxSizeW > 0) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

            if (desiredWidth > maxSizeW) {
                // Same rule as height: EXACTLY when filling to max, AT_MOST otherwise.
                int mode = !willFillToMax ?
                        MeasureSpec.AT_MOST :
                        MeasureSpec.EXACTLY;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxSizeW, mode);
            }
        }

        int childWidth = 0;
        int childHeight = 0;

        // Only measure a child that exists and is not gone.
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != View.GONE) {
            // Measure the child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childWidth = Math.max(childWidth, child.getMeasuredWidth());
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }

        // Account for padding too.
        childWidth += getPaddingLeft() + getPaddingRight();
        childHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum dimensions
        childHeight = Math.max(childHeight, getSuggestedMinimumHeight());
        childWidth = Math.max(childWidth, getSuggestedMinimumWidth());

        // Reconcile measurements against what was requested
        setMeasuredDimension(resolveSize(childWidth, widthMeasureSpec),
                resolveSize(childHeight, heightMeasureSpec));


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        // Only lay out a child that exists and is not gone; it is centered within the padding.
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != View.GONE) {
            // This cast holds because checkLayoutParams below admits only FrameLayout.LayoutParams
            // and the generate methods below create them.
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // Centers within the padding, then shifts by the margin difference. For example, a 300
            // px inner width and a 100 px child give an offset of 100, and leftMargin 20 with
            // rightMargin 0 moves it to 120.
            final int childLeft = parentLeft + (parentRight - parentLeft - childWidth) / 2 + flp.leftMargin - flp.rightMargin;
            final int childTop = parentTop + (parentBottom - parentTop - childHeight) / 2 + flp.topMargin - flp.bottomMargin;

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new FrameLayout.LayoutParams((MarginLayoutParams) p);
        }
        return new FrameLayout.LayoutParams(p);
    }


    public ConstrainedView(Context context) {
        super(context);
        init(context, null);
    }
    public ConstrainedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public ConstrainedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics dm = AppLayout.getDisplayMetrics(context);

        // If an attr set was passed in, read attributes from it.
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.constraints);

        try {
            // Get the configured values from the attr set, or use defaults for
            // whatever we are missing

            float max_width = typedArray.getFraction(2, 1, 1, -1);
            float max_height = typedArray.getFraction(1, 1, 1, -1);
            willFillToMax = typedArray.getBoolean(0, false);

            if (max_width > 0) {
                // Ceil rounds up. For example, 0.5 of 1081 px gives a cap of 541.
                maxSizeW = (int) Math.ceil(dm.widthPixels * max_width);
            }

            if (max_height > 0) {
                maxSizeH = (int) Math.ceil(dm.heightPixels * max_height);
            }

        } finally {
            typedArray.recycle();

        }

    }

    @Override
    @SuppressLint("Override")
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Returns null for a mode other than the three MeasureSpec modes.
     */
    static public String getModeFromSpec(int spec) {
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return "At Most";

            case MeasureSpec.EXACTLY:
                return "Exactly";

            case MeasureSpec.UNSPECIFIED:
                return "Unspecified";
        }

        return null;
    }


}
