@file:JvmName("LinearBlockKt")

package com.squareup.ui.blueprint.core

/**
 * If true, then this block will be flexed to fill the available space along the flow.
 */
var Block<LinearBlock.Params>.fill: Boolean
  get() = params.extend
  set(value) {
    // This is Params.extend under another name.
    params.extend = value
  }

fun Block<LinearBlock.Params>.definesSize() {
  params.definesSize = true
}
