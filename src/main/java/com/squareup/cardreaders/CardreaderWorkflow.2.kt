package com.squareup.cardreaders

/**
 * Any readiness collapses to NotConnected when condition is false; otherwise it is returned
 * unchanged.
 */
private fun Readiness.readinessFor(condition: Boolean): Readiness {
  return if (!condition) {
    Readiness.NotReady.NotConnected
  } else {
    this
  }
}
