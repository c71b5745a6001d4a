package com.squareup.merchantimages

/**
 * [merchantImageUri] Uri of the image to be displayed on the merchant image component, or null if there is none.
 */
data class CuratedImageWorkflowState(val merchantImageUri: String?)
