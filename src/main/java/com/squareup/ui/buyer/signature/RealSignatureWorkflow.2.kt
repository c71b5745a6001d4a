/*
 * Builds the buyer's signature screen from the current Transaction on every render and turns each
 * user gesture into a one-shot WorkflowAction. Those actions only emit a SignatureOutput, so the
 * parent owns every state change. render requires a RequiresCardAgreement payment and a tipping
 * payment, and decides whether tips appear inline or on a separate screen. It wires callbacks that
 * send actions through context.actionSink. The title and subtitle helpers read the tip, auto
 * gratuity and tendered amount straight from the transaction, so they show whatever the parent
 * applied before the next render. A side-effect worker keyed by INIT_WORKER tells the tutorial
 * that the screen was shown.
 */
package com.squareup.ui.buyer.signature

import com.squareup.CountryCode
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterTapName
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.money.MoneyLocaleFormatter
import com.squareup.money.MoneyLocaleHelper
import com.squareup.payment.RequiresCardAgreement
import com.squareup.payment.TipDeterminerFactory
import com.squareup.payment.Transaction
import com.squareup.protos.common.Money
import com.squareup.protos.common.tipping.TipOption
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.signature.SignatureAsJson
import com.squareup.text.PercentageFormatterFactory
import com.squareup.tipping.TippingCalculator
import com.squareup.tutorialv2.TutorialCore
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.util.Device
import com.squareup.util.Percentage
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.runningWorker

