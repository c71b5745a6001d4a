/*
 * Re-keys main/modal screen maps onto PosLayering layers and picks the topmost screen that is
 * present.
 */
package com.squareup.container

import shadow.com.squareup.workflow.MainAndModal
import shadow.com.squareup.workflow.legacy.Screen

fun Map<MainAndModal, Screen<*, *>>.toPosScreen(
  posMain: PosLayering,
  posModal: PosLayering
): Map<PosLayering, Screen<*, *>> {
  // If posMain equals posModal, the later entry overwrites the earlier one.
  return mapKeys { (key, _) ->
    when (key) {
      MainAndModal.MAIN -> posMain
      MainAndModal.MODAL -> posModal
    }
  }
}

/**
 * Scans layers from top down and returns the first screen found; throws NoSuchElementException
 * when no layer has a screen.
 */
fun Map<PosLayering, Screen<*, *>>.top(): Screen<*, *> = PosLayering.valuesTopToBottom
    .asSequence()
    .mapNotNull { this[it] }
    .first()
