/*
 * Loads a WorkflowMerchantImage through Picasso with an optional configuration, may return no
 * request, and cancels requests per ImageView.
 */
package com.squareup.merchantimages

import android.widget.ImageView
import shadow.com.squareup.picasso.RequestCreator

interface MerchantImagePicasso {
  fun load(
    merchantImage: WorkflowMerchantImage,
    configuration: MerchantImageConfiguration = MerchantImageConfiguration.Default
  ): RequestCreator?

  fun cancelRequest(
    imageView: ImageView
  )

  fun uri(merchantImage: WorkflowMerchantImage): String? = merchantImage.uri
}
