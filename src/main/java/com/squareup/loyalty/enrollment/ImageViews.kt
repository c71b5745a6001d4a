/*
 * Loads a darkened merchant image into the ImageView through loadAfterMeasure, then gives the
 * separate overlay view a translucent background color resource.
 */
package com.squareup.loyalty.enrollment

import android.view.View
import android.widget.ImageView
import com.squareup.merchantimages.MerchantImageConfiguration
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.loadAfterMeasure

/**
 * Sets the enrollment merchant background image.
 */
fun ImageView.loadMerchantBackground(
  merchantImagePicasso: MerchantImagePicasso,
  workflowMerchantImage: WorkflowMerchantImage?,
  merchantImageOverlay: View
) {
  // With a null image, nothing is loaded and the overlay keeps whatever background it already had.
  if (workflowMerchantImage != null) {
    loadAfterMeasure(
        merchantImagePicasso.load(workflowMerchantImage, MerchantImageConfiguration.Darkened)
    ) {
      // Runs as loadAfterMeasure's trailing lambda, so loadAfterMeasure decides when the overlay
      // changes.
      merchantImageOverlay.setBackgroundResource(R.color.loyalty_enrollment_merchant_background_translucent)
    }
  }
}
