/*
 * Runs the buyer-facing receipt step of checkout as a stateful workflow, turning ReceiptProps and
 * the current ReceiptScreenState into a map of screens by layer. render switches on the screen
 * state to show the receipt-option screen, an email or SMS input screen, the SMS marketing child
 * workflow, an invalid-input dialog stacked over its input screen, or nothing while a skip worker
 * runs. Button callbacks send WorkflowActions built by the small private helpers at the bottom of
 * the class. Those actions either move to another screen state or emit a ReceiptResult such as a
 * selection, an exit or a button click. Sending a digital receipt goes through trySendEmailReceipt
 * or trySendSmsReceipt, which check the typed value, fall back to the props defaults on blank
 * input and return null on failure, which leads to the invalid-input dialog.
 */
package com.squareup.checkoutflow.receipt

import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.squareup.CountryCode
import com.squareup.address.CountryResources
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterTapName
import com.squareup.analytics.RegisterTapName.RECEIPT_INPUT_EMAIL_BACK_BUTTON
import com.squareup.analytics.RegisterTapName.RECEIPT_INPUT_EMAIL_SEND
import com.squareup.analytics.RegisterTapName.RECEIPT_INPUT_TEXT_BACK_BUTTON
import com.squareup.analytics.RegisterTapName.RECEIPT_INPUT_TEXT_SEND
import com.squareup.analytics.RegisterTapName.RECEIPT_INVALID_INPUT_DIALOG_OKAY
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_ADD_CARD
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_ADD_CUSTOMER
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_DECLINE
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_EMAIL
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_LANGUAGE_SELECTION
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_NEW_SALE
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_PRINT
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_PRINT_FORMAL
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_TEXT
import com.squareup.analytics.RegisterTapName.RECEIPT_SELECTION_VIEW_CUSTOMER
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo
import com.squareup.checkoutflow.receipt.ReceiptProps.CustomerForPayment
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.NoEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.ObfuscatedEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.ValidEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled.SmsMarketingVersion
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults.NoSmsReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DeclineReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.Destination.ManualInput
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.Destination.PrefilledInput
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.EmailDestination
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.SmsDestination
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.FormalPaperReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.PaperReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.InputState
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.InvalidInputState
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.ReceiptSelectionState
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState.SmsMarketingState
import com.squareup.checkoutflow.receipt.receipterrordialog.ReceiptErrorDialogScreen
import com.squareup.checkoutflow.receipt.receiptinput.ReceiptInputScreen
import com.squareup.checkoutflow.receipt.receiptinput.ReceiptInputScreen.ScreenState
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.BuyerLanguageState
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.EmailState.EmailEnabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.FormalPaperState.FormalPaperDisabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.FormalPaperState.FormalPaperEnabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.PaperState.PaperDisabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.PaperState.PaperEnabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.SmsState.SmsDisabled
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen.ReceiptOptionsState.SmsState.SmsEnabled
import com.squareup.checkoutflow.receipt.receiptsmsmarketing.ReceiptSmsMarketingProps
import com.squareup.checkoutflow.receipt.receiptsmsmarketing.ReceiptSmsMarketingResult
import com.squareup.checkoutflow.receipt.receiptsmsmarketing.ReceiptSmsMarketingWorkflow
import com.squareup.checkoutflow.receipttutorial.ReceiptTutorial
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.container.toSnapshot
import com.squareup.crm.util.RolodexContactHelper
import com.squareup.glyph.GlyphTypeface.Glyph.BACK_ARROW
import com.squareup.glyph.GlyphTypeface.Glyph.SAVE_CARD
import com.squareup.merchantimages.MerchantImageWorkflow
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.sdk.reader.api.R
import com.squareup.text.Emails
import com.squareup.text.PhoneNumberHelper
import com.squareup.tutorialv2.TutorialCore
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarLeftGlyphButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarLeftUpButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarRightUpButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarUpGlyphButton
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.util.LocaleTextModel
import java.util.Locale
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.renderChild

/**
 * All collaborators are injected. analytics is internal rather than private, so code outside the
 * class, such as the action helpers that receive this instance, can log through it.
 */
