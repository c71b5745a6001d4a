/*
 * Props for the readiness workflow, carrying the reader type it branches on.
 */
package com.squareup.cardreaders

data class ReaderReadinessInput(
  val cardreaderType: CardreaderType,
)
