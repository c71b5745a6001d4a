/*
 * Turns network-processing props into a single body-layer status screen for the buyer. Locale,
 * tendered amount, tip selection, auto gratuity and country code from the screen data feed the
 * buyer action bar text creator, which produces the title and subtitle. The processing state then
 * picks the screen state and chooses between the processing and complete glyph texts. The workflow
 * keeps no state and emits no output, so each render depends only on the props it receives.
 */
package com.squareup.checkoutflow.core.networkprocessingui

import com.squareup.checkoutflow.core.networkprocessing.NetworkProcessingState
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator
import com.squareup.util.LocaleTextModel
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import javax.inject.Inject

internal class RealNetworkProcessingScreenWorkflow @Inject constructor(
  private val textCreator: BuyerActionBarTextCreator
) : StatelessWorkflow<
    NetworkProcessingScreenProps,
    Unit,
    Map<PosLayering, Screen<*, *>>>(), NetworkProcessingScreenWorkflow {

  override fun render(
    props: NetworkProcessingScreenProps,
    context: RenderContext
  ): Map<PosLayering, Screen<*, *>> {
    val screenData = props.networkProcessingScreenData
    val locale = screenData.buyerLocale
    val amount = screenData.tenderedAmount
    val tipSelection = screenData.tipSelection
    val autoGratuity = screenData.autoGratuity
    val countryCode = screenData.countryCode
    val processingText = screenData.processingText
    val completeText = screenData.completeText
    // Each of the three whens on the processing state is used as an expression with no else
    // branch, so every subtype must be listed; a new subtype fails to compile until all three
    // handle it.
    val state = when (props.networkProcessingData) {
      is NetworkProcessingState.Processing -> StatusScreen.StatusScreenState.Processing
      is NetworkProcessingState.Success -> StatusScreen.StatusScreenState.Processed
    }
    // The glyph title is always present, but the glyph message stays null when the chosen text has
    // no message, because the let only wraps a non-null message in LocaleTextModel; the layout
    // runner then hides the message view.
    return toPosLayer(
        StatusScreen(
            state,
            title = textCreator.createTitle(locale, amount, tipSelection),
            subtitle = textCreator.createSubtitle(
                locale,
                autoGratuity,
                tipSelection,
                amount,
                countryCode
            ),
            glyphTitle = LocaleTextModel(
                locale,
                when (props.networkProcessingData) {
                  is NetworkProcessingState.Processing -> processingText.title
                  is NetworkProcessingState.Success -> completeText.title
                }
            ),
            glyphMessage = when (props.networkProcessingData) {
              is NetworkProcessingState.Processing -> processingText.message
              is NetworkProcessingState.Success -> completeText.message
            }?.let { LocaleTextModel(locale, it) }
        ).asLegacyScreen(),
        PosLayering.BODY
    )
  }
}
