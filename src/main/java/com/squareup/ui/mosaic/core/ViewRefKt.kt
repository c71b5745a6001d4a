@file:JvmName("ViewRefKt")

package com.squareup.ui.mosaic.core

import android.content.Context
import android.view.View

/**
 * @throws ClassCastException if this [ViewRef] cannot be bound to the given model.
 */
internal fun <M : UiModel<*>> ViewRef<M, *>.castAndBind(model: UiModel<*>) {
  // Generic types are erased, so this cast never fails itself. A mismatched model fails once the
  // subclass's doBind receives it.
  @Suppress("UNCHECKED_CAST")
  return (this as ViewRef<UiModel<*>, *>).bind(model)
}

/**
 * If `this` ViewRef can accept the given [newModel], updates and returns `this`.
 * Otherwise, replaces it with a new ViewRef and executes [replaceAndroidViewsBlock] with the
 * replaced and replacement [View]s.
 *
 * Callers should always use the returned [ViewRef] instead of continuing to use `this`.
 */
internal inline fun <P: Any, M : UiModel<P>, V : View> ViewRef<*, V>?.updateOrReplace(
  context: Context,
  newModel: M,
  replaceAndroidViewsBlock: (replacedView: View?, newView: View?) -> Unit
): ViewRef<M, *> {
  @Suppress("UNCHECKED_CAST")
  return when {
    // A null receiver, or one that refuses the model, falls through to building a new ref.
    this?.canAccept(newModel) == true -> this.also { it.castAndBind(newModel) } as ViewRef<M, V>
    else -> {
      val viewRef = newModel.toView(context)
      // The block runs only when a new ref was made. replacedView is null when there was no
      // previous ref.
      replaceAndroidViewsBlock(this?.androidView, viewRef.androidView)
      viewRef
    }
  }
}

/**
 * Executes [block] if the old and new values aren't equal or if [this] doesn't have a model.
 */
internal inline fun <T> ViewRef<*, *>.ifChangedOrNew(oldValue: T?, newValue: T, block: (T) -> Unit) {
  // A ref without a model always runs the block, so the first bind applies values even when old
  // and new are equal.
  if (oldValue != newValue || this.model == null) {
    block(newValue)
  }
}

/**
 * Overload of [ifChangedOrNew] that allows null values. Executes [ifNotNull] or [ifNull]
 * if the new value is not null or null, respectively.
 */
internal inline fun <T> ViewRef<*, *>.ifChangedOrNew(
  oldValue: T?,
  newValue: T?,
  ifNotNull: (T) -> Unit,
  ifNull: () -> Unit
) {
  if (oldValue != newValue || this.model == null) {
    // On the first bind with a null value, ifNull still runs, even if the old value was also null.
    if (newValue != null) {
      ifNotNull(newValue)
    } else {
      ifNull()
    }
  }
}
