/*
 * Runs a PIN-entry dialog that keeps only a count of typed digits in its state and passes each
 * digit out as an output. initialState picks the starting state from the retry flags in props.
 * render keeps a locale worker running and maps the state to one dialog-layer screen whose text,
 * buttons and enabled flags follow from that state. The screen's callbacks send actions into the
 * render context's sink, and each action sets the next state and usually an output for the parent.
 */
package com.squareup.pinpad.dialog

import androidx.annotation.StringRes
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.container.PosLayering
import com.squareup.container.PosLayering.DIALOG
import com.squareup.container.toPosLayer
import com.squareup.padlock.Padlock.PinPadLeftButtonState
import com.squareup.padlock.Padlock.PinPadRightButtonState
import com.squareup.pinpad.dialog.PinPadOutput.PinCanceled
import com.squareup.pinpad.dialog.PinPadOutput.PinCleared
import com.squareup.pinpad.dialog.PinPadOutput.PinDigitEntered
import com.squareup.pinpad.dialog.PinPadOutput.PinFocusLost
import com.squareup.pinpad.dialog.PinPadOutput.PinSkipped
import com.squareup.pinpad.dialog.PinPadOutput.PinSubmitted
import com.squareup.pinpad.dialog.PinPadState.AwaitingInput
import com.squareup.pinpad.dialog.PinPadState.FinalIncorrectAttempt
import com.squareup.pinpad.dialog.PinPadState.IncorrectAttempt
import com.squareup.pinpad.dialog.PinPadState.SubmittingInput
import com.squareup.pinpad.dialog.PinStarsState.ShowingError
import com.squareup.pinpad.dialog.PinStarsState.ShowingStars
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.util.LocaleTextModel
import io.reactivex.BackpressureStrategy
import javax.inject.Inject
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

