package com.evribex.view.builder;

import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.builder.BuilderActivity;
import com.evribex.model.builder.PDFGridColumn;

/**
 * Manages the BuilderResizableGridView's column widths. Specifically, any time a user
 * slides a seek bar, we need to auto resize the adjacent column widths accordingly. The
 * responsibility of guaranteeing that all changes are propagated to the columns' widths
 * is also here.
 *
 */
public class BuilderSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	
	/*
	 * Member variables
	 */
	private BuilderActivity builderAct;
	/**
	 * Null when this divider is the first in the row, leaving the left edge at 0.
	 */
	private BuilderSeekbar leftSeekBar;
	/**
	 * Null when this divider is the last visible one, leaving the right edge at the maximum grid
	 * weight.
	 */
	private BuilderSeekbar rightSeekBar;
	private TextView leftColumn;
	private TextView rightColumn;
	private PDFGridColumn pdfLeftColumn;
	private PDFGridColumn pdfRightColumn;
	// The specified progress offset value ensures that the area not taken up by this
	// column on either side is still touchable by the user. Otherwise, this column could
	// completely cover the one or both of the adjacent columns.
	private float progressOffset;
	// Combined weight of the two adjacent columns when tracking of this seek bar started.
	private float startingWeight;
	
	public BuilderSeekBarChangeListener(BuilderActivity activity, BuilderSeekbar leftSeekBar, BuilderSeekbar rightSeekBar, 
			TextView leftColumn, TextView rightColumn, PDFGridColumn pdfLeftColumn, PDFGridColumn pdfRightColumn, float progressOffset) {
		this.leftSeekBar = leftSeekBar;
		this.rightSeekBar = rightSeekBar;
		this.leftColumn = leftColumn;
		this.rightColumn = rightColumn;
		this.progressOffset = progressOffset;
		this.pdfLeftColumn = pdfLeftColumn;
		this.pdfRightColumn = pdfRightColumn;
		this.builderAct = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		float leftSeekBarProgress =  
				this.leftSeekBar == null  ? 0 : this.leftSeekBar.getProgress();
		float rightSeekBarProgress =  
				this.rightSeekBar == null ? builderAct.getResources().getInteger(R.integer.builder_max_grid_weight) :
					this.rightSeekBar.getProgress();
		// The thumb may move between the neighbouring dividers, minus the offset on each side.
		// With neighbours at 20 and 80 and an offset of 10, it stays within 30..70.
		float progressLimit = leftSeekBarProgress + progressOffset;
		float rightSeekBarLimit = rightSeekBarProgress - progressOffset;
		
		// Check if we can allow the user to continue adjusting the seek bar.
		// We do this to ensure that we leave room to touch the thumb, so
		// that you don't accidentally drag the seekbar and cause its corresponding
		// column to completely cover the adjacent columns on either side.
		if (progress < progressLimit && fromUser) {
			// setProgress re-enters this method with fromUser false. The clamped position then
			// takes the else branch, so the weights are computed from the clamped value.
			seekBar.setProgress((int) progressLimit);
		}
		else if (progress > rightSeekBarLimit && fromUser) {
			seekBar.setProgress((int) rightSeekBarLimit);
		}
		else {
			// Derive the new weights from the distances to the neighbouring seek bars.
			float newLeftWeight = seekBar.getProgress() - leftSeekBarProgress;
			float newRightWeight = 0;
			
			if (this.leftSeekBar != null && this.rightSeekBar == null) {
				newRightWeight = builderAct.getResources().getInteger(R.integer.builder_max_grid_weight) - seekBar.getProgress();
			} 
			else if (this.leftSeekBar == null && this.rightSeekBar != null) {
				newRightWeight = this.rightSeekBar.getProgress() - seekBar.getProgress();
			} 
			else if (this.leftSeekBar == null && this.rightSeekBar == null) {
				// With no neighbouring dividers there are only two columns. The right column takes
				// whatever the left one leaves of the total recorded in onStartTrackingTouch.
				newRightWeight = startingWeight - newLeftWeight;
			} 
			else if (this.leftSeekBar != null && this.rightSeekBar != null) {
				newRightWeight = this.rightSeekBar.getProgress() - seekBar.getProgress();
			}
			
			// Update both left and right column layout weights
			LinearLayout.LayoutParams leftColParams = (LinearLayout.LayoutParams) this.leftColumn.getLayoutParams();
			leftColParams.weight = newLeftWeight;
			// Setting the params again makes the layout re-measure with the new weights.
			this.leftColumn.setLayoutParams(leftColParams);
			LinearLayout.LayoutParams rightColParams = (LinearLayout.LayoutParams) this.rightColumn.getLayoutParams();
			rightColParams.weight = newRightWeight;
			this.rightColumn.setLayoutParams(rightColParams);
			
			// Also update each PDFField's grid weights
			
			pdfLeftColumn.setWidth(newLeftWeight);
			// The new weights are also written to the model so they outlast this view.
			pdfRightColumn.setWidth(newRightWeight);
			
			// Finally, force a refresh of this section so all changes will be made to
			// this section's fields.
			builderAct.redrawLastTouchedSectionFields();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// This only takes effect because the grid view enables haptic feedback on each seek bar.
		seekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		                
		// Since we're starting to track this seek bar, we need to record the starting weight that
		// this column is contributing. That way if we slide it all the way to the left or right,
		// we can still derive the correct weights for the left and right columns.
		startingWeight = ((LinearLayout.LayoutParams) this.leftColumn.getLayoutParams()).weight 
				+ ((LinearLayout.LayoutParams) this.rightColumn.getLayoutParams()).weight;	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
