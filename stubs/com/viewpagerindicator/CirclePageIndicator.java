// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator). The build Maven
// Central serves (com.mcxiaoke.viewpagerindicator:library 2.4.1) only takes a support-library
// ViewPager, and no support-library artifact can stay in this androidx build; this one takes the
// androidx ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** One circle per page of a ViewPager, in a row; the current page's circle is filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int currentPage;

    /**
     * Layout attributes such as radius or fill color are ignored in this stub, unlike the library,
     * which reads them from XML; only the setters change them.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        pagePaint.setColor(0x00000000);
        fillPaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffdddddd);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /** Follows the pager's pages (the app sets the pager's adapter first). */
    public void setViewPager(ViewPager pager) {
        // A pager without an adapter is accepted here and just draws nothing, unlike the library,
        // which throws IllegalStateException.
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = strokePaint.getStrokeWidth();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float rowWidth = count * 2 * radius + (count - 1) * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * step;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }

    /**
     * Scroll offsets are ignored, so the filled circle jumps on onPageSelected; the library moves
     * it with the scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