@OptIn(kotlin.ExperimentalStdlibApi::class, shadow.com.squareup.workflow.legacy.WorkflowLegacyApi::class)
class RealPinPadWorkflow @Inject constructor(
  private val buyerLocaleOverride: BuyerLocaleOverride
) : StatefulWorkflow<PinPadProps, PinPadState, PinPadOutput, Map<PosLayering, Screen<*, *>>>(),
  PinPadWorkflow {
  override fun initialState(
    props: PinPadProps,
    snapshot: Snapshot?
  ): PinPadState {
    // isFinalRetry is checked first, so when both flags are set the final-retry message is shown.
    return when {
      props.isFinalRetry -> PinPadState.FinalIncorrectAttempt(buyerLocaleOverride.buyerLocale)
      props.isRetry -> PinPadState.IncorrectAttempt(buyerLocaleOverride.buyerLocale)
      else -> PinPadState.AwaitingInput(buyerLocaleOverride.buyerLocale, 0)
    }
  }

  override fun snapshotState(state: PinPadState): Snapshot {
    // No state is saved, and initialState ignores its snapshot, so a restored workflow starts
    // again from props.
    return Snapshot.EMPTY
  }

  override fun render(
    props: PinPadProps,
    state: PinPadState,
    context: RenderContext<PinPadState, PinPadOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The fixed RES_WORKER key keeps one subscription alive across renders. The BUFFER strategy
    // queues locale emissions instead of dropping them.
    context.runningWorker(
        buyerLocaleOverride
            .localeOverrideFactory()
            .toFlowable(BackpressureStrategy.BUFFER)
            .asFlow()
            .asWorker(),
        RES_WORKER
    ) { factory ->
      action {
        // Only the locale is replaced, so the state's variant and star count survive a locale
        // change.
        nextState = nextState.withBuyerLocale(factory.locale)
      }
    }

    return when (state) {
      is AwaitingInput -> {
        pinScreen(props, context, ShowingStars(state.starCount),
            buyerString(state, R.string.enter_your_pin))
      }
      is SubmittingInput -> {
        // Passing false for useVisibleStarManager turns off allButtonsEnabled, so no button can be
        // pressed while a submission is pending.
        pinScreen(props, context, ShowingStars(state.starCount),
            buyerString(state, R.string.enter_your_pin), null, useVisibleStarManager = false)
      }
      is IncorrectAttempt -> {
        pinScreen(props, context, ShowingError, buyerString(state, R.string.incorrect_pin),
            buyerString(state, R.string.please_try_again))
      }
      is FinalIncorrectAttempt -> {
        pinScreen(props, context, ShowingError, buyerString(state, R.string.incorrect_pin),
            buyerString(state, R.string.emv_pin_final_retry))
      }
    }
  }

  private fun pinScreen(
    props: PinPadProps,
    context: RenderContext<PinPadState, PinPadOutput>,
    state: PinStarsState,
    topTextModel: TextModel<CharSequence>,
    bottomTextModel: TextModel<CharSequence>? = null,
    useVisibleStarManager: Boolean = true
  ): Map<PosLayering, Screen<*, *>> {
    // digitsEnabled is true for any count below MAX_PIN_LENGTH. At 12 stars, further digits are
    // disabled.
    val starCount = state.starCount
    val isEmpty = starCount == 0
    val showStarsAnimation = isEmpty || starCount < MAX_PIN_LENGTH

    // The left button cancels when nothing is typed and clears once at least one digit is entered.
    val leftPadlockButton =
      if (isEmpty) PinPadLeftButtonState.CANCEL else PinPadLeftButtonState.CLEAR
    // 0 stars gives SKIP_ENABLED if props.canSkip, otherwise CHECK_INVALID. 1 to 3 stars gives
    // CHECK_INVALID, and 4 or more gives CHECK_VALID.
    val rightPadlockButton = if (isEmpty) {
      if (props.canSkip)
        PinPadRightButtonState.SKIP_ENABLED
      else
        PinPadRightButtonState.CHECK_INVALID
    } else if (starCount < MIN_PIN_LENGTH) {
      PinPadRightButtonState.CHECK_INVALID
    } else {
      PinPadRightButtonState.CHECK_VALID
    }

    return PinPadDialogScreen(
        title = topTextModel,
        message = bottomTextModel,
        cardInfo = props.cardInfo,
        starsInfo = state,
        digitsEnabled = showStarsAnimation,
        allButtonsEnabled = useVisibleStarManager,
        leftButton = leftPadlockButton,
        rightButton = rightPadlockButton,
        buyerRes = buyerLocaleOverride.buyerRes,
        pinDigitEntered = { digit: Int -> context.actionSink.send(onPinDigitEntered(digit)) },
        pinClearClicked = { context.actionSink.send(pinClearClicked()) },
        pinSkipClicked = { context.actionSink.send(pinSkipClicked()) },
        pinCancelClicked = { context.actionSink.send(pinCancelClicked()) },
        pinSubmitClicked = { context.actionSink.send(onSubmit()) },
        windowFocusLost = { context.actionSink.send(onWindowFocusLost()) }
    ).asLegacyScreen().toPosLayer(DIALOG)
  }

  /**
   * The digit is always emitted as output, even if the state is not AwaitingInput.
   */
  private fun onPinDigitEntered(digit: Int) = action {
    output = PinDigitEntered(digit)
    nextState = nextState.let { state ->
      if (state is AwaitingInput) {
        state.copy(starCount = state.starCount.inc())
      } else {
        // From an error or submitting state, the first digit starts a new entry with one star.
        // This clears any incorrect-PIN message.
        AwaitingInput(nextState.buyerLocale, 1)
      }
    }
  }

  private fun pinClearClicked() = action {
    // Clearing resets to zero stars from any state, keeping only the locale.
    nextState = AwaitingInput(nextState.buyerLocale, 0)
    output = PinCleared
  }

  private fun pinSkipClicked() = action {
    // Skip, cancel and submit all move to SubmittingInput and differ only in the output they send.
    nextState = nextState.toSubmittingInput()
    output = PinSkipped
  }

  private fun pinCancelClicked() = action {
    nextState = nextState.toSubmittingInput()
    output = PinCanceled
  }

  private fun onSubmit() = action {
    nextState = nextState.toSubmittingInput()
    output = PinSubmitted
  }

  /**
   * This is called when a focus lost event is detected on pin-pad screen.
   * It only passes through this event if we are not currently in the submitting input state.
   */
  private fun onWindowFocusLost() = action {
    // The state is left unchanged in both cases; only whether an output is emitted depends on it.
    if (nextState !is SubmittingInput) {
      output = PinFocusLost
    }
  }

  /**
   * The count is kept from entry states but set to 0 from error states. For example,
   * IncorrectAttempt becomes SubmittingInput with 0 stars.
   */
  private fun PinPadState.toSubmittingInput() =
    SubmittingInput(
        buyerLocale,
        when (this) {
          is AwaitingInput -> starCount
          is IncorrectAttempt -> 0
          is FinalIncorrectAttempt -> 0
          is SubmittingInput -> this.starCount
        })

  /**
   * Text is resolved against the state's own locale on every render, so a locale update from the
   * worker changes all labels.
   */
  private fun buyerString(
    state: PinPadState,
    @StringRes resId: Int
  ): TextModel<CharSequence> = LocaleTextModel(state.buyerLocale, ResourceString(resId))

  companion object {
    const val RES_WORKER = "buyer-res-worker"
    // MIN_PIN_LENGTH gates the valid check button, and MAX_PIN_LENGTH stops digit entry.
    const val MIN_PIN_LENGTH = 4
    const val MAX_PIN_LENGTH = 12
  }
}
