/*
 * Draws the e-money payment processing screen on a T2 device as a Mosaic/Blueprint layout built
 * from an EmoneyPaymentProcessingScreen. showRendering rebuilds the whole view tree, and rebinds
 * the hardware back handler, only when the incoming rendering differs from the previous one. The
 * tree is one vertical stack: a back chevron or a spacer of the same height, a center icon,
 * heading, subheading, a flexible spacer, then title, optional body lines and an optional action
 * button. Each of these pieces is picked by a separate get helper that switches on the screen's
 * state or transaction type. Factory and Binding connect the runner to its layout resource through
 * injection.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import android.view.View
import com.squareup.checkoutflow.emoney.EmoneyBrandUtil
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage
import com.squareup.mosaic.components.ButtonUiModel
import com.squareup.mosaic.components.ImageUiModel
import com.squareup.mosaic.components.SpinnerGlyphUiModel
import com.squareup.mosaic.components.ThemeUiModel
import com.squareup.mosaic.components.iconButton
import com.squareup.mosaic.components.label
import com.squareup.mosaic.drawables.animatedResource
import com.squareup.mosaic.drawables.resource
import com.squareup.noho.NohoButtonType
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.blueprint.core.BlueprintContext
import com.squareup.ui.blueprint.core.HorizontalBlock
import com.squareup.ui.blueprint.core.InsetBlock
import com.squareup.ui.blueprint.core.VerticalBlock
import com.squareup.ui.blueprint.core.dimen
import com.squareup.ui.blueprint.core.mosaic.BlueprintUiModel
import com.squareup.ui.blueprint.core.mosaic.MosaicBlock
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.mosaic.core.Root
import com.squareup.ui.mosaic.core.dimen
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.ResourceDimen
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.ui.resources.dp
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

/**
 * Stateless apart from the last rendering; every visible element is recomputed from the screen, so
 * changing what a state shows means editing the matching get helper, not the layout code.
 */
