// Stand-in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider), which Maven Central does not serve.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a 1 px line, in a light translucent grey, below every item of a vertical list except the last. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SIZE = 1;
    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration() {
        paint.setColor(0x1f000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : SIZE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + SIZE, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration();
        }
    }
}
