/*
 * Recomputes which canvas fields are shown after response data changes, and slides single views in
 * or out. updateCanvasFieldVisiblity re-runs each field's entry condition tests against its
 * response data, stores the result as the displayed flag, and sets the field's outer layout to
 * VISIBLE or GONE. Fields whose receipt label contains AUTO_HIDE are also hidden when fewer than
 * two value-list values are available. doSlideTransition starts its animation 30 ms later on the
 * view, and AnimationCB sets the view to GONE only when the slide-out ends.
 */
package com.evribex.presenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.utils.ReferenceDataUtil;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class VisibilityController {

	 public static void updateCanvasFieldVisiblity(Response response, Vector<CanvasField> fields) {


		for(CanvasField nextField : fields) {
			Entry nextEntry = nextField.getEntry();
			ResponseData curResp = nextField.getResponseData();
			boolean passesCondition = Entry.passesConditionTests(curResp);
			// Date and time values get a chance to reset only when the condition result flips. If
			// a reset happens, both the field's stored value and its widget value are refreshed
			// from the response.
			if(passesCondition != curResp.getDisplayed()) {

				curResp.setDisplayed(passesCondition);
				if(nextEntry.resetTimeDateValuesToCurrentIfNeeded(curResp)) {
					nextField.setFieldValue(curResp.getValue());
					nextField.setCurrentValue(curResp.getValue());
				}
			}
			curResp.setDisplayed(passesCondition);
			View layout =  nextField.outerLayout;
			// A field is visible only if its response is displayed and its entry is visible, and
			// the result is also cached in the field's isVisible flag.
			boolean isVisible = nextField.isVisible = curResp.getDisplayed() && nextField.getEntry().isVisible();

			int visibility =  isVisible ? View.VISIBLE : View.GONE;
			if(layout!=null) layout.setVisibility( visibility );
			
			// Check the receipt label to see if it contains the auto hide tag.
			if(nextField.getEntry().getReceiptLabel().contains("AUTO_HIDE")) { 
				
				// A list with zero or one value hides the layout even when the condition tests
				// passed.
				if(ReferenceDataUtil.getValueListValues(response, nextField.getResponseData(), fields, false).size() < 2) { 
					// Hide it
					if(layout != null) layout.setVisibility(View.GONE);
				}
			}


		}
	}

	public static void doSlideTransition(final View v, boolean show) {

		if(v == null)
			return;

		final Context theCtxt = v.getContext().getApplicationContext();
		final boolean isVisible = show;
		v.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Slide-out leaves the view visible until AnimationCB hides it at the end.
				// Slide-in makes the view visible first, so the animation can be seen.
				if(!isVisible) { 
					Animation slideOutAnim = AnimationUtils.loadAnimation(theCtxt, R.anim.slide_out);
					slideOutAnim.setAnimationListener(new AnimationCB(v)); 
					v.startAnimation(slideOutAnim); 
				} else { 
					// Bring in the animation
					v.setVisibility(View.VISIBLE);
					Animation slideInAnim = AnimationUtils.loadAnimation(theCtxt, R.anim.slide_in);
					v.startAnimation(slideInAnim); 
				}
			}
		}, 30); 

	}

	
	static class AnimationCB implements Animation.AnimationListener { 
		/**
		 * The view is held weakly, so a running animation does not keep it alive. If the view has
		 * been collected by the end, nothing is hidden.
		 */
		final WeakReference<View> vRef; 
		
		AnimationCB(View vw) { 
			vRef = new WeakReference<View>(vw); 
		}
		
		  
        @Override
        public void onAnimationEnd(Animation animation) {
        	View vw = vRef.get(); 
        	if(vw != null)
            vw.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        	
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    	
    };
}
