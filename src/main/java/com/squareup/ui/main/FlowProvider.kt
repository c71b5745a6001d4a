/*
 * Exposes a navigation Flow, which is null when none is available.
 */
package com.squareup.ui.main

import flow.Flow

interface FlowProvider {
  val flow: Flow?
}
