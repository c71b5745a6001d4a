/*
 * Binds a ListPickerEmptyScreen rendering to the empty-state layout. The companion registers the
 * layout resource and constructor, so each inflated view gets its own runner. That runner looks up
 * the action bar and three labels once, and every showRendering call refreshes them from the
 * screen's data.
 */
package com.squareup.listpicker

import android.view.View
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoLabel
import com.squareup.noho.UpIcon
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.Companion.bindLayout
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.LayoutBinding
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

class EmptyStateLayoutRunner(
  private val view: View
) : LayoutRunner<ListPickerEmptyScreen> {
  /**
   * These views are looked up once, when the runner is built, so showRendering only updates them
   * and never searches the view hierarchy itself.
   */
  private val actionBar = view.findViewById<NohoActionBar>(R.id.list_picker_action_bar)
  private val emptyStateTitle = Views.findById(view, R.id.list_picker_empty_state_title) as NohoLabel
  private val emptyStateSubtitleSectionOne =
    Views.findById(view, R.id.list_picker_empty_state_subtitle_section_one) as NohoLabel
  private val emptyStateSubtitleSectionTwo =
    Views.findById(view, R.id.list_picker_empty_state_subtitle_section_two) as NohoLabel

  override fun showRendering(
    rendering: ListPickerEmptyScreen,
    containerHints: ContainerHints
  ) {
    val data = rendering.data
    // The config is rebuilt on each rendering so the X button's callback reaches the latest data's
    // onUpPressed.
    actionBar.setConfig(
      NohoActionBar.Config.Builder()
        .setUpButton(
          UpIcon.X,
          { data.onUpPressed() }
        )
        .setTitle(data.actionBarTitle)
        .build()
    )

    // Each text model is resolved with the view's context before it is shown.
    emptyStateTitle.text = data.title.evaluate(view.context)
    emptyStateSubtitleSectionOne.text = data.subtitleSectionOne.evaluate(view.context)
    emptyStateSubtitleSectionTwo.text = data.subtitleSectionTwo.evaluate(view.context)
  }

  companion object :
    LayoutBinding<ListPickerEmptyScreen> by bindLayout(
      ListPickerEmptyScreen::class, R.layout.empty_state_layout,
      runnerConstructor = ::EmptyStateLayoutRunner
    )
}
