/*
 * Renders a composition model through a generated sub-model: it is generated once, cached on the
 * model, and a view ref made for it supplies the view, children and saved state.
 */
package com.squareup.ui.mosaic.core

import android.content.Context
import android.os.Parcelable
import android.view.View

abstract class CompositionViewRef<in M : CompositionUiModel<*>>(
  val context: Context
) : ViewRef<M, View>() {
  /**
   * Set on the first bind; using the view, children or state earlier throws.
   */
  private lateinit var subViewRef: ViewRef<*, *>

  override val androidView: View
    get() = subViewRef.androidView

  override val children: Sequence<ViewRef<*, *>>
    get() = subViewRef.children

  private fun getCompositionModel(model: M): UiModel<*> =
      model.computed ?: run {
        val modelContext = OneUiModelContext<Unit> { }
        generate(modelContext, model)
        modelContext.model.also {
          model.computed = it
        }
      }

  override fun canUpdateTo(
    currentModel: M,
    newModel: M
  ): Boolean =
      subViewRef.canAccept(getCompositionModel(newModel))

  @Suppress("UNCHECKED_CAST")
  override fun doBind(
    oldModel: M?,
    newModel: M
  ) {
    val compositionModel = getCompositionModel(newModel)
    // The sub ref is made only on the first bind; later binds reuse it, relying on canUpdateTo to
    // have vetted the new sub-model.
    if (oldModel == null) subViewRef = compositionModel.createViewRef(context)
    subViewRef.castAndBind(compositionModel)
  }

  override fun saveInstanceState() = subViewRef.saveInstanceState()

  override fun restoreInstanceState(parcelable: Parcelable) = subViewRef.restoreInstanceState(parcelable)

  abstract fun generate(
    uiModelContext: UiModelContext<*>,
    model: M
  )
}