class RealReceiptWorkflow @Inject constructor(
  private val merchantImageWorkflow: MerchantImageWorkflow,
  internal val analytics: Analytics,
  private val smsMarketingWorkflow: ReceiptSmsMarketingWorkflow,
  private val yieldToFlowWorker: YieldToFlowWorker,
  private val textCreator: BuyerActionBarTextCreator,
  private val digitalReceiptSender: DigitalReceiptSender,
  private val paperReceiptSender: PaperReceiptSender,
  private val phoneNumbers: PhoneNumberHelper,
  private val receiptDecliner: ReceiptDecliner,
  private val tutorialPresenter: ReceiptTutorial,
  private val tutorialCore: TutorialCore
) : StatefulWorkflow<ReceiptProps, ReceiptState, ReceiptResult, Map<PosLayering, Screen<*, *>>>(),
  ReceiptWorkflow {

  /**
   * Builds the first state, or restores it from the snapshot written by snapshotState, through
   * ReceiptState.start.
   */
  override fun initialState(
    props: ReceiptProps,
    snapshot: Snapshot?
  ): ReceiptState {
    // The email defaults from receiptInfo are used only when the receipt behavior is SkipAsking.
    // Otherwise takeIf turns both the masked address and the email id into null before they reach
    // ReceiptState.start.
    val emailDefault = props.receiptInfo.email
    val shouldSkipReceiptSelection =
      props.receiptInfo.receiptBehavior is ReceiptInfo.ReceiptBehavior.SkipAsking
    return ReceiptState.start(
      snapshot,
      props.shouldSkipReceiptSelection,
      emailDefault.obfuscatedEmail?.takeIf { shouldSkipReceiptSelection },
      emailDefault.emailId?.takeIf { shouldSkipReceiptSelection },
      props.smsMarketingConfig,
      props.buyerLocale
    )
  }

  /**
   * Called on every render pass. The merchant image child and the two-minute auto-exit timer are
   * set up before the screen switch, so each branch can use the image and every state except
   * SmsMarketingState gets the timer.
   */
  override fun render(
    props: ReceiptProps,
    state: ReceiptState,
    context: RenderContext<ReceiptState, in ReceiptResult>
  ): Map<PosLayering, Screen<*, *>> {
    // The merchant image is rendered once here and passed to whichever screen below needs it,
    // including the input screen under the error dialog.
    val image = context.renderChild(merchantImageWorkflow)
    autoCloseForState(context, state.receiptScreenState)

    // Title, subtitle and optional display name are computed once per render and shared by the
    // selection and input screens, so their action bars show the same header. displayName stays
    // null when props.displayName is null.
    val actionBarText = ReceiptActionBarText(
      getTitle(props.paymentTypeInfo, props.buyerLocale),
      getSubtitle(props.paymentTypeInfo, props.countryCode, props.buyerLocale),
      props.displayName?.let { FixedText(it) }
    )

    // Each branch returns the layers for one screen state. SkipReceiptState returns an empty map,
    // so nothing is shown while its worker runs.
    return when (val receiptScreenState = state.receiptScreenState) {
      ReceiptSelectionState -> {
        // The main choice screen. Option buttons come from getReceiptOptionsState, action-bar
        // buttons from the getLeft/getRight helpers, and language selection from
        // getBuyerLanguageState. Each callback logs its tap before sending its action.
        ReceiptSelectionScreen(
          rendering = BuyerNohoActionBarRendering(
            leftUpButtonText = getLeftUpButton(
              context,
              props.isPaymentComplete
            ),
            leftGlyphButton = getLeftGlyphButton(
              context,
              RECEIPT_SELECTION_ADD_CARD,
              props.showAddCardButton
            ),
            rightUpButtonText = getRightUpButton(
              context,
              RECEIPT_SELECTION_VIEW_CUSTOMER,
              RECEIPT_SELECTION_ADD_CUSTOMER,
              props.showCustomerButton,
              props.customerForPayment is CustomerForPayment.HasCustomer
            ),
            title = actionBarText.title,
            subtitle = actionBarText.subtitle,
            displayName = actionBarText.displayName
          ),
          countryCode = props.countryCode,
          isPaymentComplete = props.isPaymentComplete,
          merchantImage = image,
          buyerLocale = props.buyerLocale,
          callToAction = getCallToAction(
            props.buyerLocale,
            props.shouldRemoveCard
          ),
          receiptOptionsState = getReceiptOptionsState(
            props,
            context
          ),
          buyerLanguageState = getBuyerLanguageState(
            props.showLanguageSelection,
            context,
            RECEIPT_SELECTION_LANGUAGE_SELECTION
          ),
          onDeclineClicked = {
            analytics.logTap(RECEIPT_SELECTION_DECLINE)
            receiptDecliner.declineReceipt(props.paymentId)
            context.actionSink.send(
              enterV2SmsMarketingOrCompleteState(
                props,
                DeclineReceipt
              )
            )
          }
        ).asLegacyScreen().toPosLayer(PosLayering.BODY)
      }
      // The email and SMS input screens are also built inside the InvalidInputState branch, so
      // both places share these builder methods.
      InputState.EmailInput -> {
        getEmailInputScreen(props, context, actionBarText, image).toPosLayer(PosLayering.BODY)
      }
      is InputState.SmsInput -> {
        getSmsInputScreen(props, context, actionBarText, image).toPosLayer(PosLayering.BODY)
      }
      is SmsMarketingState -> {
        // The selection stored in the marketing state is carried into the child's props and then
        // into the final ReceiptSelectionMade output, so the parent learns both the receipt choice
        // and the marketing outcome.
        val receiptSelection = receiptScreenState.receiptSelection
        // Delegates the marketing screens to the child workflow. Each child result maps one-to-one
        // onto an output action, so this workflow never leaves SmsMarketingState by changing state
        // itself.
        context.renderChild(
          smsMarketingWorkflow,
          ReceiptSmsMarketingProps(
            props.showCustomerButton,
            props.customerForPayment is CustomerForPayment.HasCustomer,
            props.showAddCardButton,
            props.showLanguageSelection,
            receiptSelection,
            receiptScreenState.acceptLanguage,
            receiptScreenState.smsMarketingEnabled,
            props.buyerLocale
          )
        ) {
          when (it) {
            // The four marketing outcomes map to the SmsMarketingResult enum value of the same
            // meaning, each paired with the saved receiptSelection.
            ReceiptSmsMarketingResult.NoSmsMarketing ->
              outputReceiptSelectionMade(
                props,
                ReceiptSelectionMade.SmsMarketingResult.NO_SMS_MARKETING,
                receiptSelection
              )
            ReceiptSmsMarketingResult.SmsMarketingDeclined -> outputReceiptSelectionMade(
              props,
              ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_DECLINED, receiptSelection
            )
            ReceiptSmsMarketingResult.SmsMarketingAccepted -> outputReceiptSelectionMade(
              props,
              ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_ACCEPTED, receiptSelection
            )
            ReceiptSmsMarketingResult.SmsMarketingAlreadyAccepted -> outputReceiptSelectionMade(
              props,
              ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_ALREADY_ACCEPTED,
              receiptSelection
            )
            // Button clicks inside the child are forwarded as the same outputs the selection
            // screen emits, so the parent handles them alike whichever screen raised them.
            ReceiptSmsMarketingResult.BuyerLanguageClicked -> outputBuyerLanguageClicked()
            ReceiptSmsMarketingResult.UpdateCustomerClicked -> outputUpdateCustomerClicked()
            ReceiptSmsMarketingResult.AddCardClicked -> outputAddCardClicked()
            is ReceiptSmsMarketingResult.ExitedManually -> outputExitedManuallyOutput(false)
          }
        }
      }
      is InvalidInputState -> {
        // The message depends only on which input was rejected: an invalid email string for
        // EmailInput and an invalid SMS string for SmsInput.
        val errorMessageId = when (receiptScreenState.previousInputState) {
          InputState.EmailInput -> R.string.buyer_receipt_invalid_email
          is InputState.SmsInput -> R.string.buyer_receipt_invalid_sms
        }

        // Tapping OK logs the tap and sends enterPreviousState, which is built from the
        // InvalidInputState that holds the input state to return to.
        ReceiptErrorDialogScreen.Factory.create(
          buyerLocale = props.buyerLocale,
          message = errorMessageId
        ) {
          analytics.logTap(RECEIPT_INVALID_INPUT_DIALOG_OKAY)
          context.actionSink.send(
            enterPreviousState(
              receiptScreenState
            )
          )
        }
          .asLegacyScreen()
          .let { errorScreen ->
            val inputScreen = when (receiptScreenState.previousInputState) {
              // The input screen is rebuilt underneath the dialog so the buyer still sees the form
              // behind the error. Its callbacks stay live.
              InputState.EmailInput -> getEmailInputScreen(
                props,
                context,
                actionBarText,
                image
              )
              InputState.SmsInput -> getSmsInputScreen(
                props,
                context,
                actionBarText,
                image
              )
            }

            // dialogStack places the input screen as the base layer and the error screen above it.
            PosLayering.dialogStack(inputScreen, errorScreen = errorScreen)
          }
      }

      is ReceiptScreenState.SkipReceiptState -> {
        // yieldToFlowWorker runs under a fixed key. When it emits, the stored selection and
        // marketing result are output as if the buyer had chosen them. The auto-exit timer from
        // autoCloseForState also runs in this state.
        context.runningWorker(
          yieldToFlowWorker,
          RECEIPT_YIELD_TO_FLOW_WORKER
        ) { outputReceiptSelectionMade(props, receiptScreenState.smsMarketingResult, receiptScreenState.receiptSelection) }
        emptyMap()
      }
    }
  }

  /**
   * Builds the email form. Submitting calls trySendEmailReceipt. A non-null destination continues
   * through the V2 marketing check, and null shows the invalid-email dialog.
   */
  private fun getEmailInputScreen(
    props: ReceiptProps,
    context: RenderContext<ReceiptState, in ReceiptResult>,
    actionBarText: ReceiptActionBarText,
    image: WorkflowMerchantImage
  ): Screen<*, *> {
    // The back arrow glyph and onUpButtonPressed both return to ReceiptSelectionState and log
    // RECEIPT_INPUT_EMAIL_BACK_BUTTON.
    return ReceiptInputScreen(
      rendering = BuyerNohoActionBarRendering(
        title = actionBarText.title,
        subtitle = actionBarText.subtitle,
        displayName = actionBarText.displayName,
        upButtonGlyph = BuyerNohoActionBarUpGlyphButton.Showing(BACK_ARROW) {
          context.actionSink.send(
            enterReceiptState(
              ReceiptSelectionState,
              RECEIPT_INPUT_EMAIL_BACK_BUTTON
            )
          )
        }
      ),
      screenState = ScreenState.EmailInput(
        hint = LocaleTextModel(
          props.buyerLocale,
          props.emailReceiptDefaults
            .maybeEmailAddress
            ?.let { FixedText(it) }
            ?: ResourceString(R.string.buyer_receipt_email_hint)
        ),
        onEmailSubmitted = { enteredEmailAddress ->
          analytics.logTap(RECEIPT_INPUT_EMAIL_SEND)

          val selectionResult = trySendEmailReceipt(
            props.paymentId,
            props.customerForPayment,
            props.emailReceiptDefaults,
            enteredEmailAddress
          )

          if (selectionResult != null) {
            // Email receipts take the V2 path, which enters marketing only when the configured
            // version is V2Enabled.
            context.actionSink.send(
              enterV2SmsMarketingOrCompleteState(
                props,
                DigitalReceipt(selectionResult)
              )
            )
          } else {
            // Reached both for text that is neither a valid email nor blank, and for a send that
            // the sender reports as failed.
            context.actionSink.send(enterInvalidInputState(InputState.EmailInput))
          }
        },
        onUpButtonPressed = {
          context.actionSink.send(
            enterReceiptState(
              ReceiptSelectionState,
              RECEIPT_INPUT_EMAIL_BACK_BUTTON
            )
          )
        }
      ),
      merchantImage = image,
      disclaimerText = LocaleTextModel(
        props.buyerLocale,
        ResourceString(CountryResources.emailReceiptDisclaimerId(props.countryCode))
      ),
      buttonText = LocaleTextModel(
        props.buyerLocale,
        ResourceString(R.string.buyer_receipt_send)
      )
    ).asLegacyScreen()
  }

  /**
   * Mirrors getEmailInputScreen for phone numbers, using the SMS hint, tap names and disclaimer,
   * and trySendSmsReceipt for submission.
   */
  private fun getSmsInputScreen(
    props: ReceiptProps,
    context: RenderContext<ReceiptState, in ReceiptResult>,
    actionBarText: ReceiptActionBarText,
    image: WorkflowMerchantImage
  ): Screen<*, *> = ReceiptInputScreen(
    rendering = BuyerNohoActionBarRendering(
      title = actionBarText.title,
      subtitle = actionBarText.subtitle,
      displayName = actionBarText.displayName,
      upButtonGlyph = BuyerNohoActionBarUpGlyphButton.Showing(BACK_ARROW) {
        context.actionSink.send(
          enterReceiptState(
            ReceiptSelectionState,
            RECEIPT_INPUT_TEXT_BACK_BUTTON
          )
        )
      }
    ),
    screenState = ScreenState.SmsInput(
      hint = LocaleTextModel(
        props.buyerLocale,
        props.smsReceiptDefaults
          .maybePhoneNumber
          ?.let { FixedText(it) }
          ?: ResourceString(R.string.buyer_receipt_text_hint)
      ),
      onPhoneSubmitted = { enteredPhoneNumber ->
        analytics.logTap(RECEIPT_INPUT_TEXT_SEND)

        val selectionResult = trySendSmsReceipt(
          props.paymentId,
          props.customerForPayment,
          props.smsReceiptDefaults,
          enteredPhoneNumber
        )

        if (selectionResult != null) {
          // SMS receipts take the V1 path, which enters marketing whenever SMS marketing is
          // enabled, whatever its version.
          context.actionSink.send(
            enterV1SmsMarketingOrCompleteState(
              props,
              DigitalReceipt(selectionResult)
            )
          )
        } else {
          // A rejected or failed SMS send opens the dialog with SmsInput recorded, so OK returns
          // the buyer to the phone form.
          context.actionSink.send(enterInvalidInputState(InputState.SmsInput))
        }
      },
      onUpButtonPressed = {
        context.actionSink.send(
          enterReceiptState(
            ReceiptSelectionState,
            RECEIPT_INPUT_TEXT_BACK_BUTTON
          )
        )
      }
    ),
    merchantImage = image,
    disclaimerText = LocaleTextModel(
      props.buyerLocale,
      ResourceString(CountryResources.smsReceiptDisclaimerId(props.countryCode))
    ),
    buttonText = LocaleTextModel(
      props.buyerLocale,
      ResourceString(R.string.buyer_receipt_send)
    )
  ).asLegacyScreen()

  /**
   * Starts a 120000 ms timer, which is two minutes, in every state except SmsMarketingState. When
   * it fires, the workflow outputs an automatic exit with maybeMissedOpportunity set to true. The
   * key RECEIPT_DELAY_WORKER names the worker within each render.
   */
  private fun autoCloseForState(
    context: RenderContext<ReceiptState, in ReceiptResult>,
    receiptScreenState: ReceiptScreenState
  ) {
    // The marketing state is left to the child workflow, so no timer runs while it is shown.
    when (receiptScreenState) {
      is SmsMarketingState -> {
        // Do nothing
      }
      else -> {
        // Exits automatically after two minutes.
        context.runningWorker(
          Worker.timer(120000L),
          RECEIPT_DELAY_WORKER
        ) {
          outputExitedAutomaticallyOutput(true)
        }
      }
    }
  }

  /**
   * Delegates title text to BuyerActionBarTextCreator in the buyer's locale.
   */
  private fun getTitle(
    paymentTypeInfo: PaymentTypeInfo,
    buyerLocale: Locale
  ): LocaleTextModel<CharSequence> {
    return textCreator.createReceiptTitle(paymentTypeInfo, buyerLocale)
  }

  /**
   * The subtitle also depends on the country code, which is passed through to the text creator.
   */
  private fun getSubtitle(
    paymentTypeInfo: PaymentTypeInfo,
    countryCode: CountryCode,
    buyerLocale: Locale
  ): LocaleTextModel<CharSequence> {
    return textCreator.createReceiptSubtitle(paymentTypeInfo, countryCode, buyerLocale)
  }

  /**
   * Builds the four option states. Email is always enabled. SMS depends on props.supportsSms, and
   * both paper options depend on PaperReceiptSender. Email and SMS only move to their input
   * screens, while paper taps print and finish straight away.
   */
  private fun getReceiptOptionsState(
    props: ReceiptProps,
    context: RenderContext<ReceiptState, in ReceiptResult>
  ): ReceiptOptionsState {
    // EmailEnabled receives any default address so the screen can show it. Tapping moves to
    // EmailInput and logs RECEIPT_SELECTION_EMAIL through enterReceiptState.
    val emailState = EmailEnabled(props.emailReceiptDefaults.maybeEmailAddress) {
      context.actionSink.send(
        enterReceiptState(
          InputState.EmailInput,
          RECEIPT_SELECTION_EMAIL
        )
      )
    }

    val smsState = if (props.supportsSms) {
      SmsEnabled(props.smsReceiptDefaults.maybePhoneNumber) {
        context.actionSink.send(
          enterReceiptState(
            InputState.SmsInput,
            RECEIPT_SELECTION_TEXT
          )
        )
      }
    } else {
      SmsDisabled
    }

    // Printing is started through maybePrintReceipt before the action is sent, so the print
    // request goes out even if marketing follows.
    val paperState = if (paperReceiptSender.supportsPaper()) {
      PaperEnabled {
        analytics.logTap(RECEIPT_SELECTION_PRINT)
        paperReceiptSender.maybePrintReceipt()
        context.actionSink.send(
          enterV2SmsMarketingOrCompleteState(
            props,
            PaperReceipt
          )
        )
      }
    } else {
      PaperDisabled
    }

    // Formal paper follows the same order as plain paper: log the tap, print, then take the V2
    // marketing-or-complete path with FormalPaperReceipt.
    val formalPaperState = if (paperReceiptSender.supportsFormalPaper()) {
      FormalPaperEnabled {
        analytics.logTap(RECEIPT_SELECTION_PRINT_FORMAL)
        paperReceiptSender.maybePrintFormalReceipt()
        context.actionSink.send(
          enterV2SmsMarketingOrCompleteState(
            props,
            FormalPaperReceipt
          )
        )
      }
    } else {
      FormalPaperDisabled
    }
    return ReceiptOptionsState(emailState, smsState, paperState, formalPaperState)
  }

  /**
   * Shows the language button only when show is true. A tap logs the given tap name and emits the
   * buyer-language output.
   */
  private fun getBuyerLanguageState(
    show: Boolean,
    context: RenderContext<ReceiptState, in ReceiptResult>,
    name: RegisterTapName
  ): BuyerLanguageState {
    return if (show) {
      BuyerLanguageState.Showing {
        analytics.logTap(name)
        context.actionSink.send(outputBuyerLanguageClicked())
      }
    } else BuyerLanguageState.Hidden
  }

  /**
   * The right button is hidden unless showCustomerButton is true. With a customer it reads view
   * customer and logs viewTapName, otherwise it reads add customer and logs addTapName. Both send
   * the same update-customer output.
   */
  private fun getRightUpButton(
    context: RenderContext<ReceiptState, in ReceiptResult>,
    viewTapName: RegisterTapName,
    addTapName: RegisterTapName,
    showCustomerButton: Boolean,
    hasCustomer: Boolean
  ): BuyerNohoActionBarRightUpButton {
    return when {
      !showCustomerButton -> BuyerNohoActionBarRightUpButton.Hidden
      hasCustomer -> BuyerNohoActionBarRightUpButton.Showing(
        ResourceString(R.string.buyer_receipt_view_customer)
      ) {
        analytics.logTap(viewTapName)
        context.actionSink.send(outputUpdateCustomerClicked())
      }
      else -> BuyerNohoActionBarRightUpButton.Showing(ResourceString(R.string.buyer_receipt_add_customer)) {
        analytics.logTap(addTapName)
        context.actionSink.send(outputUpdateCustomerClicked())
      }
    }
  }

  /**
   * The left button is always shown. Its label is new sale when the payment is complete and
   * continue otherwise. Either way a tap logs RECEIPT_SELECTION_NEW_SALE and outputs a manual exit
   * with maybeMissedOpportunity true.
   */
  private fun getLeftUpButton(
    context: RenderContext<ReceiptState, in ReceiptResult>,
    isPaymentComplete: Boolean
  ): BuyerNohoActionBarLeftUpButton.Showing {
    return BuyerNohoActionBarLeftUpButton.Showing(
      if (isPaymentComplete) {
        ResourceString(R.string.new_sale)
      } else {
        ResourceString(R.string.continue_label)
      }
    ) {
      analytics.logTap(RECEIPT_SELECTION_NEW_SALE)
      context.actionSink.send(outputExitedManuallyOutput(true))
    }
  }

  /**
   * Shows the save-card glyph only when showAddCardButton is true. A tap logs cardTapName and
   * emits the add-card output.
   */
  private fun getLeftGlyphButton(
    context: RenderContext<ReceiptState, in ReceiptResult>,
    cardTapName: RegisterTapName,
    showAddCardButton: Boolean
  ): BuyerNohoActionBarLeftGlyphButton {
    return if (showAddCardButton) {
      BuyerNohoActionBarLeftGlyphButton.Showing(
        glyph = SAVE_CARD,
        onClicked = {
          analytics.logTap(cardTapName)
          context.actionSink.send(outputAddCardClicked())
        }
      )
    } else {
      BuyerNohoActionBarLeftGlyphButton.Hidden
    }
  }

  /**
   * When the card should be removed, the remove-card title replaces the send-receipt subtitle.
   */
  private fun getCallToAction(
    buyerLocale: Locale,
    shouldRemoveCard: Boolean
  ): LocaleTextModel<String> =
    LocaleTextModel(
      buyerLocale,
      ResourceString(
        if (shouldRemoveCard) R.string.please_remove_card_title
        else R.string.buyer_send_receipt_subtitle
      )
    )

  /**
   * Used only by SMS submission. If smsMarketingConfig is SmsMarketingEnabled, the action that may
   * enter marketing receives the config. Otherwise the selection is output at once with
   * NO_SMS_MARKETING.
   */
  private fun enterV1SmsMarketingOrCompleteState(
    props: ReceiptProps,
    receiptSelection: DigitalReceipt
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    val smsMarketingConfig = props.smsMarketingConfig
    return if (smsMarketingConfig is SmsMarketingConfig.SmsMarketingEnabled) {
      enterV1SmsMarketingOrCompleteStateAction("", receiptSelection, props, smsMarketingConfig)
    } else {
      outputReceiptSelectionMade(
        props,
        ReceiptSelectionMade.SmsMarketingResult.NO_SMS_MARKETING,
        receiptSelection
      )
    }
  }

  /**
   * Used by decline, paper, formal paper and email. Marketing is considered only when the config
   * is enabled and its version is V2Enabled. For example, an enabled config whose version is not
   * V2Enabled outputs NO_SMS_MARKETING immediately.
   */
  private fun enterV2SmsMarketingOrCompleteState(
    props: ReceiptProps,
    receiptSelection: ReceiptSelection
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    val smsMarketingConfig = props.smsMarketingConfig
    // A safe cast gives a null version when marketing is disabled, so that case also falls into
    // the else branch.
    val version =
      (smsMarketingConfig as? SmsMarketingConfig.SmsMarketingEnabled)?.version

    return if (version is SmsMarketingVersion.V2Enabled) {
      enterV2SmsMarketingOrCompleteStateAction(
        "",
        receiptSelection,
        props,
        smsMarketingConfig
      )
    } else {
      outputReceiptSelectionMade(
        props,
        ReceiptSelectionMade.SmsMarketingResult.NO_SMS_MARKETING,
        receiptSelection
      )
    }
  }

  /**
   * Posts the payment-complete flag to TutorialCore under the given event name, then tells the
   * receipt tutorial that the thanks view is showing.
   */
  internal fun notifyTutorialOfReceiptSelection(isPaymentComplete: Boolean) {
    tutorialCore.post("Shown CheckoutCompleteScreen", isPaymentComplete)
    tutorialPresenter.onShowingThanks()
  }

  /**
   * Only receiptScreenState is saved, so it must implement Parcelable or the cast throws.
   * initialState passes the snapshot back to ReceiptState.start.
   */
  override fun snapshotState(state: ReceiptState): Snapshot {
    return (state.receiptScreenState as Parcelable).toSnapshot()
  }

  /**
   * Returns the destination that was sent to, or null when the input is rejected or the send
   * fails. A valid typed number wins. Blank input falls back to the defaults. Any other text
   * yields null without attempting a send.
   */
  @VisibleForTesting
  internal fun trySendSmsReceipt(
    paymentId: String?,
    customerForPayment: CustomerForPayment,
    smsReceiptDefault: SmsReceiptDefaults,
    enteredPhoneNumber: String
  ): SmsDestination? {
    // A number that passes isValid is sent as typed and recorded as ManualInput. If the sender
    // returns false, the result is null.
    return if (phoneNumbers.isValid(enteredPhoneNumber)) {
      if (digitalReceiptSender.trySendSmsReceipt(paymentId, enteredPhoneNumber)) {
        SmsDestination(ManualInput(enteredPhoneNumber))
      } else {
        null
      }
    } else if (enteredPhoneNumber.isBlank()) {
      when (smsReceiptDefault) {
        is SmsReceiptDefaults.ObfuscatedSmsReceiptDefault -> {
          if (digitalReceiptSender.trySendSmsReceiptById(
              paymentId,
              smsReceiptDefault.phoneId
            )
          ) {
            SmsDestination(
              PrefilledInput(
                smsReceiptDefault.obfuscatedPhoneNumber,
                smsReceiptDefault.phoneId
              )
            )
          } else {
            null
          }
        }
        is SmsReceiptDefaults.ValidSmsReceiptDefault -> {
          // With a plain default number, the send uses the number itself. The customer contact is
          // consulted only afterwards, to decide whether a token accompanies the prefilled
          // destination.
          if (digitalReceiptSender.trySendSmsReceipt(paymentId, smsReceiptDefault.phoneNumber)) {
            val hasCustomer =
              customerForPayment as? CustomerForPayment.HasCustomer
            val contactFromRolodex =
              hasCustomer?.customerContact
                ?.let { RolodexContactHelper.getPhone(it) }
            // When the customer contact's phone equals the default number, the contact's
            // phone_token is attached. Any other case, including no customer, records the number
            // with a null token.
            if (contactFromRolodex == smsReceiptDefault.phoneNumber) {
              SmsDestination(
                PrefilledInput(
                  contactFromRolodex,
                  requireNotNull(hasCustomer?.customerContact).phone_token
                )
              )
            } else {
              SmsDestination(
                PrefilledInput(smsReceiptDefault.phoneNumber, null)
              )
            }
          } else {
            null
          }
        }
        // Blank input with no default cannot be sent, so the caller shows the invalid-SMS dialog.
        NoSmsReceiptDefault -> {
          null
        }
      }
    } else {
      // Non-blank text that fails validation, for example "abc", returns null and no send is
      // attempted.
      null
    }
  }

  /**
   * Same decision order as trySendSmsReceipt, for email. A valid typed address is sent as
   * ManualInput, blank input falls back to the defaults, and anything else or a failed send
   * returns null.
   */
  @VisibleForTesting
  internal fun trySendEmailReceipt(
    paymentId: String?,
    customerForPayment: CustomerForPayment,
    emailReceiptDefault: EmailReceiptDefaults,
    enteredEmailAddress: String
  ): EmailDestination? {
    // Emails.isValid decides whether the typed text is used. A valid address that the sender fails
    // to send still returns null rather than trying the default.
    return if (Emails.isValid(enteredEmailAddress)) {
      if (digitalReceiptSender.trySendEmailReceipt(paymentId, enteredEmailAddress)) {
        EmailDestination(ManualInput(enteredEmailAddress))
      } else {
        null
      }
    } else if (enteredEmailAddress.isBlank()) {
      when (emailReceiptDefault) {
        is ObfuscatedEmailReceiptDefault -> {
          if (digitalReceiptSender.trySendEmailReceiptById(
              paymentId,
              emailReceiptDefault.emailId
            )
          ) {
            EmailDestination(
              PrefilledInput(
                emailReceiptDefault.obfuscatedEmailAddress,
                emailReceiptDefault.emailId
              )
            )
          } else {
            null
          }
        }
        is ValidEmailReceiptDefault -> {
          // The contact's email is compared with the default only after a successful send. On a
          // match the contact's email_token is attached, otherwise the token is null.
          if (digitalReceiptSender.trySendEmailReceipt(paymentId, emailReceiptDefault.emailAddress)) {
            val hasCustomer =
              customerForPayment as? CustomerForPayment.HasCustomer
            val contactFromRolodex =
              hasCustomer?.customerContact
                ?.let { RolodexContactHelper.getEmail(it) }
            if (contactFromRolodex == emailReceiptDefault.emailAddress) {
              EmailDestination(
                PrefilledInput(
                  contactFromRolodex,
                  requireNotNull(hasCustomer?.customerContact).email_token
                )
              )
            } else {
              EmailDestination(
                PrefilledInput(emailReceiptDefault.emailAddress, null)
              )
            }
          } else {
            null
          }
        }
        // With no default and blank input there is nothing to send, so the invalid-email dialog
        // follows.
        NoEmailReceiptDefault -> {
          null
        }
      }
    } else {
      null
    }
  }

  /**
   * Builds the action that leaves InvalidInputState, using the state that records which input form
   * to return to.
   */
  private fun enterPreviousState(
    receiptScreenState: InvalidInputState
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return enterPreviousStateAction("", receiptScreenState)
  }

  private fun outputAddCardClicked(): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputAddCardClickedAction("")
  }

  private fun outputUpdateCustomerClicked(): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputUpdateCustomerClickedAction("")
  }

  private fun outputBuyerLanguageClicked(): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputBuyerLanguageClickedAction("")
  }

  /**
   * Wraps the terminal selection output. This workflow instance is passed along with the props,
   * selection and marketing result.
   */
  private fun outputReceiptSelectionMade(
    props: ReceiptProps,
    smsMarketingResult: ReceiptSelectionMade.SmsMarketingResult,
    receiptSelection: ReceiptSelection
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputReceiptSelectionMadeAction("", this, props, receiptSelection, smsMarketingResult)
  }

  /**
   * Used only by the two-minute timer. The flag passed in marks the exit as a possible missed
   * opportunity.
   */
  private fun outputExitedAutomaticallyOutput(
    maybeMissedOpportunity: Boolean
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputExitedAutomaticallyOutputAction("", this, maybeMissedOpportunity)
  }

  /**
   * The left action-bar button passes true here, while a manual exit from the marketing child
   * passes false.
   */
  private fun outputExitedManuallyOutput(
    maybeMissedOpportunity: Boolean
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return outputExitedManuallyOutputAction("", maybeMissedOpportunity)
  }

  /**
   * Records which input screen was rejected so the dialog picks its message and the form it is
   * stacked over.
   */
  private fun enterInvalidInputState(
    previousInputState: InputState
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return enterInvalidInputStateAction("", previousInputState)
  }

  /**
   * Used for moving between the selection screen and the two input screens. Both the target state
   * and the tap name are passed in.
   */
  private fun enterReceiptState(
    receiptScreenState: ReceiptScreenState,
    receiptSelectionTapName: RegisterTapName
  ): WorkflowAction<ReceiptState, ReceiptResult> {
    return enterReceiptStateAction("", this, receiptSelectionTapName, receiptScreenState)
  }

  companion object {
    /**
     * Key for the skip-state worker in render.
     */
    const val RECEIPT_YIELD_TO_FLOW_WORKER = "receipt yield to flow"
    /**
     * Key for the auto-exit timer in autoCloseForState.
     */
    const val RECEIPT_DELAY_WORKER = "receipt delay worker"
  }
}
