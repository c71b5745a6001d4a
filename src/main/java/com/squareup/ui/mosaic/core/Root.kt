package com.squareup.ui.mosaic.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting

import kotlin.Unit

/**
 * A custom [FrameLayout] that can hold a single [UiModel] and can update the model and
 * associated [View].
 */
class Root(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
  private var androidView: View? = null
  private var model: UiModel<Unit>? = null
  @VisibleForTesting
  var viewRef: ViewRef<*, *>? = null
  private var pendingState: Parcelable? = null

  /**
   * Called to add or update the view tree underneath this root. [block] should bind the root
   * model.
   *
   * @param block Function to bind the root UiModel.
   */
  fun update(block: UiModelContext<Unit>.() -> Unit) {
    // The block binds into this single-model context; if it adds nothing, the require below fails.
    val wrapper = OneUiModelContext<Unit> { Unit }
    wrapper.block()
    val newModel = wrapper.model
    require(newModel != null) {
      "Expected block to provide exactly one model, but none was provided."
    }

    checkTree(newModel)

    val viewRef = viewRef
    // Reusing the current ViewRef keeps the existing Android view and its state; otherwise a new
    // view replaces it.
    if (viewRef != null && viewRef.canAccept(newModel)) {
      viewRef.castAndBind(newModel)
    } else {
      val newViewRef = newModel.toView(context)
      // The old view is removed first, so this root never holds more than one child.
      androidView?.let { removeView(it) }
      androidView = newViewRef.androidView
          .also { addView(it) }
      // State restored before any view existed is applied to this first new view, then dropped.
      restorePendingState(newViewRef)
      this.viewRef = newViewRef
    }
    this.model = newModel
  }

  @SuppressLint("MissingSuperCall")
  override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
    // State is stored under this root's id in the container, so a root without an id cannot save
    // or restore.
    if (id == View.NO_ID) {
      throw IllegalArgumentException("Root object needs an id.")
    }
    viewRef?.saveInstanceState()?.let { container.put(id, it) }
  }

  @SuppressLint("MissingSuperCall")
  override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
    if (id == View.NO_ID) {
      throw IllegalArgumentException("Root object needs an id.")
    }
    // Kept as pending so a restore that arrives before the first update still applies once a view
    // is created.
    pendingState = container.get(id)
    viewRef?.let { restorePendingState(it) }
  }

  /**
   * Apply the pending saved state, if any, to [viewRef] and clear it.
   */
  private fun restorePendingState(viewRef: ViewRef<*, *>) {
    pendingState?.let { viewRef.restoreInstanceState(it) }
    pendingState = null
  }
}
