package com.evribex.view.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.evribex.R;

/*
 * Custom seek bar that enforces a certain sized touchable area
 */
public class BuilderSeekbar extends AppCompatSeekBar {

	// Extra touchable distance to the left of the thumb bounds
	private static final int LEFT_THUMB_TOUCHABLE_OFFSET = 75;
	
	public BuilderSeekbar(Context context) {
		super(context);
		init();
	}

	public BuilderSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/*
	 * Helper to set the seek bar thumb and color filter.
	 */
	private void init() {
		// Multiplying with a fully transparent color gives zero alpha, which hides the track so
		// only the thumb is drawn.
		getProgressDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
	    setThumb(getResources().getDrawable(R.drawable.ic_builder_thumb_40dp));
	}

	/**
	 * Redirects any touch events and only enforces that all touches made outside of the 
	 * thumb bounds cannot be touched. This ensures that a sliding gesture that originated
	 * from outside of this bounds will not move the thumb. It will simply be ignored.
	 * 
	 * <p>It should also be noted that this override enforces certain bounds that give the thumb
	 * a slightly larger bounds than it actually holds. We do this so sliding the thumb will be easier
	 * for users who don't have 100% accurate touches.
	 */
	@Override
    public boolean 	onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// The touch area reaches LEFT_THUMB_TOUCHABLE_OFFSET pixels left of the thumb and not
			// at all past its right edge.
			if (event.getX() >= getThumb().getBounds().left - LEFT_THUMB_TOUCHABLE_OFFSET  
					&& event.getX() <= getThumb().getBounds().right) {
				super.onTouchEvent(event);
				return true;
			}
			// Returning false on ACTION_DOWN means no later events of that gesture reach this
			// view, so a drag that starts off the thumb never moves it.
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			super.onTouchEvent(event);
			return false;
		} else {
			// These events only arrive after a down on the thumb was accepted, so every move here
			// belongs to a thumb drag.
			super.onTouchEvent(event);
			return true;
		}
	}
}
