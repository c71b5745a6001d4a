/*
 * Shows a base view built through the workflow ViewRegistry and layers up to three dialogs over
 * it, one for each Layer. update reuses or rebuilds the base child, then reconciles each layer in
 * turn through updateOne. updateOne keeps per-layer state in two maps: refs holds the layer's
 * DialogReference and subs holds the subscription that delivers its dialog. onDetachedFromWindow
 * disposes every subscription and tears down every reference. The companion builds the container
 * and binds update as the rendering callback.
 */
package com.squareup.container.inversion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.squareup.container.layer.DialogReference
import com.squareup.sdk.reader.api.R
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.HandlesBack
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow.ui.bindShowRendering
import shadow.com.squareup.workflow.ui.buildView
import shadow.com.squareup.workflow.ui.canShowRendering
import shadow.com.squareup.workflow.ui.showRendering

/**
 * A [FrameLayout] that uses Workflow to render a [MortarDialogContainerScreen].
 */
class MortarDialogContainer
@JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), HandlesBack {
  enum class Layer {
    DIALOG_CARD, DIALOG, WORKFLOW_DIALOG
  }

  // withDefault makes getValue yield NONE (or an empty Disposable below) for a layer never stored,
  // so updateOne needs no null checks.
  private val refs = mutableMapOf<Layer, DialogReference>().withDefault { DialogReference.NONE }
  private val subs = mutableMapOf<Layer, Disposable>().withDefault { Disposables.empty() }

  internal fun update(
    newRendering: MortarDialogContainerScreen<*>,
    newContainerHints: ContainerHints
  ) {
    // The current child is kept only if it can show the new base screen; otherwise it is replaced.
    val base = this.base?.takeIf { it.canShowRendering(newRendering.baseScreen) }
    if (base != null) {
      base.showRendering(newRendering.baseScreen, newContainerHints)
    } else {
      // Clearing first keeps the base as the only child, at index 0, where the base getter reads
      // it.
      removeAllViews()
      addView(
        newContainerHints[ViewRegistry]
          .buildView(newRendering.baseScreen, newContainerHints, this)
      )
    }

    updateOne(Layer.DIALOG_CARD, newRendering.dialogCardScreen)
    updateOne(Layer.DIALOG, newRendering.dialogScreen)
    updateOne(Layer.WORKFLOW_DIALOG, newRendering.workflowDialogScreen)
  }

  private fun updateOne(
    layer: Layer,
    screen: MortarDialogScreen?
  ) {
    val ref = refs.getValue(layer)
    // Nothing changes when the layer stays empty, or when its reference already matches the new
    // key.
    if (screen == null && ref == DialogReference.NONE) return
    if (screen != null && ref.matches(screen.key)) return

    // Disposing before teardown stops a pending dialog for the old key from reaching show.
    subs.getValue(layer).dispose()
    ref.tearDown()

    if (screen == null) {
      refs[layer] = DialogReference.NONE
    } else {
      refs[layer] = DialogReference.expect(screen.key)
      subs[layer] = MortarScreen.viewFactory.dialogForKey(screen.key, screen.createContext(context)).subscribe {
        // The map is read again when the dialog arrives, so show is called on the reference stored
        // at that moment, and its result replaces it.
        refs[layer] = refs.getValue(layer).show(it)
      }
    }
  }

  private val base: View? get() = getChildAt(0)

  override fun onBackPressed(): Boolean = base?.let { HandlesBack.Helper.onBackPressed(it) } ?: false

  override fun onDetachedFromWindow() {
    subs.values.forEach { it.dispose() }
    refs.values.forEach { it.tearDown() }
    super.onDetachedFromWindow()
  }

  companion object : ViewBinding<MortarDialogContainerScreen<*>> by BuilderBinding(
    MortarDialogContainerScreen::class,
    { initialRendering, initialContainerHints, context, _ ->
      MortarDialogContainer(context).apply {
        id = R.id.workflow_alert_container
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        bindShowRendering(initialRendering, initialContainerHints, ::update)
      }
    }
  )
}
