// Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders), which Maven Central does not serve.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * A table laid out from a BaseTableAdapter: every cell, headers included, is a direct child made
 * by the adapter's getView and placed by the adapter's column widths and row heights. The table
 * scrolls by dragging (or scrollTo) within its content; headers scroll with it.
 */
public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter adapter;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            for (int row = -1; row < adapter.getRowCount(); row++) {
                for (int column = -1; column < adapter.getColumnCount(); column++) {
                    // convertView is always null and every cell, on screen or not, is made here at
                    // once; the library builds only the visible cells and hands back recycled
                    // views of the same item view type.
                    View cell = adapter.getView(row, column, null, this);
                    LayoutParams lp = new LayoutParams(adapter.getWidth(column), adapter.getHeight(row));
                    addViewInLayout(cell, -1, lp, true);
                }
            }
        }
        requestLayout();
        invalidate();
        scrollTo(getScrollX(), getScrollY());
    }

    private int contentWidth() {
        int w = 0;
        for (int column = -1; adapter != null && column < adapter.getColumnCount(); column++) {
            w += adapter.getWidth(column);
        }
        return w;
    }

    private int contentHeight() {
        int h = 0;
        for (int row = -1; adapter != null && row < adapter.getRowCount(); row++) {
            h += adapter.getHeight(row);
        }
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(contentWidth(), widthMeasureSpec),
                resolveSize(contentHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = 0;
        int top = 0;
        for (int row = -1; adapter != null && row < adapter.getRowCount(); row++) {
            int left = 0;
            for (int column = -1; column < adapter.getColumnCount() && i < getChildCount(); column++) {
                View child = getChildAt(i++);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            top += adapter.getHeight(row);
        }
        scrollTo(getScrollX(), getScrollY());
    }

    /** Scrolls within the content: x and y are clamped to what lies outside the view. */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, contentWidth() - getWidth());
        int maxY = Math.max(0, contentHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            default:
                // Lifting the finger stops the scroll at once; the library also flings the table
                // with the release velocity.
                return true;
        }
    }
}
