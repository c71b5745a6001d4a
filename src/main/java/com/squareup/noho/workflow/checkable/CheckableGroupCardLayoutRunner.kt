/*
 * Binds the checkable_card layout to a CheckableGroupCardRendering. Each showRendering call sends
 * both the back action and the up button to onClose and sets the action bar title. It then passes
 * the nested group rendering to a child stub, and adds card padding when that child is a
 * NohoRecyclerView.
 */
package com.squareup.noho.workflow.checkable

import android.view.View
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoPaddingDelegate
import com.squareup.noho.NohoRecyclerView
import com.squareup.sdk.reader.api.R
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.WorkflowViewStub
import shadow.com.squareup.workflow.ui.setBackHandler

class CheckableGroupCardLayoutRunner(
  private val view: View
) : LayoutRunner<CheckableGroupCardRendering> {
  private val childStub: WorkflowViewStub = view.findViewById(R.id.child_stub)
  private val actionBar: NohoActionBar = NohoActionBar.findIn(view)

  override fun showRendering(
    rendering: CheckableGroupCardRendering,
    containerHints: ContainerHints
  ) {
    view.setBackHandler(rendering.onClose)

    with(actionBar) {
      // Builds on the current config, so action bar settings not set here carry over between
      // renderings.
      config = config.buildUpon()
          .apply {
            setTitle(rendering.title)
            setUpButton(rendering.upIcon, rendering.onClose)
          }
          .build()
    }
    // Updating before the cast below means the padding goes on the view now showing this
    // rendering's data.
    childStub.update(rendering.data, containerHints)

    (childStub.actual as? NohoRecyclerView)?.apply {
      setContentPadding(NohoPaddingDelegate.ContentPadding.CARD, false)
    }
  }

  /**
   * The companion is the view factory binding: it inflates checkable_card and builds a runner
   * around each inflated view.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<CheckableGroupCardRendering> by AbstractWorkflowViewFactory.bindLayout(
      type = CheckableGroupCardRendering::class,
      layoutId = R.layout.checkable_card,
      constructor = ::CheckableGroupCardLayoutRunner
  )
}
