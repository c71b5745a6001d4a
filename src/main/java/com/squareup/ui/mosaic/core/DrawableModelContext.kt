/*
 * Receiver through which builder blocks hand over drawable models.
 */
package com.squareup.ui.mosaic.core

interface DrawableModelContext {
  fun add(model: DrawableModel)
}
