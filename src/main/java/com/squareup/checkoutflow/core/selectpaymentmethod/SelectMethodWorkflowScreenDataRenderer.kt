/*
 * Builds the data for the payment-method selection screen, mostly by delegating to
 * SelectMethodWorkflowRenderer. createSelectMethodScreenData renders the primary and secondary
 * tender lists through getTenderViewData and checks whether the displayed amount lies within the
 * transaction bounds. It then asks the renderer for the actionable and static prompts and the
 * quick cash amounts, and adds a buyer-terminal checkout link. The same selectMethodInput goes to
 * every piece that can raise an event, so clicks on any row or link arrive on one workflow input.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.CountryCode
import com.squareup.buyerterminalcheckoutoption.BuyerTerminalCheckoutOption
import com.squareup.cardreader.CardReaderHubUtils
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.marketfont.MarketFont
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.workflow.legacy.WorkflowInput

internal class SelectMethodWorkflowScreenDataRenderer @Inject constructor(
  private val renderer: SelectMethodWorkflowRenderer
) {
  /**
   * Holds no state of its own; each call builds a fresh ScreenData from its arguments and the
   * injected renderer's answers.
   */
  fun createSelectMethodScreenData(
    props: SelectPaymentMethodProps,
    selectMethodInput: WorkflowInput<SelectMethod.Event>,
    nfcState: NfcState,
    displayedAmount: Money,
    isConnectedToNetwork: Boolean,
    readerCapabilities: Set<CardReaderHubUtils.ConnectedReaderCapabilities>,
    buyerCheckoutEnabled: Boolean,
    billAmount: Money,
    transactionMaximum: Money,
    transactionMinimum: Money,
    isZeroDollarPayment: Boolean,
    isActualSplitTender: Boolean,
    showContactlessRow: Boolean,
    hasCustomer: Boolean,
    hasSplitTenderBillPayment: Boolean,
    currentSplitNumber: Long,
    totalSplits: Long,
    splitTenderState: SelectMethod.SplitTenderState,
    splitTenderLabel: SelectMethod.TextData,
    primaryTutorialString: String,
    isHodor: Boolean,
    userCountryCode: CountryCode,
    isTablet: Boolean,
    customerGiftCards: List<CardOnFileSummary>,
    customerNonGiftCards: List<CardOnFileSummary>,
    isInOfflineMode: Boolean,
    buyerTerminalCheckoutOption: BuyerTerminalCheckoutOption
  ): SelectMethod.ScreenData {
    val primaryTenderOptions = props.tenderOptions.primaryOptions
    // Contactless is only considered for the primary tender options.
    val primaryTenderViewData = getTenderViewData(
        selectMethodInput,
        primaryTenderOptions,
        displayedAmount,
        isConnectedToNetwork,
        true,
        showContactlessRow,
        hasCustomer,
        hasSplitTenderBillPayment,
        customerGiftCards.isNotEmpty(),
        props.isTakingPaymentFromInvoice,
        transactionMaximum,
        transactionMinimum,
        isInOfflineMode
    )
    // Same call as the primary one except checkContactless is false, so secondary rows never get
    // contactless handling even when showContactlessRow is true.
    val secondaryTenderViewData = getTenderViewData(
        selectMethodInput,
        props.tenderOptions.secondaryOptions,
        displayedAmount,
        isConnectedToNetwork,
        false,
        showContactlessRow,
        hasCustomer,
        hasSplitTenderBillPayment,
        customerGiftCards.isNotEmpty(),
        props.isTakingPaymentFromInvoice,
        transactionMaximum,
        transactionMinimum,
        isInOfflineMode
    )
    // One range check feeds two ScreenData fields below, so both always hold the same value.
    val paymentInRange = renderer.isPaymentInRange(
        displayedAmount,
        transactionMaximum,
        transactionMinimum
    )
    // ScreenData is filled mostly by position, with named arguments only in their own slots, so
    // adding or reordering a ScreenData field means updating this call in the same order.
    // splitTenderInProgress is fixed to false here regardless of splitTenderState.
    return SelectMethod.ScreenData(
        displayedAmount,
        billAmount,
        isActualSplitTender,
        splitTenderLabel,
        paymentInRange,
        paymentInRange,
        splitTenderState,
        primaryTenderViewData,
        secondaryTenderViewData,
        actionablePromptText = renderer.actionablePromptText(
            selectMethodInput,
            nfcState,
            isConnectedToNetwork,
            displayedAmount,
            transactionMaximum,
            transactionMinimum,
            isZeroDollarPayment,
            showContactlessRow,
            buyerCheckoutEnabled
        ),
        staticPromptText = renderer.paymentPromptText(
            props.readerPaymentsEnabled,
            isConnectedToNetwork,
            displayedAmount,
            transactionMaximum,
            transactionMinimum,
            readerCapabilities,
            props.tenderOptions.primaryOptions,
            primaryTenderViewData,
            tenderOptions2 = secondaryTenderViewData,
            isNfcEnabled = showContactlessRow,
            isBuyerCheckoutEnabled = buyerCheckoutEnabled,
            isHodor = isHodor,
            userCountryCode = userCountryCode
        ),
        quickCashAmounts = renderer.getQuickCashAmounts(displayedAmount),
        customerNonGiftCards,
        customerGiftCards,
        isTablet,
        splitTenderInProgress = false,
        currentSplitNumber,
        totalSplits,
        primaryTutorialString,
        buyerTerminalCheckoutOption = buyerTerminalCheckoutOptionText(selectMethodInput, buyerTerminalCheckoutOption)
    )
  }

  /**
   * Thin adapter over renderer.tenderViewData that folds the two contactless flags into one and
   * reorders arguments to the renderer's order. Callers pass hasCustomer into isLmvEnabled, and
   * transactionMaximum and transactionMinimum into autoVoidingThreshold and minimumPaymentAmount.
   */
  private fun getTenderViewData(
    workflow: WorkflowInput<SelectMethod.Event>,
    tenders: List<TenderOption>,
    displayedAmount: Money,
    isConnectedToNetwork: Boolean,
    checkContactless: Boolean,
    contactlessEnabled: Boolean,
    isLmvEnabled: Boolean,
    isSplitTenderEnabledForPayment: Boolean,
    customerHasGiftCard: Boolean,
    isTakingPaymentFromInvoice: Boolean,
    autoVoidingThreshold: Money,
    minimumPaymentAmount: Money,
    isInOfflineMode: Boolean
  ): List<SelectMethod.TenderViewData> {
    // Contactless is on only when both flags are true: the primary call with showContactlessRow
    // true gives true, and the secondary call always gives false. isInOfflineMode is passed ahead
    // of isTakingPaymentFromInvoice, the reverse of this method's parameter order; both are
    // Boolean, so swapping them would still compile.
    return renderer.tenderViewData(
        workflow,
        tenders,
        displayedAmount,
        isConnectedToNetwork,
        checkContactless && contactlessEnabled,
        isLmvEnabled,
        isSplitTenderEnabledForPayment,
        customerHasGiftCard,
        isInOfflineMode,
        isTakingPaymentFromInvoice,
        autoVoidingThreshold,
        minimumPaymentAmount
    )
  }

  /**
   * Maps the buyer-terminal option to link text. Only the enabled variant yields clickable,
   * enabled text whose click sends BuyerTerminalSelected with that option's paired terminal; every
   * other variant gets empty TextData.
   */
  private fun buyerTerminalCheckoutOptionText(
    workflow: WorkflowInput<SelectMethod.Event>,
    buyerTerminalCheckoutOption: BuyerTerminalCheckoutOption
  ): SelectMethod.TextData {
    return when (buyerTerminalCheckoutOption) {
      is BuyerTerminalCheckoutOption.BuyerTerminalCheckoutEnabled -> {
        SelectMethod.TextData(
          clickableText = R.string.buyer_terminal_checkout_option,
          color = MarketFont.Weight.DEFAULT,
          clicked = Runnable {
            workflow.sendEvent(
                SelectMethod.Event.BuyerTerminalSelected(buyerTerminalCheckoutOption.pairedBuyerTerminal)
            )
          },
          enabled = true
        )

      }

      else -> {
        SelectMethod.TextData.empty()
      }
    }
  }
}