class RealSignatureWorkflow @Inject constructor(
  private val device: Device,
  private val transaction: Transaction,
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val tutorialCore: TutorialCore,
  private val settings: AccountStatusSettings,
  private val moneyLocaleHelper: MoneyLocaleHelper,
  private val tipDeterminerFactory: TipDeterminerFactory,
  private val analytics: Analytics,
  private val textCreator: BuyerActionBarTextCreator,
  private val countryCodeProvider: Provider<CountryCode>,
  private val moneyLocaleFormatter: MoneyLocaleFormatter,
  private val percentageFormatterFactory: PercentageFormatterFactory
) : StatelessWorkflow<SignatureProps, SignatureOutput, Screen>(), SignatureWorkflow {

  companion object {
    /**
     * Key for the init side-effect worker, identifying it to the runtime across renders.
     */
    const val INIT_WORKER = "init worker"
  }

  override fun render(
    props: SignatureProps,
    context: RenderContext
  ): Screen {
    context.runningWorker(
        Worker.createSideEffect { init() },
        INIT_WORKER
    )

    // Render throws IllegalArgumentException unless the current payment needs a card agreement;
    // the agreement supplies the card and the return-policy section.
    val agreement =
      transaction.payment as? RequiresCardAgreement
        ?: throw IllegalArgumentException("Transaction must have a card agreement payment.")

    val tipping = transaction.requireTippingPayment()
    // Tips are offered here only when the tipping payment asks for one and the current tender did
    // not already show a pre-auth tip screen.
    val shouldShowTipScreen =
        tipping.askForTip() && !tipDeterminerFactory.createForCurrentTender().showPreAuthTipScreen()
    // For example, with askForTip true, no pre-auth screen and a separate tip screen, canRetreat
    // is true and the exit callback reports it.
    val canRetreat = shouldShowTipScreen && tipping.useSeparateTippingScreen()

    val card = agreement.card

    val isManual = card.isManual

    // Inline tip controls appear only when tips are shown on this screen rather than a separate
    // one; with useSeparateTippingScreen true the result is NoTip, and canRetreat is true instead.
    val tipConfig = if (shouldShowTipScreen && !tipping.useSeparateTippingScreen()) {
      val customTipMaxMoney = tipping.customTipMaxMoney
      val tipOptions = tipping.tipOptions
      // The callbacks capture this render's tipOptions, so setTip indexes the list as it was when
      // the screen was built.
      SignatureScreen.TipConfig.HasTip(
          clearTip = { context.actionSink.send(outputClearTip()) },
          setTip = { context.actionSink.send(setTip(tipOptions, it)) },
          setCustomTip = { context.actionSink.send(setCustomTip(it)) },
          availableTipOptions = getTipOptionInfo(tipOptions, props.buyerLocale),
          hasAutoGratuity = transaction.hasAutoGratuity(),
          showCustomTipOption = TippingCalculator.shouldAskForCustomAmount(
              transaction.tipSettings, customTipMaxMoney
          ),
          moneyFormatter = buyerLocaleOverride.buyerMoneyFormatter,
          maxCustomTipMoney = customTipMaxMoney
      )
    } else {
      SignatureScreen.TipConfig.NoTip
    }

    // Manually entered cards may submit without a signature; other cards need props.hasSignature.
    val showDoneButton = isManual || props.hasSignature
    val onSubmitSignatureClicked =
      if (showDoneButton) {
        { context.actionSink.send(outputSubmitSignature()) }
      } else {
        null
      }
    // The clear callback is wired only once a signature exists; otherwise it is null.
    val onClearSignatureClicked =
      if (props.hasSignature) {
        { context.actionSink.send(outputClearSignature()) }
      } else {
        null
      }
    // With a return policy set this becomes a click handler, and a null policy gives a null
    // handler; the title is built at click time from the buyer's resources with the business name
    // inserted.
    val returnPolicy = settings.returnPolicy?.let { policy ->
      {
        val returnPolicyTitle = buyerLocaleOverride.buyerRes.phrase(
            R.string.buyer_refund_policy_title
        )
            .put("business_name", settings.userSettings.businessName!!)
            .format().toString()
        context.actionSink.send(outputShowReturnPolicy(returnPolicyTitle, policy))
      }
    }

    // asLegacyScreen wraps the model as the legacy Screen type that this workflow declares as its
    // rendering.
    return SignatureScreen(
        resources = buyerLocaleOverride.buyerRes,
        headerInformation = SignatureScreen.HeaderInformation(
            title = getTitle(),
            subtitle = getSubtitle(),
            onExitClicked = { context.actionSink.send(outputExitSignature(canRetreat)) },
            canRetreat = canRetreat
        ),
        signatureConfig = SignatureScreen.SignatureConfig(
            onSignatureChanged = { context.actionSink.send(outputSetSignature(it)) },
            onSubmitSignatureClicked = onSubmitSignatureClicked,
            onClearSignatureClicked = onClearSignatureClicked,
            isManual = isManual
        ),
        returnPolicy = SignatureScreen.ReturnPolicy(
            returnPolicy = returnPolicy,
            cardAgreement = agreement
        ),
        tipConfig = tipConfig
    ).asLegacyScreen()
  }

  private fun init() {
    // Tells the tutorial that the sign screen has been shown.
    tutorialCore.post("Shown SignScreen")
  }

  /**
   * The title combines the buyer locale, the tendered amount and the current tip selection.
   */
  private fun getTitle(): TextModel<CharSequence> = textCreator.createTitle(
      buyerLocaleOverride.buyerLocale,
      getTenderedAmount(),
      getTipSelection()
  )

  /**
   * Order of cases: a non-zero tip gives the tip and gratuity breakdown. Otherwise, inline tipping
   * on a tablet of at least 10 inches gives the add-a-tip prompt. Anything else gives null.
   */
  private fun getSubtitle(): TextModel<CharSequence>? {
    val tipping = transaction.requireTippingPayment()
    return if (transaction.hasNonZeroTip()) {
      textCreator.createSubtitle(
          buyerLocaleOverride.buyerLocale,
          getAutoGratuity(),
          getTipSelection(),
          getTenderedAmount(),
          countryCodeProvider.get()
      )
    } else if (tipping.askForTip() &&
        !tipping.useSeparateTippingScreen() &&
        device.isTabletAtLeast10Inches
    ) {
      ResourceString(R.string.buyer_add_a_tip)
    } else null
  }

  /**
   * Uses the payment's tender amount, falling back to the amount due when there is no payment.
   */
  private fun getTenderedAmount() =
    if (transaction.hasPayment()) {
      transaction.requirePayment().tenderAmount
    } else {
      transaction.amountDue
    }

  /**
   * A zero tip is reported as NoTip, not as HasTip with zero money.
   */
  private fun getTipSelection() =
    if (transaction.hasNonZeroTip()) {
      PaymentTypeInfo.PaymentInfo.TipSelection.HasTip(transaction.tip!!)
    } else {
      PaymentTypeInfo.PaymentInfo.TipSelection.NoTip
    }

  private fun getAutoGratuity() =
    if (transaction.hasAutoGratuity()) {
      PaymentTypeInfo.PaymentInfo.AutoGratuity.HasAutoGratuity(
          transaction.autoGratuityAmountDue
      )
    } else {
      PaymentTypeInfo.PaymentInfo.AutoGratuity.NoAutoGratuity
    }

  /**
   * Each title is a locale-formatted percentage when the option has one, else its fixed money in
   * the shorter format. The index records its position, so setTip can find the option again.
   */
  private fun getTipOptionInfo(
    tips: List<TipOption>,
    buyerLocale: Locale
  ): List<SignatureScreen.TipOptionInfo> {
    val percentageFormatter = percentageFormatterFactory.create(buyerLocale)
    return tips.mapIndexed { index, option ->
      SignatureScreen.TipOptionInfo(
          title = if (option.percentage != null) {
            percentageFormatter.format(Percentage.fromDouble(option.percentage))
          } else {
            moneyLocaleFormatter.format(option.tip_money, buyerLocale, MoneyLocaleFormatter.Mode.SHORTER)
          },
          index = index
      )
    }
  }

  private fun setTip(
    tips: List<TipOption>,
    index: Int
  ): WorkflowAction {
    // The index comes from the screen's TipOptionInfo; a value outside tips throws
    // IndexOutOfBoundsException.
    val tipOption = tips[index]
    // The tap is logged when the action is built, which happens at click time.
    analytics.logTap(RegisterTapName.TIP_SELECTED_AMOUNT)
    return outputSetTip(tipOption.tip_money, Percentage.fromNullableDouble(tipOption.percentage))
  }

  private fun setCustomTip(tip: CharSequence): WorkflowAction {
    // Text that extractMoney cannot parse clears the tip instead of setting one.
    val tipAmount = moneyLocaleHelper.extractMoney(tip) ?: return outputClearTip()

    // Same fallback as getTenderedAmount.
    val tenderedAmount = if (transaction.hasPayment()) {
      transaction.requirePayment().tenderAmount
    } else {
      transaction.amountDue
    }

    // The percentage is the tip's share of the tendered amount; for example, a 150-cent tip on
    // 1000 cents gives a rate of 0.15.
    val percentage = Percentage.fromRate(tipAmount.amount.toDouble() / tenderedAmount.amount)
    analytics.logTap(RegisterTapName.TIP_CUSTOM_AMOUNT)
    return outputSetTip(
        tipAmount,
        percentage
    )
  }

  /**
   * Every action factory passes an empty name, so the toString labels differ only by hash code.
   */
  private fun outputSetTip(
    tipMoney: Money,
    percentage: Percentage
  ): WorkflowAction = SetTipAction("", tipMoney, percentage)

  private fun outputClearTip(): WorkflowAction = ClearTipAction("")

  private fun outputSetSignature(signature: SignatureAsJson): WorkflowAction =
    SetSignatureAction("", signature)

  private fun outputClearSignature(): WorkflowAction = ClearSignatureAction("")

  private fun outputSubmitSignature(): WorkflowAction = SubmitSignatureAction("")

  private fun outputExitSignature(canRetreat: Boolean): WorkflowAction =
    ExitSignatureAction("", canRetreat)

  internal fun outputShowReturnPolicy(
    title: String,
    returnPolicy: String
  ): WorkflowAction = ShowReturnPolicyAction("", title, returnPolicy)
}
