/*
 * Shows the card reader pairing help screen. The companion pairs a layout resource with this
 * runner's constructor. The runner looks up its child views once, and each showRendering call
 * points the action bar, back handling and three help rows at the callbacks of the newest
 * PairingHelpScreen.
 */
package com.squareup.cdx.blepairing

import android.view.View
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.marin.widgets.MarinGlyphTextView
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class PairingHelpLayoutRunner(private val view: View) : LayoutRunner<PairingHelpScreen> {

  private val helpVideo = view.findViewById<MarinGlyphTextView>(R.id.pairing_help_video)
  private val compatibleDevices = view.findViewById<MarinGlyphTextView>(R.id.pairing_help_devices)
  private val supportCenter = view.findViewById<MarinGlyphTextView>(R.id.pairing_help_support)
  private val actionBar: ActionBarView = view.findViewById(R.id.stable_action_bar)

  override fun showRendering(
    rendering: PairingHelpScreen,
    containerHints: ContainerHints
  ) {

    // The config is rebuilt on each rendering so the X button calls the current rendering's
    // onBackClicked.
    actionBar.presenter.setConfig(
        MarinActionBar.Config.Builder()
            .setUpButtonGlyphAndText(
                GlyphTypeface.Glyph.X,
                ResourceString(R.string.pairing_help).evaluate(view.context)
            )
            .showUpButton { rendering.onBackClicked() }
            .build()
    )
    // System back and the X button both end in onBackClicked.
    view.setBackHandler { rendering.onBackClicked() }

    // Listeners are replaced on every rendering, so a tap reaches the latest rendering's
    // callbacks.
    helpVideo.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(target: View) {
        // Only the help video callback receives a Context, taken from the root view.
        rendering.onHelpVideoClicked(view.context)
      }
    })
    compatibleDevices.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(target: View) {
        rendering.onCompatibleDevicesClicked()
      }
    })
    supportCenter.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(target: View) {
        rendering.onSupportCenterClicked()
      }
    })
  }

  /**
   * Delegating to bindLayout lets the companion act as the layout binding for PairingHelpScreen.
   */
  companion object : AbstractWorkflowViewFactory.LayoutBinding<PairingHelpScreen> by AbstractWorkflowViewFactory.bindLayout(
      R.layout.pairing_help_view1,
      ::PairingHelpLayoutRunner
  )
}
