/*
 * Stops pull-to-refresh from taking over a gesture while a registered RecyclerView is not scrolled
 * to its top, so the list scrolls up first. With no RecyclerView set, touch handling is the same
 * as in SwipeRefreshLayout.
 */
package com.evribex.presenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutFixed extends SwipeRefreshLayout {

	private RecyclerView mInternalRecyclerView = null;

	public SwipeRefreshLayoutFixed(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeRefreshLayoutFixed(final Context context) {
		super(context);
	}

	/**
	 * Optional. Passing null restores the default interception.
	 */
	public void setInternalRecyclerView(final RecyclerView recyclerView) {
		this.mInternalRecyclerView = recyclerView;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		// Let the inner list handle the gesture while it can still scroll up
		if (mInternalRecyclerView != null && mInternalRecyclerView.canScrollVertically(-1)) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
