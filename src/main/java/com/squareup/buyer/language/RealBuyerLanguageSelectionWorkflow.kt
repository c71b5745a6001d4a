/*
 * Renders the language picker as a stateless workflow. Each render keeps a worker running that
 * hides the status bar. It also builds a screen with four locale choices: English comes from the
 * selector based on the device locale, and the other three are fixed. Row clicks and cancel send
 * actions through the action sink, and these emit LanguageSelected or Canceled as output.
 */
package com.squareup.buyer.language

import com.squareup.statusbar.workers.HideStatusBarWorker
import com.squareup.util.Locales
import java.util.Locale
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

class RealBuyerLanguageSelectionWorkflow @Inject constructor(
  private val hideStatusBarWorker: HideStatusBarWorker,
  private val englishSelector: BuyerLocaleEnglishSelector
) : StatelessWorkflow<BuyerLanguageSelectionProps, BuyerLanguageSelectionOutput, Screen<*, *>>(),
    BuyerLanguageSelectionWorkflow {

  override fun render(
    props: BuyerLanguageSelectionProps,
    context: RenderContext
  ): Screen<*, *> {
    // The worker's output is ignored through noAction, so running it only keeps the status bar
    // hidden while this workflow is rendered.
    context.runningWorker(hideStatusBarWorker) { WorkflowAction.noAction() }

    // Captured once so that the screen's callbacks can send actions after render has returned.
    val actionSink = context.actionSink
    return BuyerLanguageScreen(
        englishDisplay = englishSelector.getCurrentEnglishLocale(props.deviceLocale).withDisplayText(),
        canadianFrenchDisplay = Locale.CANADA_FRENCH.withDisplayText(),
        usSpanishDisplay = Locales.US_SPANISH.withDisplayText(),
        japaneseDisplay = Locale.JAPANESE.withDisplayText(),
        onLocaleSelected = { locale ->
          actionSink.send(action {
            setOutput(BuyerLanguageSelectionOutput.LanguageSelected(locale))
          })
        }, cancel = {
      actionSink.send(action {
        setOutput(BuyerLanguageSelectionOutput.Canceled)
      })
    }).asLegacyScreen()
  }
}
