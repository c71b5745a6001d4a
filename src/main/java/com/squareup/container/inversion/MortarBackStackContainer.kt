/*
 * Shows the top frame of a back stack as a single child view and animates the swap when the top
 * changes. update() wraps each frame in Named, reuses the current child when it can show the new
 * top, and otherwise builds a new view, records view state in viewStateCache and passes both views
 * to performTransition. While an animation runs, childInTransition and completeTraversal hold the
 * pending swap, and back presses, key events and touches are swallowed. The companion binding
 * builds the container and sends each rendering to update().
 */
package com.squareup.container.inversion

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.squareup.container.ContainerBackgroundsService
import com.squareup.container.spot.SpotHelper
import com.squareup.container.spot.Spots
import com.squareup.sdk.reader.api.R
import com.squareup.util.RunnableOnce
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.HandlesBack
import shadow.com.squareup.workflow.ui.Named
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow.ui.bindShowRendering
import shadow.com.squareup.workflow.ui.buildView
import shadow.com.squareup.workflow.ui.canShowRendering
import shadow.com.squareup.workflow.ui.compatible
import shadow.com.squareup.workflow.ui.getRendering
import shadow.com.squareup.workflow.ui.showRendering
import shadow.com.squareup.workflow.ui.backstack.BackStackConfig
import shadow.com.squareup.workflow.ui.backstack.BackStackScreen
import shadow.com.squareup.workflow.ui.backstack.ViewStateCache
import shadow.flow.Direction

class MortarBackStackContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttrs: Int = 0,
  defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs, defStyleRes), HandlesBack {

  /**
   * Last stack handed to performTransition; its frames decide whether a new top counts as a pop.
   */
  private var currentRendering: BackStackScreen<Named<*>>? = null
  private val viewStateCache = ViewStateCache()

  /**
   * Incoming view during an animation; non-null means a transition is in progress, and currentView
   * returns it.
   */
  private var childInTransition: View? = null
  /**
   * Finisher of the running animation; a later immediate swap runs it first so the old view is
   * removed before another is added.
   */
  private var completeTraversal: RunnableOnce? = null
  private val inTransition: Boolean get() = childInTransition != null

  init {
    background = ContainerBackgroundsService.getWindowBackground(context)
  }

  /**
   * Returns true during a transition so back cannot act on a half-swapped pair; with no child it
   * returns false.
   */
  override fun onBackPressed(): Boolean {
    return if (inTransition) {
      true
    } else {
      currentView?.let { HandlesBack.Helper.onBackPressed(it) } ?: false
    }
  }

  internal fun update(
    newRendering: BackStackScreen<*>,
    newContainerHints: ContainerHints
  ) {
    // BackStackConfig.First when backStack is empty, else Other; child views read it from the
    // hints.
    val config =
      if (newRendering.backStack.isEmpty()) BackStackConfig.First else BackStackConfig.Other
    val hints = newContainerHints + (BackStackConfig to config)

    // Every frame gets the same name, so compatibility is decided by the wrapped rendering alone.
    val screen: BackStackScreen<Named<*>> = newRendering.map {
      val name = "backstack"
      Named(it, name)
    }

    val oldView = currentView

    // Reuse path: the existing child renders the new top with no transition, and cached state is
    // trimmed to the frames still present.
    if (oldView != null && oldView.canShowRendering(screen.top)) {
      viewStateCache.prune(screen.frames)
      oldView.showRendering(screen.top, hints)
      return
    }

    val newView = hints[ViewRegistry].buildView(
        screen.top,
        hints,
        this@MortarBackStackContainer
    )

    // Updated before the transition so the outgoing view's state is recorded while it is still
    // attached.
    viewStateCache.update(
        newTree = screen.backStack,
        oldView = oldView,
        newView = newView
    )

    // Going back if the new top matches any frame of the current back stack.
    val poppingFrame = currentRendering?.backStack
        ?.any { it.compatible(screen.top) }
        ?: false

    performTransition(oldView, newView, poppingFrame)
    currentRendering = screen
  }

  /**
   * Chooses between an immediate swap and a spot animation; popped selects BACKWARD, otherwise
   * FORWARD.
   */
  private fun performTransition(
    oldViewMaybe: View?,
    newView: View,
    popped: Boolean
  ) {
    val oldRendering =
      (oldViewMaybe?.let { it.getRendering<Named<*>>()?.wrapped } as? MortarLayoutScreen)
    val newRendering = newView.getRendering<Named<*>>()?.wrapped as? MortarLayoutScreen
    val direction = if (popped) Direction.BACKWARD else Direction.FORWARD

    // Animation only when both views wrap a MortarLayoutScreen and no traversal is pending; any
    // other case is an immediate swap.
    val spot = if (oldRendering != null && newRendering != null && completeTraversal == null) {
      spotHelper.whereAreWeGoing(oldViewMaybe, newView, direction)
    } else {
      Spots.HERE
    }

    if (spot == Spots.HERE) {
      completeTraversal?.run()
      addView(newView)
      if (oldViewMaybe != null) {
        removeView(oldViewMaybe)
      }
      return
    }

    check(oldViewMaybe != null) { "A Spot other than HERE implies that oldViewMaybe is not null." }

    // The top child gets a temporary background if it has none, so the view below does not show
    // through; runOnce clears it.
    val addedBackgroundChild = SpotHelper.findTopChild(direction, newView, oldViewMaybe, spot)
        ?.takeIf { it.background == null && !spot.skipTemporaryBackground() }
        ?.apply {
          this.background = temporaryBackground
        }

    // Set before addView so currentView and the input guards already treat the new view as
    // current.
    childInTransition = newView
    val flowToSpotDirection = SpotHelper.flowToSpotDirection(direction)
    val forceOutgoingOnTop = spot.forceOutgoingViewOnTop(flowToSpotDirection, newView, oldViewMaybe)
    // Index 0 puts the new view under the old one; for example FORWARD without forcing gives 1,
    // drawing the new view on top.
    val index = if (direction == Direction.BACKWARD || forceOutgoingOnTop) 0 else 1
    addView(newView, index)

    val completeTraversal = object : RunnableOnce() { // used as both closure and identity marker
      override fun runOnce() {
        // Confirms this runnable is still the registered traversal before it clears shared state.
        check(this@MortarBackStackContainer.completeTraversal == this)
        this@MortarBackStackContainer.completeTraversal = null
        removeView(oldViewMaybe)
        addedBackgroundChild?.background = null
        childInTransition = null
      }
    }

    SpotHelper.runAnimation(spot, this, oldViewMaybe, newView, direction) { completeTraversal.run() }
    this.completeTraversal = completeTraversal
  }

  /**
   * Stores the view state cache next to the superclass state so restoring can pull both out again.
   */
  override fun onSaveInstanceState(): Parcelable {
    return ViewStateCache.SavedState(super.onSaveInstanceState(), viewStateCache)
  }

  override fun onRestoreInstanceState(state: Parcelable) {
    if (state is ViewStateCache.SavedState) {
      viewStateCache.restore(state.viewStateCache)
      super.onRestoreInstanceState(state.superState)
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  /**
   * Key events are consumed during a transition and never reach the children.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    return inTransition || super.dispatchKeyEvent(event)
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return inTransition || super.onInterceptTouchEvent(ev)
  }

  /**
   * After an immediate swap only one child remains, so child 0 is the shown view.
   */
  private val currentView: View?
    get() =
      childInTransition ?: if (childCount > 0) getChildAt(0) else null

  /**
   * Built only when a child first needs a temporary background.
   */
  private val temporaryBackground: Drawable  by lazy {
    temporaryBackgroundFor(context)
  }

  /**
   * The cast and !! require a MortarLayoutScreen rendering; performTransition only calls
   * whereAreWeGoing after checking both views for one.
   */
  private val spotHelper = SpotHelper { view ->
    (view.getRendering<Named<*>>()!!.wrapped as MortarLayoutScreen)
        .key
  }

  companion object : ViewBinding<BackStackScreen<*>> by BuilderBinding(
      BackStackScreen::class,
      buildView = { initialRendering, initialHints, contextForNewView, container ->
        MortarBackStackContainer(contextForNewView).apply {
          id = R.id.workflow_back_stack_container
          layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

          // Every rendering, starting with the initial one, is sent to update().
          bindShowRendering(initialRendering, initialHints) { rendering, hints ->
            update(rendering, hints)
          }
        }
      }
  )
}
