/*
 * Drives the group-name edit screen from each EditGroupRendering. The companion inflates the
 * layout and constructs the runner, and showRendering is then called with every new rendering.
 * Each call rebinds the back, up and save handlers to that rendering, so callbacks always reach
 * the latest one. The busy flag shows either the name input or the progress bar.
 */
package com.squareup.crm.groups.edit

import android.view.View
import android.widget.ProgressBar
import com.squareup.noho.ClearPlugin
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoActionButtonStyle
import com.squareup.noho.NohoInputBox
import com.squareup.noho.UpIcon
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.util.hideSoftKeyboard
import com.squareup.util.visibleOrGone
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler
import shadow.com.squareup.workflow.text.setWorkflowText

class EditGroupLayoutRunner(private val view: View) : LayoutRunner<EditGroupRendering> {
  private val actionBar = NohoActionBar.findIn(view)
  private val input: NohoInputBox = view.findViewById(R.id.crm_group_name_input)
  private val progress: ProgressBar = view.findViewById(R.id.crm_progress_bar)

  /**
   * Runs once per view, unlike showRendering, so the clear plugin is attached a single time rather
   * than once per rendering.
   */
  init {
    val edit = input.edit
    edit.addPlugin(ClearPlugin(edit.context))
  }

  override fun showRendering(
    rendering: EditGroupRendering,
    containerHints: ContainerHints
  ) {
    // Handlers are replaced on every call so that they capture the current rendering instead of a
    // stale one.
    view.setBackHandler { doClose(rendering) }
    actionBar.setConfig(
      actionBar.config.buildUpon()
        .setTitle(ResourceString(R.string.crm_groups_create_group_label))
        .setUpButton(UpIcon.BACK_ARROW) { doClose(rendering) }
        .setActionButton(
          NohoActionButtonStyle.PRIMARY, ResourceString(R.string.save), rendering.saveEnabled
        ) { doSave(rendering) }
        .build()
    )

    // Busy hides the input and shows the progress bar further down, so exactly one of the two is
    // visible.
    input.visibleOrGone = !rendering.busy
    input.title = view.resources.getString(R.string.crm_groups_group_name_label)
    input.edit.setWorkflowText(rendering.groupName)

    progress.visibleOrGone = rendering.busy
  }

  /**
   * The keyboard is hidden before the rendering's callback runs, so it is not left open.
   */
  private fun doClose(rendering: EditGroupRendering) {
    view.hideSoftKeyboard()
    rendering.onClose()
  }

  private fun doSave(rendering: EditGroupRendering) {
    view.hideSoftKeyboard()
    rendering.onSave()
  }

  /**
   * Delegates the factory binding so the companion itself can be registered as the view factory.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<EditGroupRendering> by AbstractWorkflowViewFactory.bindLayout(
      EditGroupRendering::class, R.layout.crm_groups_create_group_view, ::EditGroupLayoutRunner
  )
}
