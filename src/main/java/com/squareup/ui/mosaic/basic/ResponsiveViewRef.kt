/*
 * Hosts a ResponsiveModel's content in a FrameLayout and rebuilds it when the frame's size
 * changes. A layout listener turns each layout into a ResponsiveState and passes it to
 * maybeUpdateContent. That method measures each Measured block, runs the content block with the
 * new state, and then rebinds or replaces the single child. Rebinding clears the remembered state,
 * so the next layout regenerates the content.
 */
package com.squareup.ui.mosaic.basic

import android.content.Context
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.FrameLayout
import com.squareup.ui.mosaic.core.OneUiModelContext
import com.squareup.ui.mosaic.core.StandardViewRef
import com.squareup.ui.mosaic.core.UiModel
import com.squareup.ui.mosaic.core.ViewRef
import com.squareup.ui.mosaic.core.castAndBind
import com.squareup.ui.mosaic.core.toView

public class ResponsiveViewRef(
  context: Context
) : StandardViewRef<ResponsiveModel<*>, FrameLayout>(context) {

  /**
   * Set during regeneration so that layouts caused by swapping the child do not re-enter the
   * update.
   */
  internal var updatingContent: Boolean = false

  /** The state the current content was generated for. */
  private var generatedForState: ResponsiveState? = null

  private var measuredModels: List<UiModel<Unit>>? = null
  private var measuredStates: List<ResponsiveState>? = null

  private var subView: ViewRef<*, *>? = null

  override val children: Sequence<ViewRef<*, *>> get() = sequenceOf(subView!!)

  override fun createView(
    context: Context,
    model: ResponsiveModel<*>
  ): FrameLayout {
    return FrameLayout(context).also {
      val postToUiService = it.postToUiService
      it.addOnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
        if (!updatingContent) {
          val newState = ResponsiveState(view.context, right - left, bottom - top)
          val contentChanged = generatedForState != newState
          maybeUpdateContent(
              this@ResponsiveViewRef.model,
              newState
          )
          // The new content needs another layout pass. A state that has not changed posts nothing,
          // which ends the cycle.
          if (contentChanged) {
            postToUiService.postToUi { view.requestLayout() }
          }
        }
      }
    }
  }

  /**
   * Regenerates the content when [newState] differs from the state the current content was
   * generated for.
   */
  internal fun maybeUpdateContent(
    model: ResponsiveModel<*>,
    newState: ResponsiveState
  ) {
    updatingContent = true

    if (generatedForState != newState) {
      generatedForState = newState

      // Each Measured block runs in a fresh single-model context. For example, two blocks give two
      // models, which are measured in order.
      val newModelsToMeasure = model.measuredModelsProviders.map { provider ->
        OneUiModelContext<Unit> { Unit }.apply(provider.block).model
      }
      if (newModelsToMeasure != measuredModels) {
        val newMeasures = newModelsToMeasure.map(::measureModel)
        measuredStates = newMeasures
      }
      // Providers and states are paired by position, and zip stops at the shorter sequence.
      model.measuredModelsProviders.asSequence().zip(measuredStates!!.asSequence())
          .forEach {
            it.first.state = it.second
          }

      val uiModelContext = OneUiModelContext<Unit> { Unit }
      // This requires content to have been set first, and it receives the state stored just above.
      model.contentProvider!!.invoke(uiModelContext, generatedForState!!)
      val newNestedModel = uiModelContext.model

      val oldSubView = subView

      val childContext = context
      val nextNested: ViewRef<*, *>
      // The existing child is kept if it accepts the new model. Otherwise the frame's children are
      // replaced with a newly built view.
      if (oldSubView != null && oldSubView.canAccept(newNestedModel)) {
        oldSubView.castAndBind(newNestedModel)
        nextNested = oldSubView
      } else {
        nextNested = newNestedModel.toView(childContext)

        if (oldSubView != null) {
          oldSubView.androidView
        }

        val wrapperAndroidView = androidView
        val nextNestedAndroidView = nextNested.androidView
        wrapperAndroidView.removeAllViews()
        wrapperAndroidView.addView(nextNestedAndroidView)
      }

      subView = nextNested
    }

    updatingContent = false
  }

  private fun measureModel(model: UiModel<*>): ResponsiveState {
    val viewRef = model.toView(androidView.context)
    val androidView = viewRef.androidView
    // UNSPECIFIED specs let the view take its natural size. The view is built only for this
    // measurement.
    androidView.measure(
        MeasureSpec.makeMeasureSpec(0, UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
    )
    return ResponsiveState(
        context = this.androidView.context,
        width = androidView.measuredWidth,
        height = androidView.measuredHeight
    )
  }

  override fun doBind(
    oldModel: ResponsiveModel<*>?,
    newModel: ResponsiveModel<*>
  ) {
    super.doBind(oldModel, newModel)

    // The next layout regenerates content for the new model, even if the size has not changed.
    generatedForState = null
    androidView.requestLayout()
  }
}
