// Stand-in for ScrollableNumberPicker (com.michaelmuenzer.android.scrollablennumberpicker), which Maven Central does not serve.
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A horizontal number picker: child 0 is the minus button, child 1 the value, child 2 the plus
 * button (both buttons AppCompatImageViews). The range is 1 to 6, the column counts the app's
 * builder screens allow (BottomSheetSectionInfo greys the buttons at 1 and 6).
 */
public class ScrollableNumberPicker extends LinearLayout {
    private final int minValue = 1;
    private final int maxValue = 6;
    private int value = minValue;
    private final TextView valueView;
    private ScrollableNumberPickerListener listener;

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        // The XML attributes are not read, so the range and the first value stay fixed; the
        // library takes them from its layout attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

        addView(stepButton(context, -1), new LayoutParams(size, size));

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(String.valueOf(value));
        addView(valueView, new LayoutParams(size, LayoutParams.WRAP_CONTENT));

        addView(stepButton(context, +1), new LayoutParams(size, size));
    }

    /** The minus (step -1) or plus (step +1) button. */
    private AppCompatImageView stepButton(Context context, final int step) {
        AppCompatImageView button = new AppCompatImageView(context);
        button.setImageDrawable(new SignDrawable(step > 0));
        button.setContentDescription(step > 0 ? "+" : "-");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click steps once; holding a button does not keep stepping, as it does in
                // the library.
                setValue(value + step);
            }
        });
        return button;
    }

    public void setListener(ScrollableNumberPickerListener listener) {
        this.listener = listener;
    }

    /** Sets the value (kept within the range) and tells the listener, if any, when it changed. */
    public void setValue(int newValue) {
        newValue = Math.max(minValue, Math.min(maxValue, newValue));
        if (newValue == value) {
            return;
        }
        value = newValue;
        valueView.setText(String.valueOf(value));
        if (listener != null) {
            listener.onNumberPicked(value);
        }
    }

    /** A white plus or minus sign, so a MULTIPLY colour filter on its button shows in that colour. */
    private static final class SignDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean plus;

        SignDrawable(boolean plus) {
            this.plus = plus;
            paint.setColor(0xffffffff);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float half = Math.min(b.width(), b.height()) / 4f;
            paint.setStrokeWidth(half / 3f);
            canvas.drawLine(b.exactCenterX() - half, b.exactCenterY(), b.exactCenterX() + half, b.exactCenterY(), paint);
            if (plus) {
                canvas.drawLine(b.exactCenterX(), b.exactCenterY() - half, b.exactCenterX(), b.exactCenterY() + half, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
