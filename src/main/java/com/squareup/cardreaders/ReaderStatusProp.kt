package com.squareup.cardreaders

/**
 * Static properties for the status workflow.
 *
 * [readerType] is passed on to the battery worker.
 */
data class ReaderStatusProp(
  val readerType: CardreaderType,
  val features: CardreaderFeatures,
)
