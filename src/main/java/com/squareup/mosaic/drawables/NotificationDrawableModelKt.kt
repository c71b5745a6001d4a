/*
 * Builds a NotificationDrawableModel with defaults, lets the block fill it in, then adds it to the
 * context.
 */
package com.squareup.mosaic.drawables

import com.squareup.ui.mosaic.core.DrawableModelContext

inline fun DrawableModelContext.notification(block: NotificationDrawableModel.() -> Unit) {
  val notificationDrawableModel = NotificationDrawableModel()
  notificationDrawableModel.block()
  add(notificationDrawableModel)
}
