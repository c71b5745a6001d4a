package com.squareup.merchantimages

import kotlin.jvm.JvmField

/**
 * The output of the merchant image workflow, consisting of the uri for loading the merchant image.
 */
data class WorkflowMerchantImage(
  @JvmField internal val uri: String?
)
