package com.squareup.ui.mosaic.core

import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.view.View

import com.squareup.sdk.reader.api.R

import kotlinx.android.parcel.Parcelize

/**
 * Standard functionality for a [ViewRef] that deals with [StandardUiModel]s. This includes providing
 * the custom blocks and style resource handling.
 */
abstract class StandardViewRef<M : StandardUiModel<in V, *>, V : View>(
  val context: Context
) : ViewRef<M, V>() {
  private var _android: V? = null
  /**
   * Valid only after the first doBind; before that, the !! throws.
   */
  override val androidView: V
    get() = _android!!

  override fun canUpdateTo(
    currentModel: M,
    newModel: M
  ): Boolean = super.canUpdateTo(currentModel, newModel) &&
      currentModel.styleRes == newModel.styleRes

  abstract fun createView(
    context: Context,
    model: M
  ): V

  override fun doBind(
    oldModel: M?,
    newModel: M
  ) {
    // The view is created on the first bind only, so customOnce runs once while custom runs on
    // every bind.
    if (_android == null) {
      _android = createView(context, newModel)
      newModel.customOnceBlock?.invoke(androidView)
    }
    newModel.customBlock?.invoke(androidView)
  }

  /**
   * Saves the view hierarchy state with the view temporarily given a reserved id, so the state
   * does not depend on the view's own id.
   */
  override fun saveInstanceState(): Parcelable {
    val viewStateHelper: SparseArray<Parcelable> = SparseArray<Parcelable>()
    val oldId: Int = androidView.id
    // Android skips saving views with no id, so a fixed id makes sure the root view is saved under
    // a known key. The original id is put back afterwards.
    androidView.id = R.id.models_adhoc_id
    androidView.saveHierarchyState(viewStateHelper)
    androidView.id = oldId
    return State(viewStateHelper)
  }

  override fun restoreInstanceState(parcelable: Parcelable) {
    if (parcelable !is State) return // Defensive.

    val parcelableArray: SparseArray<Parcelable> = parcelable.items
    val oldId: Int = androidView.id
    // The same fixed id as in saveInstanceState lets the saved entry be found again.
    androidView.id = R.id.models_adhoc_id
    androidView.restoreHierarchyState(parcelableArray)
    androidView.id = oldId
  }

  @Parcelize
  private class State(val items: SparseArray<Parcelable>) : Parcelable
}
