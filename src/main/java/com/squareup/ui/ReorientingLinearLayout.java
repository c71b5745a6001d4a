/*
 * ReorientingLinearLayout registers a pre-draw listener at construction and removes it on detach.
 * Before each draw the listener checks the line count of every visible TextView child, and the
 * first wrapped one switches the layout to vertical for good.
 */
package com.squareup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal LinearLayout that changes its orientation to vertical when any visible
 * TextView child wraps onto more than one line.
 */
public class ReorientingLinearLayout extends LinearLayout {

  public ReorientingLinearLayout(Context context) {
    this(context, null);
  }

  public ReorientingLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The listener is added once, here in the constructor.
    getViewTreeObserver().addOnPreDrawListener(preDrawListener);
  }

  /**
   * Returning false cancels the current draw, so the frame is redone with the new layout instead
   * of the horizontal one.
   */
  private ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
    final int childCount = getChildCount();

    // Do nothing if we're already vertically oriented.
    if (getOrientation() == VERTICAL) {
      return true;
    }

    boolean tooTall = false;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // GONE children, and children that are not TextViews, are skipped.
      if (child instanceof TextView && child.getVisibility() != View.GONE) {
        tooTall = textIsTooTall((TextView) child);
        if (tooTall) {
          break;
        }
      }
    }

    if (tooTall) {
      reorientVertical();
    }
    return !tooTall;
  };

  private boolean textIsTooTall(TextView textView) {
    // A label wrapped onto 2 lines gives 2 > 1, so it counts as too tall.
    return textView.getLineCount() > 1;
  }

  public void reorientVertical() {
    setOrientation(VERTICAL);
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // The cast assumes every child carries LinearLayout.LayoutParams.
      LayoutParams layoutParams = ((LayoutParams) child.getLayoutParams());
      // Full width with zero side margins makes each stacked child span the layout.
      layoutParams.width = LayoutParams.MATCH_PARENT;
      layoutParams.rightMargin = 0;
      layoutParams.leftMargin = 0;
      requestLayout();
    }
  }

  @Override protected void onDetachedFromWindow() {
    getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    super.onDetachedFromWindow();
  }
}