class T2EmoneyPaymentProcessingLayoutRunner(
  private val view: View,
  private val moneyFormatter: Formatter<Money>,
  private val t2EmoneyDisplayRequestTextFactory: T2EmoneyDisplayRequestTextFactory
) : LayoutRunner<EmoneyPaymentProcessingScreen> {
  private val context = view.context
  /**
   * Holds the last screen shown, so an equal rendering arriving again costs neither a rebuild nor
   * a new back handler.
   */
  private var previousRendering: EmoneyPaymentProcessingScreen? = null

  /**
   * The Mosaic root inside the inflated layout; updateDisplay replaces its content on each
   * rebuild.
   */
  private val root = view.findViewById<Root>(R.id.t2_emoney_payment_validation_container)

  override fun showRendering(rendering: EmoneyPaymentProcessingScreen, containerHints: ContainerHints) {
    // Relies on the screen's equals, so a new screen that is equal to the old one, including its
    // callbacks, skips both the redraw and the rebinding.
    if (rendering != previousRendering) {
      updateDisplay(rendering)

      // Back presses go to the current state's back handler, if it has one.
      view.setBackHandler {
        // The back action is resolved from this rendering when pressed; for states with no handler
        // the press does nothing, because the null result is never invoked.
        getBackHandler(rendering)?.invoke(Unit)
      }
    }
    // Recorded on every call, even when nothing was redrawn.
    previousRendering = rendering
  }

  /**
   * Builds the full tree from the outside in: a background-colored root, an inset block with
   * horizontal, top and bottom padding, then a vertical block holding the back row and the main
   * content.
   */
  private fun updateDisplay(screen: EmoneyPaymentProcessingScreen) {
    root.update {
      val uiModel = BlueprintUiModel(createParams(), true, true)
      uiModel.customOnce {
        setBackgroundColor(
          resources.getColor(R.color.t2_emoney_processing_background_color)
        )
      }

      // Vertical inset starts at zero and is replaced just below by separate top and bottom
      // dimensions, so top and bottom padding can differ.
      val insetBlock = InsetBlock(
        uiModel.createBlockParams(),
        uiModel.dimen(R.dimen.t2_emoney_processing_horizontal_padding),
        0.dp
      )
      insetBlock.bottomInset = insetBlock.dimen(R.dimen.t2_emoney_processing_bottom_padding)
      insetBlock.topInset = insetBlock.dimen(R.dimen.t2_emoney_processing_top_padding)

      val verticalBlock = VerticalBlock(insetBlock.createBlockParams())
      val backHandler = getBackHandler(screen)
      // When the state offers no back action, an empty gap the height of the back icon takes its
      // place, so the icon and text below stay at the same position across states.
      if (backHandler != null) {
        verticalBlock.backIconModel(backHandler)
      } else {
        verticalBlock.spacing(verticalBlock.dimen(R.dimen.t2_emoney_processing_back_icon_height))
      }
      verticalBlock.extend {
        mainContent(screen)
      }
      insetBlock.add(verticalBlock)
      uiModel.add(insetBlock)

      add(uiModel)
    }
  }

  /**
   * Lays out the content in a fixed order; the spacer in the extend block splits the upper group
   * (icon, heading, subheading) from the lower group (title, bodies, button).
   */
  private fun <P> BlueprintContext<P>.mainContent(screen: EmoneyPaymentProcessingScreen) {
    val verticalBlock = VerticalBlock(createBlockParams())
    with(verticalBlock) {
      // Wraps the center icon in its own horizontal padding, separate from the screen's outer
      // padding.
      val iconBlock = InsetBlock(
        createBlockParams(),
        ResourceDimen(R.dimen.t2_emoney_processing_icon_horizontal_padding),
        0.dp
      )
      iconBlock.centerIconModel(getCenterIconState(screen))
      add(iconBlock)
      spacing(dimen(R.dimen.t2_emoney_processing_icon_heading_space))
      headingModel(getHeading(screen))
      spacing(dimen(R.dimen.t2_emoney_processing_heading_subheading_space))
      subHeadingModel(getSubheading(screen))
      extend {
        spacerModel()
      }
      titleModel(getTitle(screen))
      spacing(dimen(R.dimen.t2_emoney_processing_message_title_body_space))
      // Only MiryoError yields an additional body, so that state is the one that can show two body
      // lines, the additional one first.
      getAdditionalBody(screen)?.let {
        bodyModel(it)
      }
      getBody(screen)?.let {
        bodyModel(it)
      }
      spacing(dimen(R.dimen.t2_emoney_processing_message_body_button_space))
      // States without an ActionButton get no button, but the spacing above it is still added.
      getActionButton(screen)?.let {
        buttonModel(
          text = ResourceString(it.textRes),
          buttonType = it.type,
          onClickHandler = it.onClickHandler
        )
      }
    }
    add(verticalBlock)
  }

  /**
   * An empty label used only as filler inside extend blocks.
   */
  private fun <P> BlueprintContext<P>.spacerModel() {
    val block = MosaicBlock(createBlockParams(), true, true)
    block.label {
    }
    add(block)
  }

  /**
   * Puts the chevron button first in a horizontal row and a filler after it, keeping the icon at
   * the start of the row; the click forwards Unit to the screen's handler.
   */
  private fun <P> BlueprintContext<P>.backIconModel(onBackButtonPressed: (Unit) -> Unit) {
    val horizontalBlock = HorizontalBlock(createBlockParams())
    val block = MosaicBlock(horizontalBlock.createBlockParams(), true, true)
    // The theme wrapper supplies the processing style to the icon button.
    val themeModel = ThemeUiModel(block.createParams(), R.style.Theme_T2_EmoneyProcessing)
    themeModel.iconButton {
      resource(R.drawable.icon_chevron_left_24)
      onClick = { onBackButtonPressed(Unit) }
    }
    themeModel.checkInitialized()
    block.add(themeModel)
    horizontalBlock.add(block)
    horizontalBlock.extend {
      spacerModel()
    }
    add(horizontalBlock)
  }

  /**
   * Swaps between the error and normal contactless drawables from the flag.
   */
  private fun <P> BlueprintContext<P>.staticTapIconModel(showingErrorIcon: Boolean) {
    val block = MosaicBlock(createBlockParams(), true, true)
    val image = ImageUiModel(block.createParams())
    image.resource(
        if (showingErrorIcon) R.drawable.icon_contactless_error_336
        else R.drawable.icon_contactless_336
    )
    block.add(image)
    add(block)
  }

  /**
   * Same size of contactless icon as the static one, but drawn from an animated drawable.
   */
  private fun <P> BlueprintContext<P>.blinkingTapIconModel() {
    val block = MosaicBlock(createBlockParams(), true, true)
    val image = ImageUiModel(block.createParams())
    image.animatedResource(R.drawable.icon_contactless_animated_border_336, true)
    block.add(image)
    add(block)
  }

  /**
   * Adds vertical padding around the spinner, with no horizontal padding.
   */
  private fun <P> BlueprintContext<P>.spinnerGlyphModel() {
    val insetBlock = InsetBlock(
      createBlockParams(),
      0.dp,
      ResourceDimen(R.dimen.t2_emoney_processing_spinner_vertical_padding)
    )
    val block = MosaicBlock(insetBlock.createBlockParams(), true, true)
    val spinner = SpinnerGlyphUiModel(block.createParams())
    spinner.dark = false
    block.add(spinner)
    insetBlock.add(block)
    add(insetBlock)
  }

  /**
   * Maps the three CenterIconState cases to their builders; StaticTapIcon also carries whether to
   * use the error drawable.
   */
  private fun <P> BlueprintContext<P>.centerIconModel(centerIconState: CenterIconState) {
    when (centerIconState) {
      is CenterIconState.Spinner -> spinnerGlyphModel()
      is CenterIconState.BlinkingTapIcon -> blinkingTapIconModel()
      is CenterIconState.StaticTapIcon -> staticTapIconModel(centerIconState.showError)
    }
  }

  /**
   * This and the next three label builders differ only in style resource, which sets the text
   * hierarchy from heading down to body.
   */
  private fun <P> BlueprintContext<P>.headingModel(textModel: TextModel<CharSequence>) {
    val block = MosaicBlock(createBlockParams(), true, true)
    block.label {
      styleRes = R.style.Widget_T2_EmoneyProcessing_Heading
      text = textModel
    }
    add(block)
  }

  private fun <P> BlueprintContext<P>.subHeadingModel(textModel: TextModel<CharSequence>) {
    val block = MosaicBlock(createBlockParams(), true, true)
    block.label {
      styleRes = R.style.Widget_T2_EmoneyProcessing_Subheading
      text = textModel
    }
    add(block)
  }

  private fun <P> BlueprintContext<P>.titleModel(textModel: TextModel<CharSequence>) {
    val block = MosaicBlock(createBlockParams(), true, true)
    block.label {
      styleRes = R.style.Widget_T2_EmoneyProcessing_Title
      text = textModel
    }
    add(block)
  }

  private fun <P> BlueprintContext<P>.bodyModel(textModel: TextModel<CharSequence>) {
    val block = MosaicBlock(createBlockParams(), true, true)
    block.label {
      styleRes = R.style.Widget_T2_EmoneyProcessing_Body
      text = textModel
    }
    add(block)
  }

  /**
   * Adapts the button's no-argument click to the (Unit) -> Unit handlers the screen states expose.
   */
  private fun <P> BlueprintContext<P>.buttonModel(
    text: TextModel<CharSequence>,
    buttonType: NohoButtonType,
    onClickHandler: (Unit) -> Unit
  ) {
    val block = MosaicBlock(createBlockParams(), true, true)
    val button = ButtonUiModel(block.createParams())
    button.type = buttonType
    button.text = text
    button.onClick { onClickHandler(Unit) }
    block.add(button)
    add(block)
  }

  /**
   * For example, ReadyForTap and Retap show the blinking icon, Complete shows the plain static
   * icon, and every error state shows the static error icon.
   */
  private fun getCenterIconState(screen: EmoneyPaymentProcessingScreen): CenterIconState {
    return when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.StartingReader -> CenterIconState.Spinner
      is EmoneyPaymentProcessingScreen.ScreenState.ReaderNotConnected -> CenterIconState.StaticTapIcon(
          true
      )
      is EmoneyPaymentProcessingScreen.ScreenState.ReadyForTap -> CenterIconState.BlinkingTapIcon
      is EmoneyPaymentProcessingScreen.ScreenState.Retap -> CenterIconState.BlinkingTapIcon
      is EmoneyPaymentProcessingScreen.ScreenState.Processing -> {
        // A processing payment that is being cancelled switches from the blinking icon back to the
        // spinner; every other Processing variant keeps blinking.
        if (screen.state is EmoneyPaymentProcessingScreen.ScreenState.Processing.Cancelling) {
          CenterIconState.Spinner
        } else {
          CenterIconState.BlinkingTapIcon
        }
      }
      is EmoneyPaymentProcessingScreen.ScreenState.Complete -> CenterIconState.StaticTapIcon(false)
      is EmoneyPaymentProcessingScreen.ScreenState.BalanceComplete -> {
        CenterIconState.StaticTapIcon(
          false
        )
      }
      is EmoneyPaymentProcessingScreen.ScreenState.RetryableError -> CenterIconState.StaticTapIcon(
          true
      )
      is EmoneyPaymentProcessingScreen.ScreenState.FatalError -> CenterIconState.StaticTapIcon(true)
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> CenterIconState.StaticTapIcon(true)
    }
  }

  /**
   * Payment and Miryo headings show the formatted amount; a balance check shows a fixed label
   * instead, since it has no amount.
   */
  private fun getHeading(
    screen: EmoneyPaymentProcessingScreen
  ): TextModel<CharSequence> {
    return when (screen.transactionType) {
      is EmoneyPaymentProcessingScreen.TransactionType.Payment -> FixedText(
          moneyFormatter.format(screen.transactionType.money).toString()
      )
      is EmoneyPaymentProcessingScreen.TransactionType.Miryo -> FixedText(
          moneyFormatter.format(screen.transactionType.money).toString()
      )
      is EmoneyPaymentProcessingScreen.TransactionType.CheckBalance -> ResourceString(R.string.emoney_check_balance)
    }
  }

  /**
   * The brand display name fills the "brand" placeholder of the chosen phrase.
   */
  private fun getSubheading(
    screen: EmoneyPaymentProcessingScreen
  ): TextModel<CharSequence> {
    val brand = EmoneyBrandUtil.getDisplayNameForBrand(screen.brand)
    return when (screen.transactionType) {
      is EmoneyPaymentProcessingScreen.TransactionType.Payment -> PhraseModel(R.string.emoney_payment_title)
          .with("brand", brand)
      is EmoneyPaymentProcessingScreen.TransactionType.Miryo -> {
        // Miryo uses a title variant that mentions a balance check only when the transaction says
        // one is shown; otherwise it reuses the plain payment title.
        if (screen.transactionType.showingBalanceCheck) {
          PhraseModel(R.string.emoney_payment_title_with_balance_check)
            .with("brand", brand)
        } else {
          PhraseModel(R.string.emoney_payment_title)
            .with("brand", brand)
        }
      }
      is EmoneyPaymentProcessingScreen.TransactionType.CheckBalance -> ResourceString(brand)
    }
  }

  private fun getTitle(
    screen: EmoneyPaymentProcessingScreen
  ): TextModel<CharSequence> {
    return when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.StartingReader -> ResourceString(R.string.t2_emoney_reader_preparing_title)
      is EmoneyPaymentProcessingScreen.ScreenState.ReaderNotConnected -> ResourceString(R.string.emoney_reader_disconnected_title)
      is EmoneyPaymentProcessingScreen.ScreenState.ReadyForTap -> ResourceString(R.string.t2_emoney_tap_title)
      is EmoneyPaymentProcessingScreen.ScreenState.Retap -> ResourceString(R.string.t2_emoney_tap_again_title)
      is EmoneyPaymentProcessingScreen.ScreenState.Processing -> {
        // Checked in order: Cancelling first, then Generic by type or Online by equality, and any
        // other Processing variant falls back to the generic processing title.
        when {
          screen.state is EmoneyPaymentProcessingScreen.ScreenState.Processing.Cancelling -> ResourceString(R.string.t2_emoney_canceling_title)
          screen.state is EmoneyPaymentProcessingScreen.ScreenState.Processing.Generic
              || screen.state == EmoneyPaymentProcessingScreen.ScreenState.Processing.Online -> ResourceString(R.string.t2_emoney_keep_still_title)
          else -> ResourceString(R.string.t2_emoney_processing_title)
        }
      }
      is EmoneyPaymentProcessingScreen.ScreenState.Complete -> ResourceString(R.string.t2_emoney_payment_complete_title)
      is EmoneyPaymentProcessingScreen.ScreenState.BalanceComplete -> {
        // Fills the "balance" placeholder with the formatted card balance carried by the state.
        PhraseModel(R.string.t2_emoney_current_balance_title)
          .with("balance", moneyFormatter.format(screen.state.balance).toString())
      }
      is EmoneyPaymentProcessingScreen.ScreenState.RetryableError -> if (screen.state.errorMessage is EmoneyErrorMessage.ReaderMessage) {
        // Reader-originated errors get a title from the text factory, with the generic failed
        // title passed along as its default; other error kinds always use that generic title.
        t2EmoneyDisplayRequestTextFactory.getErrorTitleForTmnMessage(
            screen.state.errorMessage.tmnUIMessage,
            R.string.t2_emoney_transaction_failed_title
        )
      } else {
        ResourceString(R.string.t2_emoney_transaction_failed_title)
      }
      is EmoneyPaymentProcessingScreen.ScreenState.FatalError -> if (screen.state.errorMessage is EmoneyErrorMessage.ReaderMessage) {
        // Same title logic as for retryable errors.
        t2EmoneyDisplayRequestTextFactory.getErrorTitleForTmnMessage(
            screen.state.errorMessage.tmnUIMessage,
            R.string.t2_emoney_transaction_failed_title
        )
      } else {
        ResourceString(R.string.t2_emoney_transaction_failed_title)
      }
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> ResourceString(R.string.emoney_unknown_error)
    }
  }

  /**
   * Gives an extra line only for MiryoError; every other state returns null and no label is added.
   */
  private fun getAdditionalBody(screen: EmoneyPaymentProcessingScreen): TextModel<CharSequence>? {
    return when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> ResourceString(R.string.emoney_miryo_error_subtitle)
      else -> null
    }
  }

  /**
   * Returns null where no body label should appear, so StartingReader, ReadyForTap, Retap,
   * Processing and BalanceComplete show only a title.
   */
  private fun getBody(screen: EmoneyPaymentProcessingScreen): TextModel<CharSequence>? {
    return when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.StartingReader -> null
      is EmoneyPaymentProcessingScreen.ScreenState.ReaderNotConnected -> ResourceString(R.string.emoney_reader_disconnected_subtitle)
      is EmoneyPaymentProcessingScreen.ScreenState.ReadyForTap -> null
      is EmoneyPaymentProcessingScreen.ScreenState.Retap -> null
      is EmoneyPaymentProcessingScreen.ScreenState.Processing -> null
      is EmoneyPaymentProcessingScreen.ScreenState.Complete -> {
        // Captured so the smart cast to Complete holds for fromMiryo and balance below.
        val complete = screen.state
        // Four cases from two flags: fromMiryo with a balance gives the Miryo balance phrase,
        // fromMiryo without gives the plain Miryo text, a normal payment with a balance gives the
        // balance phrase, and a normal payment with no balance shows no body.
        when {
          complete.fromMiryo && complete.balance != null -> {
            PhraseModel(R.string.t2_emoney_payment_complete_miryo_with_balance_body)
              .with("balance", moneyFormatter.format(complete.balance).toString())
          }
          complete.fromMiryo && complete.balance == null -> {
            ResourceString(R.string.t2_emoney_payment_complete_miryo_body)
          }
          !complete.fromMiryo && complete.balance != null -> {
            PhraseModel(R.string.t2_emoney_payment_complete_body)
              .with("balance", moneyFormatter.format(complete.balance).toString())
          }
          else -> null
        }
      }
      is EmoneyPaymentProcessingScreen.ScreenState.BalanceComplete -> null
      is EmoneyPaymentProcessingScreen.ScreenState.RetryableError -> getMessageFromError(
        screen.state.errorMessage,
        screen.state.balance
      )
      is EmoneyPaymentProcessingScreen.ScreenState.FatalError -> when {
        // A known balance is shown in the try-again text; without one the plain try-again text is
        // used.
        screen.state.balance != null -> {
          PhraseModel(R.string.t2_emoney_try_again_with_balance_body)
            .with("balance", moneyFormatter.format(screen.state.balance).toString())
        }
        else -> ResourceString(R.string.t2_emoney_try_again_body)
      }
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> PhraseModel(
          when (screen.state.miryoInteractions) {
            is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected -> R.string.emoney_miryo_error_no_reader
            else -> R.string.emoney_miryo_error
          }
      ).with(
          "previous_balance",
          moneyFormatter.format(screen.state.previousBalance).toString()
      )
    }
  }

  /**
   * Complete offers Continue, RetryableError offers Retry, FatalError offers a destructive Cancel,
   * and MiryoError offers Verify balance except when no valid reader is connected; all other
   * states have no button.
   */
  private fun getActionButton(screen: EmoneyPaymentProcessingScreen): ActionButton? {
    return when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.Complete ->
        ActionButton(
          R.string.continue_label,
          NohoButtonType.PRIMARY,
          screen.state.onContinue
        )
      is EmoneyPaymentProcessingScreen.ScreenState.RetryableError ->
        ActionButton(
          R.string.emoney_payment_error_retry,
          NohoButtonType.PRIMARY,
          screen.state.onRetry
        )
      is EmoneyPaymentProcessingScreen.ScreenState.FatalError ->
        ActionButton(
          R.string.emoney_payment_error_cancel,
          NohoButtonType.DESTRUCTIVE,
          screen.state.onCancel
        )
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> when (screen.state.miryoInteractions) {
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.HasNotAttemptedMiryo ->
          ActionButton(
            R.string.emoney_verify_balance,
            NohoButtonType.PRIMARY,
            screen.state.miryoInteractions.onRetry
          )
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.HasAttemptedMiryo ->
          ActionButton(
            R.string.emoney_verify_balance,
            NohoButtonType.PRIMARY,
            screen.state.miryoInteractions.onRetry
          )
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected ->
          null
      }
      else -> null
    }
  }

  /**
   * Drives both the on-screen chevron and the hardware back press. FatalError reuses its cancel
   * callback, so back acts like the Cancel button; Miryo errors before any Miryo attempt return
   * null, which hides the chevron and ignores back presses.
   */
  private fun getBackHandler(screen: EmoneyPaymentProcessingScreen): ((Unit) -> Unit)? =
    when (screen.state) {
      is EmoneyPaymentProcessingScreen.ScreenState.StartingReader -> screen.state.onBackPressed
      is EmoneyPaymentProcessingScreen.ScreenState.ReaderNotConnected -> screen.state.onBackPressed
      is EmoneyPaymentProcessingScreen.ScreenState.ReadyForTap -> screen.state.onBackPressed
      is EmoneyPaymentProcessingScreen.ScreenState.BalanceComplete -> screen.state.onBackPressed
      is EmoneyPaymentProcessingScreen.ScreenState.RetryableError -> screen.state.onBackPressed
      is EmoneyPaymentProcessingScreen.ScreenState.FatalError -> screen.state.onCancel
      is EmoneyPaymentProcessingScreen.ScreenState.MiryoError -> when (screen.state.miryoInteractions) {
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected
        -> screen.state.miryoInteractions.onBackPressed
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.HasNotAttemptedMiryo
        -> null
        is EmoneyPaymentProcessingScreen.ScreenState.MiryoError.MiryoInteractions.HasAttemptedMiryo
        -> screen.state.miryoInteractions.onBackPressed
      }

      // No back handler while retapping, processing or complete.
      else -> null
    }

  /**
   * A null error message gives no body line. Reader messages go to the text factory together with
   * the balance; server messages are shown verbatim, and the generic cases use fixed strings.
   */
  private fun getMessageFromError(
    errorMessage: EmoneyErrorMessage?,
    balance: Money?
  ): TextModel<CharSequence>? {
    return when (errorMessage) {
      null -> null
      is EmoneyErrorMessage.ReaderMessage -> t2EmoneyDisplayRequestTextFactory.getErrorMessageForTmnMessage(
          errorMessage.tmnUIMessage,
          balance
      )
      is EmoneyErrorMessage.ServerMessage -> FixedText(errorMessage.genericMessage)
      is EmoneyErrorMessage.GenericMessage -> ResourceString(R.string.emoney_something_went_wrong)
      is EmoneyErrorMessage.GenericNetworkErrorMessage -> ResourceString(R.string.network_error_message)
      is EmoneyErrorMessage.CurrentBalanceMessage -> PhraseModel(R.string.emoney_miryo_failure_subtitle)
          .with("balance", moneyFormatter.format(errorMessage.balance).toString())
    }
  }

  /**
   * Supplies the injected formatter and text factory, so the view binding only has to provide the
   * inflated view.
   */
  class Factory @Inject constructor(
    private val moneyFormatter: Formatter<Money>,
    private val t2EmoneyDisplayRequestTextFactory: T2EmoneyDisplayRequestTextFactory
  ) {
    fun create(view: View): T2EmoneyPaymentProcessingLayoutRunner {
      return T2EmoneyPaymentProcessingLayoutRunner(
        view,
        moneyFormatter,
        t2EmoneyDisplayRequestTextFactory
      )
    }
  }

  /**
   * Registers the runner for EmoneyPaymentProcessingScreen with its layout, using factory::create
   * to build one runner per inflated view and passing the buyer-right spot and the
   * held-on-background flag as the screen hint.
   */
  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<EmoneyPaymentProcessingScreen> by AbstractWorkflowViewFactory.bindLayout(
      EmoneyPaymentProcessingScreen::class,
      R.layout.t2_emoney_payment_validation,
      screenHint = ScreenHint(buyerSpot = BuyerSpots.BUYER_RIGHT, heldOnBackground = true),
      factory = factory::create
  )
}
