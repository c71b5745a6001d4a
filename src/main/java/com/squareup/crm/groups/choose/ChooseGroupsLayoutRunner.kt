/*
 * Binds the choose-groups screen's views to each new ChooseGroupsRendering. The back key and the
 * up arrow both call onClose, and the create button calls onCreateGroupClick. An optional
 * checkable-group child rendering either fills a stub or gives way to an empty label.
 */
package com.squareup.crm.groups.choose

import android.view.View
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoLabel
import com.squareup.noho.UpIcon
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.util.setVisibleOrGone
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.WorkflowViewStub
import shadow.com.squareup.workflow.ui.setBackHandler

class ChooseGroupsLayoutRunner(private val view: View) :
    LayoutRunner<ChooseGroupsRendering> {
  /**
   * Views are looked up once at construction and reused on every showRendering call.
   */
  private val actionBar: NohoActionBar = NohoActionBar.findIn(view)
  private val createGroupButton = view.findViewById<NohoButton>(R.id.create_group_button)
  private val groupsChildStub = view.findViewById<WorkflowViewStub>(R.id.groups_view_stub)
  private val noGroupsLabel = view.findViewById<NohoLabel>(R.id.no_groups_label)

  override fun showRendering(
    rendering: ChooseGroupsRendering,
    containerHints: ContainerHints
  ) {
    view.setBackHandler(rendering.onClose)
    actionBar.setConfig(
        actionBar.config.buildUpon()
            .setTitle(ResourceString(R.string.crm_groups_choose_groups_title))
            .setUpButton(
                UpIcon.BACK_ARROW, rendering.onClose
            )
            .build()
    )
    // A new listener is set on each rendering so clicks call the latest rendering's callback
    // rather than a stale one.
    createGroupButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onCreateGroupClick.invoke()
      }
    })
    // Exactly one of the label and the stub is visible: a null groupsRendering shows the label,
    // and a non-null one shows the stub.
    noGroupsLabel.setVisibleOrGone(rendering.groupsRendering == null)

    groupsChildStub.setVisibleOrGone(rendering.groupsRendering != null)

    rendering.groupsRendering?.let {
      groupsChildStub.update(it, containerHints)
    }
  }

  companion object : AbstractWorkflowViewFactory.LayoutBinding<ChooseGroupsRendering> by AbstractWorkflowViewFactory.bindLayout(
      ChooseGroupsRendering::class,
      R.layout.crm_groups_choose_groups_view,
      runnerConstructor = ::ChooseGroupsLayoutRunner
  )
}
