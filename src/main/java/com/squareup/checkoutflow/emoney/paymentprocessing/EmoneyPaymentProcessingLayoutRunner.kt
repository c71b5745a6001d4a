/*
 * Draws the e-money payment processing screen onto an inflated layout. Each screen state decides
 * the spinner glyph or reader image, the title, message and subtitle texts, and the action button.
 * The transaction type sets the buyer action bar's title and subtitle. On every rendering,
 * showRendering first re-binds the back, up-glyph and button callbacks through updateHandlers,
 * then redraws through updateDisplay only when the rendering differs from the last one.
 * updateDisplay clears the glyph container and resets button, subtitle and message visibility
 * before branching, so each state branch only sets up what it shows. Binding ties the layout,
 * screen class and buyer-right hint to Factory.create.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.squareup.checkoutflow.emoney.EmoneyBrandUtil
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage.CurrentBalanceMessage
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage.GenericNetworkErrorMessage
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage.ReaderMessage
import com.squareup.checkoutflow.emoney.EmoneyErrorMessage.ServerMessage
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.BalanceComplete
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Complete
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.FatalError
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Processing
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Processing.Authorizing
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Processing.CheckingBalance
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Processing.Online
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Processing.ReceivingError
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.ReadyForTap
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.ReaderNotConnected
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.Retap
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.RetryableError
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.ScreenState.StartingReader
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.TransactionType
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.TransactionType.CheckBalance
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.TransactionType.Miryo
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingScreen.TransactionType.Payment
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.MarinSpinnerGlyph
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoButtonType
import com.squareup.noho.NohoButtonType.DESTRUCTIVE
import com.squareup.noho.NohoButtonType.PRIMARY
import com.squareup.phrase.Phrase
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.buyer.BuyerSpots.BUYER_RIGHT
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.ui.resources.FixedText
import com.squareup.util.Views
import com.squareup.widgets.MessageView
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

/**
 * Looks up every child view once, from the root passed in. The runner is then reused for every
 * later rendering of the same view.
 */
