// Stand-in for TextDrawable (com.amulyakhare:com.amulyakhare.textdrawable), which Maven Central does not serve.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A rounded rectangle in one colour with a text (e.g. initials) centred on it. */
public class TextDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String text;
    private final float radius;
    private final int fontSize;

    private TextDrawable(Builder b) {
        text = b.text == null ? "" : b.text;
        radius = b.radius;
        fontSize = b.fontSize;
        shapePaint.setColor(b.color);
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text is always fake-bold in this stub; the library draws it bold only after the
        // builder's bold() is called, and this builder has no bold().
        textPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        rect.set(r);
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        // Without a set font size the text takes half the shorter side.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shapePaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Builder for the text style (between beginConfig and endConfig) and the shape. */
    public static class Builder {
        private int textColor = 0xffffffff;
        private int fontSize = -1;
        private String text;
        private int color;
        private int radius;

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.text = text;
            this.color = color;
            this.radius = radius;
            return new TextDrawable(this);
        }
    }
}