class EmoneyPaymentProcessingLayoutRunner(
  private val view: View,
  private val moneyFormatter: Formatter<Money>
) : LayoutRunner<EmoneyPaymentProcessingScreen> {
  /**
   * The injected formatter is fixed at construction, while the root view is supplied per bind
   * through create, which Binding uses as its view factory.
   */
  class Factory @Inject constructor(private val moneyFormatter: Formatter<Money>) {
    fun create(view: View): EmoneyPaymentProcessingLayoutRunner {
      return EmoneyPaymentProcessingLayoutRunner(view, moneyFormatter)
    }
  }

  private val context = view.context
  private val buyerActionBar: BuyerNohoActionBar = view.findViewById(R.id.buyer_action_bar)
  private val titleView: TextView = view.findViewById(R.id.glyph_title)
  private val subtitleView: TextView = view.findViewById(R.id.glyph_subtitle)
  private val messageView: MessageView = view.findViewById(R.id.glyph_message)
  private val spinnerContainer: ViewGroup = view.findViewById(R.id.glyph_container)
  /**
   * Inflated a single time with no parent and then re-added to spinnerContainer by several states.
   * This works only because updateDisplay calls removeAllViews first; adding a view that still has
   * a parent throws IllegalStateException.
   */
  private val spinnerGlyph: MarinSpinnerGlyph =
    View.inflate(view.context, R.layout.auth_spinner_glyph, null) as MarinSpinnerGlyph
  private val actionButton: NohoButton = view.findViewById(R.id.payment_processing_primary_button)

  /**
   * Stays null until the first call, so the first rendering always reaches updateDisplay.
   */
  private var previousRendering: EmoneyPaymentProcessingScreen? = null

  override fun showRendering(
    rendering: EmoneyPaymentProcessingScreen,
    containerHints: ContainerHints
  ) {
    // Runs before the equality check, so callbacks are refreshed even when the display is left
    // untouched. Clicks and back presses therefore always reach the newest rendering's lambdas.
    updateHandlers(rendering)

    // Equality of the screen decides whether to redraw. An equal rendering leaves the glyph,
    // reader image and texts as they are instead of clearing and rebuilding them.
    if (rendering != previousRendering) {
      updateDisplay(rendering)
    }

    previousRendering = rendering
  }

  private fun updateHandlers(screen: EmoneyPaymentProcessingScreen) {
    // Processing and Retap turn back handling off, so the buyer cannot leave mid-transaction.
    // States that never call setupActionButton keep the last listener attached; updateDisplay
    // hides the button in every one of those states.
    when (val state = screen.state) {
      is ScreenState.StartingReader -> {
        setupBackHandling(state.onBackPressed)
      }
      is ScreenState.ReaderNotConnected -> {
        setupBackHandling(state.onBackPressed)
      }
      is ScreenState.ReadyForTap -> {
        setupBackHandling(state.onBackPressed)
      }
      is ScreenState.BalanceComplete -> {
        setupBackHandling(state.onBackPressed)
      }
      is ScreenState.Retap,
      is ScreenState.Processing -> {
        disconnectBackHandling()
      }
      is ScreenState.Complete -> {
        // Complete offers only the Continue button. Back is disconnected, so the flow can only
        // move forward.
        setupActionButton(state.onContinue)
        disconnectBackHandling()
      }
      is ScreenState.RetryableError -> {
        setupActionButton(state.onRetry)
        setupBackHandling(state.onBackPressed)
      }
      is ScreenState.FatalError -> {
        setupActionButton(state.onCancel)
        // A fatal error routes both the destructive button and back or the X glyph to the same
        // cancel callback.
        setupBackHandling(state.onCancel)
      }
      is ScreenState.MiryoError -> {
        when (val miryoInteractions = state.miryoInteractions) {
          is ScreenState.MiryoError.MiryoInteractions.HasNotAttemptedMiryo -> {
            setupActionButton(miryoInteractions.onRetry)
            disconnectBackHandling()
          }
          is ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected -> {
            // No action button callback is set here, because updateDisplay hides the
            // verify-balance button when no valid reader is connected.
            setupBackHandling(miryoInteractions.onBackPressed)
          }
          is ScreenState.MiryoError.MiryoInteractions.HasAttemptedMiryo -> {
            setupActionButton(miryoInteractions.onRetry)
            setupBackHandling(miryoInteractions.onBackPressed)
          }
        }
      }
    }
  }

  private fun updateDisplay(data: EmoneyPaymentProcessingScreen) {
    val state = data.state
    val transactionType = data.transactionType

    // Payment puts the formatted amount in the action bar title. The subtitle adds the balance
    // only when the state carries one. For example, a Complete state with a balance uses the
    // with-balance string, filling both "brand" and "balance"; ReadyForTap falls back to the
    // brand-only string.
    when (transactionType) {
      is Payment -> {
        val balance = getBalanceFromScreenState(state)
        val subtitle = if (balance != null) {
          FixedText(
            Phrase.from(context.getString(R.string.emoney_payment_title_with_balance))
              .put("brand", context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
              .put("balance", moneyFormatter.format(balance))
              .format()
              .toString()
          )
        } else {
          FixedText(
            Phrase.from(context.getString(R.string.emoney_payment_title))
              .put("brand", context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
              .format()
              .toString()
          )
        }
        buyerActionBar.setTitle(
          FixedText(moneyFormatter.format(transactionType.money).toString())
        )
        buyerActionBar.setSubtitle(subtitle)
      }
      is Miryo -> {
        // Miryo uses the same amount title, switching to the balance-check subtitle string when
        // showingBalanceCheck is true. Only "brand" is filled in either case.
        val subtitleRes = if (transactionType.showingBalanceCheck) {
          R.string.emoney_payment_title_with_balance_check
        } else {
          R.string.emoney_payment_title
        }
        buyerActionBar.setTitle(FixedText(moneyFormatter.format(transactionType.money).toString()))
        buyerActionBar.setSubtitle(
          FixedText(
            Phrase.from(context.getString(subtitleRes))
              .put("brand", context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
              .format()
              .toString()
          )
        )
      }
      is CheckBalance -> {
        // Balance checks have no amount, so the title is a fixed label and the subtitle is just
        // the brand's display name.
        buyerActionBar.setTitle(FixedText(context.getString(R.string.emoney_check_balance)))
        buyerActionBar.setSubtitle(
          FixedText(context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
        )
      }
    }

    // Resets the shared parts every state branch touches. This removes last render's glyph or
    // reader image and hides the button and subtitle, so only the branch below decides what
    // reappears.
    spinnerContainer.removeAllViews()
    actionButton.visibility = View.GONE
    subtitleView.visibility = View.GONE
    // The message view defaults to visible, and branches blank it by setting null text. The
    // subtitle view becomes visible only in the MiryoError branch.
    messageView.visibility = View.VISIBLE

    when (state) {
      is StartingReader -> {
        spinnerGlyph.reset()
        spinnerContainer.addView(spinnerGlyph)
        titleView.text = context.getString(R.string.emoney_reader_not_ready_title)
        messageView.text = null
      }
      is ReaderNotConnected -> {
        spinnerGlyph.transitionToFailure()
        spinnerContainer.addView(spinnerGlyph)
        titleView.text = context.getString(R.string.emoney_reader_disconnected_title)
        messageView.text = context.getString(R.string.emoney_reader_disconnected_subtitle)
      }
      is ReadyForTap -> {
        // A fresh reader image is added each time; the next updateDisplay removes it again through
        // removeAllViews.
        addCardReaderImage(spinnerContainer)
        // During a balance check the plain tap prompt is used; a payment tap gets the prompt that
        // also asks the buyer to wait for the beep.
        val resId = if (state.checkingBalance) {
          R.string.emoney_tap_card_prompt
        } else {
          R.string.emoney_tap_card_wait_for_beep_prompt
        }
        titleView.text = Phrase.from(context.getString(resId))
          .put("card", context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
          .format()
          .toString()
        messageView.text = null
      }
      is Retap -> {
        addCardReaderImage(spinnerContainer)
        titleView.text =
          Phrase.from(context.getString(R.string.emoney_tap_again))
            .put("card", context.getString(EmoneyBrandUtil.getDisplayNameForBrand(data.brand)))
            .format()
            .toString()
        // Retap can carry an error message explaining why the card must be tapped again; a null
        // error leaves the message empty.
        messageView.text = getMessageFromError(state.errorMessage)
      }
      is Processing -> {
        spinnerGlyph.reset()
        spinnerContainer.addView(spinnerGlyph)
        // Both when expressions must cover every Processing subtype, because they are used as
        // values. ReceivingError shows the spinner with no title and no message.
        titleView.text = when (state) {
          is Processing.Generic,
          is Online -> context.getString(R.string.emoney_processing_message)
          is CheckingBalance -> context.getString(R.string.emoney_processing)
          is Authorizing -> context.getString(R.string.emoney_authorizing)
          is ReceivingError -> null
          is Processing.Cancelling -> context.getString(R.string.emoney_canceling)
        }
        messageView.text = when (state) {
          is Processing.Generic -> context.getString(R.string.emoney_processing)
          is Online -> context.getString(R.string.emoney_online_processing)
          is ReceivingError,
          is Authorizing,
          is CheckingBalance,
          is Processing.Cancelling -> null
        }
      }
      is Complete -> {
        spinnerGlyph.transitionToSuccess()
        spinnerContainer.addView(spinnerGlyph)
        titleView.text = context.getString(R.string.emoney_payment_complete)
        // Only a completion that came out of the Miryo path shows an extra explanatory message.
        messageView.text = if (state.fromMiryo) {
          context.getString(R.string.emoney_payment_complete_miryo_subtitle)
        } else {
          null
        }
        actionButton.visibility = View.VISIBLE
        actionButton.text = context.getString(R.string.continue_label)
        actionButton.apply(PRIMARY)
      }
      is BalanceComplete -> {
        // A finished balance check shows the formatted balance as the title and no button. Leaving
        // relies on the onBackPressed handler set in updateHandlers.
        spinnerGlyph.transitionToSuccess()
        spinnerContainer.addView(spinnerGlyph)
        titleView.text =
          Phrase.from(context.getString(R.string.emoney_current_balance_message))
            .put("balance", moneyFormatter.format(state.balance))
            .format()
            .toString()
        messageView.text = null
      }
      is RetryableError -> {
        // Retryable and fatal errors share one layout and differ only in button label and style:
        // PRIMARY retry versus DESTRUCTIVE cancel.
        setUpErrorView(
            data.transactionType, state.errorMessage,
            R.string.emoney_payment_error_retry,
            PRIMARY
        )
      }
      is FatalError -> {
        setUpErrorView(
            data.transactionType, state.errorMessage,
            R.string.emoney_payment_error_cancel,
            DESTRUCTIVE
        )
      }
      is ScreenState.MiryoError -> {
        subtitleView.visibility = View.VISIBLE

        // Only the no-reader case gets its own message; both other interaction kinds share the
        // generic Miryo error text. Each text is filled with the previous balance.
        val messageResId = when (state.miryoInteractions) {
          is ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected -> {
            R.string.emoney_miryo_error_no_reader
          }
          else -> R.string.emoney_miryo_error
        }
        spinnerGlyph.transitionToFailure()
        spinnerContainer.addView(spinnerGlyph)
        titleView.text = context.getString(R.string.emoney_unknown_error)
        subtitleView.text = context.getString(R.string.emoney_miryo_error_subtitle)
        messageView.text = Phrase.from(context.getString(messageResId))
          .put("previous_balance", moneyFormatter.format(state.previousBalance))
          .format()
          .toString()

        // The verify-balance button is shown for the attempted and not-attempted cases, matching
        // the callbacks bound in updateHandlers. It is hidden when no valid reader is connected.
        Views.setVisibleOrInvisible(
            actionButton,
            state.miryoInteractions !is ScreenState.MiryoError.MiryoInteractions.NoValidReaderConnected
        )
        actionButton.text = context.getString(R.string.emoney_verify_balance)
        actionButton.apply(PRIMARY)
      }
    }
  }

  /**
   * Builds the reader illustration with a new theme that has the dark card reader style applied,
   * independent of the activity theme. checkNotNull turns a failed drawable load into an immediate
   * exception instead of an empty image.
   */
  private fun addCardReaderImage(container: ViewGroup) {
    val image = ImageView(container.context)
    val context = image.context
    val resources = context.resources
    // Load the image with the given theme.
    val imageDrawable = checkNotNull(
      VectorDrawableCompat.create(
          resources,
          R.drawable.icon_r12_reader_no_icon_144,
          resources.newTheme()
            .apply { applyStyle(R.style.Cardreader_Dark, true) }
      )
    )
    image.setImageDrawable(imageDrawable)
    container.addView(image)
  }

  /**
   * Only Complete, RetryableError and FatalError carry a balance; every other state yields null,
   * which selects the brand-only payment subtitle.
   */
  private fun getBalanceFromScreenState(screenState: ScreenState): Money? {
    return when (screenState) {
      is Complete -> screenState.balance
      is RetryableError -> screenState.balance
      is FatalError -> screenState.balance
      else -> null
    }
  }

  private fun setUpErrorView(
    transactionType: TransactionType,
    errorMessage: EmoneyErrorMessage,
    @StringRes actionButtonTextId: Int,
    buttonAppearance: NohoButtonType
  ) {
    // The checks run in order, so a CheckBalance failure always gets the verify-balance title,
    // even for a Miryo CurrentBalanceMessage. The Miryo title applies only to payments whose error
    // says fromMiryo.
    val titleId = when {
      transactionType is CheckBalance -> R.string.emoney_verify_balance_failed_title
      errorMessage is CurrentBalanceMessage && errorMessage.fromMiryo ->
        R.string.emoney_payment_error_miryo_title
      else -> R.string.emoney_payment_error_title
    }
    // Reader errors derive their title from the reader's message, with the chosen titleId passed
    // along. All other errors use titleId directly.
    val title = if (errorMessage is ReaderMessage) {
      getErrorTitleForTmnMessage(errorMessage.tmnUIMessage, titleId).evaluate(context)
    } else {
      context.getString(titleId)
    }

    val message = getMessageFromError(errorMessage)

    spinnerGlyph.transitionToFailure()
    spinnerContainer.addView(spinnerGlyph)
    titleView.text = title
    messageView.text = message
    actionButton.visibility = View.VISIBLE
    actionButton.text = context.getString(actionButtonTextId)
    actionButton.apply(buttonAppearance)
  }

  /**
   * A null error gives a null message, and a ReaderMessage can also yield null when no text
   * matches its reader message. Either way the message view ends up blank.
   */
  private fun getMessageFromError(errorMessage: EmoneyErrorMessage?): String? {
    return if (errorMessage == null) {
      null
    } else {
      when (errorMessage) {
        is ServerMessage -> errorMessage.genericMessage
        is EmoneyErrorMessage.GenericMessage -> context.getString(R.string.emoney_something_went_wrong)
        is GenericNetworkErrorMessage -> context.getString(R.string.network_error_message)
        is ReaderMessage -> getErrorMessageForTmnMessage(errorMessage.tmnUIMessage)
            ?.evaluate(context)
        is CurrentBalanceMessage -> Phrase.from(context.getString(R.string.emoney_miryo_failure_subtitle))
          .put("balance", moneyFormatter.format(errorMessage.balance))
          .format()
          .toString()
      }
    }
  }

  /**
   * Debouncing keeps rapid repeated taps from firing the workflow callback more than once in quick
   * succession. The callback takes Unit to match the event lambdas the screen states expose.
   */
  private fun setupActionButton(callback: (Unit) -> Unit) {
    actionButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        callback(Unit)
      }
    })
  }

  /**
   * The hardware back handler and the action bar's X glyph share one callback, so both exits
   * behave the same.
   */
  private fun setupBackHandling(callback: (Unit) -> Unit) {
    view.setBackHandler { callback(Unit) }
    buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.X) { callback(Unit) }
    buyerActionBar.showUpGlyph()
  }

  /**
   * Replaces the back handler with an empty lambda rather than clearing it, so back does nothing,
   * and hides the X glyph so there is no visible exit.
   */
  private fun disconnectBackHandling() {
    view.setBackHandler { }
    buyerActionBar.hideUpGlyph()
  }

  /**
   * Registers this runner for EmoneyPaymentProcessingScreen through the layout binding. It is
   * placed in the buyer-right spot and replaces the screen underneath, with Factory.create
   * building a runner for each inflated view.
   */
  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<EmoneyPaymentProcessingScreen> by AbstractWorkflowViewFactory.bindLayout<EmoneyPaymentProcessingScreen>(
    layoutId = R.layout.emoney_payment_validation,
    screenType = EmoneyPaymentProcessingScreen::class,
    screenHint = ScreenHint(buyerSpot = BUYER_RIGHT, willReplaceUnderneathScreen = true),
    viewFactory = factory::create
  )
}
