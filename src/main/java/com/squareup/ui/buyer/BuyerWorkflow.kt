/*
 * Picks the next screen key of the buyer checkout flow from the current Transaction, the tender
 * being edited, the active card reader, feature flags and account settings. The entry methods lead
 * into one chain: optional ticket naming, then a pre-auth tip, PIN or EMV/contactless screen, then
 * after authorization the partial-auth warning, coupon, tip and signature screens, and finally
 * capture and the receipt. Capture has side effects: it ends the tender, builds the receipt, may
 * print the order stub and ticket, and resets the transaction. For that reason the receipt or
 * invoice-paid screen is built from state read before the reset. Claiming a coupon that covers the
 * whole amount swaps the card tender for a zero-amount or cash tender and sends the flow back to
 * the auth spinner.
 */
package com.squareup.ui.buyer

import com.squareup.CountryCode
import com.squareup.cardreader.dipper.ActiveCardReader
import com.squareup.checkoutflow.datamodels.receipt.ReceiptAutoCloseOverride
import com.squareup.checkoutflow.datamodels.receipt.ReceiptAutoCloseProvider
import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.container.ContainerTreeKey
import com.squareup.crm.CustomerManagementSettings
import com.squareup.glyph.GlyphTypeface
import com.squareup.hudtoaster.HudToaster
import com.squareup.loyalty.LoyaltySettings
import com.squareup.money.MoneyMath
import com.squareup.payment.Payment
import com.squareup.payment.PaymentCapturer
import com.squareup.payment.PaymentReceipt
import com.squareup.payment.PostReceiptOperations
import com.squareup.payment.TenderInEdit
import com.squareup.payment.TipDeterminerFactory
import com.squareup.payment.Transaction
import com.squareup.payment.tender.isSwedishRoundable
import com.squareup.payment.tender.totalMoney
import com.squareup.payment.tender.TenderFactory
import com.squareup.pinpad.dialog.PinPadProps
import com.squareup.print.PrinterStations
import com.squareup.protos.client.coupons.Coupon
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.text.Formatter
import com.squareup.ui.buyer.auth.AuthSpinnerScreen
import com.squareup.ui.buyer.coupon.PostAuthCouponScreen
import com.squareup.ui.buyer.emv.EmvScope
import com.squareup.ui.buyer.emv.authorizing.EmvAuthorizingScreen
import com.squareup.ui.buyer.emv.contactless.PayContactlessScreen
import com.squareup.ui.buyer.emv.pinpad.PinPadDialogBootstrapScreen
import com.squareup.ui.buyer.emv.pinpad.PinPadDialogScreen
import com.squareup.ui.buyer.emv.preparing.PreparingPaymentScreen
import com.squareup.ui.buyer.error.PaymentErrorScreen
import com.squareup.ui.buyer.invoice.InvoicePaidScreen
import com.squareup.ui.buyer.partialauth.PartialAuthWarningScreen
import com.squareup.ui.buyer.receipt.ReceiptBootstrapScreen
import com.squareup.ui.buyer.receiptlegacy.BuyerFlowReceiptManager
import com.squareup.ui.buyer.signature.SignatureBootstrapScreen
import com.squareup.ui.buyer.ticketname.BuyerOrderTicketNameScreen
import com.squareup.ui.buyer.tip.TipBootstrapScreen
import com.squareup.ui.invoices.InvoiceSentSavedScreen
import com.squareup.ui.resources.FixedText
import com.squareup.ui.settings.signatureAndReceipt.SkipReceiptScreenSettings
import com.squareup.util.Preconditions
import com.squareup.util.Res

import java.security.InvalidKeyException

import javax.inject.Inject
import javax.inject.Provider

/**
 * Decides which screen of the buyer flow comes next.
 */
class BuyerWorkflow @Inject constructor(
  private val printerStations: PrinterStations,
  private val transaction: Transaction,
  private val tipDeterminerFactory: TipDeterminerFactory,
  private val features: Features,
  private val activeCardReader: ActiveCardReader,
  private val tenderInEdit: TenderInEdit,
  private val paymentCapturer: PaymentCapturer,
  private val res: Res,
  private val postReceiptOperations: PostReceiptOperations,
  private val skipReceiptScreenSettings: SkipReceiptScreenSettings,
  private val settings: AccountStatusSettings,
  private val hudToaster: HudToaster,
  private val tenderFactory: TenderFactory,
  private val moneyFormatter: Formatter<Money>,
  private val receiptAutoCloseProvider: ReceiptAutoCloseProvider,
  private val buyerFlowReceiptManager: BuyerFlowReceiptManager,
  private val countryCodeProvider: Provider<CountryCode>,
  private val displayNameProvider: DisplayNameProvider,
  private val currencyCode: CurrencyCode,
  private val loyaltySettings: LoyaltySettings,
  private val customerManagementSettings: CustomerManagementSettings,
) {

  /**
   * Builds the PIN entry dialog for a pending PIN request. Two state checks must pass first: the
   * scope's PIN request must be flagged as requested, and the smart card tender must not yet hold
   * auth data. The scope records the active reader id and whether the tender is contactless.
   */
  fun getPinPadDialog(buyerPath: BuyerScope): ContainerTreeKey {
    buyerPath.pinRequest.let {
      Preconditions.checkState(
        it.pinRequested,
        "Cannot make PIN dialog without a PIN request"
      )
      Preconditions.checkState(
        !tenderInEdit.requireSmartCardTender().hasAuthData(),
        "BuyerWorkflow::getPinPadDialog tenderInEdit smart card tender has auth data"
      )
      val isContactless = tenderInEdit.requireSmartCardTender().isContactless()
      val emvScope = EmvScope(buyerPath, activeCardReader.activeCardReaderId, isContactless)

      // The PIN_PAD_WORKFLOW flag chooses between the bootstrap screen with PinPadProps and the
      // older dialog screen. Both receive the same values, but in a different order: the older
      // screen takes canSkip before cardInfo, so keep the two calls aligned when editing.
      return if (features.isEnabled(Features.Feature.PIN_PAD_WORKFLOW)) {
        PinPadDialogBootstrapScreen(
          emvScope,
          PinPadProps(
            it.cardInfo,
            it.canSkip,
            it.isFinal,
            it.isFinal
          )
        )
      } else {
        PinPadDialogScreen(
          emvScope,
          it.canSkip,
          it.cardInfo,
          it.isFinal,
          it.isFinal
        )
      }
    }
  }

  /**
   * Returns the first screen of the buyer flow, either the auth spinner, the ticket name screen
   * or whatever follows it.
   */
  fun getFirstScreen(
    buyerPath: BuyerScope,
    authorizeOnArrival: Boolean
  ): ContainerTreeKey {
    // Authorizing on arrival skips both the ticket-name check and the tip and EMV routing, and
    // goes straight to the auth spinner.
    if (authorizeOnArrival) {
      return getAuthSpinnerScreen(buyerPath)
    }
    // The ticket name screen must come before any card tap, so a PIN request that is already
    // pending at this point fails the state check.
    if (shouldBuyerOrderTicketNameScreenBeFirst()) {
      Preconditions.checkState(
        !buyerPath.pinRequest.pinRequested,
        "Should not have tapped a card before getting to BuyerOrderTicketNameScreen"
      )

      return BuyerOrderTicketNameScreen(buyerPath)
    }

    return getFirstScreenAfterTicketName(buyerPath)
  }

  /**
   * First screen after a mag stripe swipe: the ticket name screen if needed, otherwise the first
   * post-auth screen.
   */
  fun getFirstPostAuthMagStripeScreen(buyerPath: BuyerScope): ContainerTreeKey {
    // Uses the same ticket-name rule as getFirstScreen, but then continues into the post-auth
    // chain instead of the tip, PIN and EMV routing.
    if (shouldBuyerOrderTicketNameScreenBeFirst()) {
      Preconditions.checkState(
        !buyerPath.pinRequest.pinRequested,
        "Should not have tapped a card before " +
          "getting to BuyerOrderTicketNameScreen"
      )

      return BuyerOrderTicketNameScreen(buyerPath)
    }

    return getFirstPostAuthScreen(buyerPath)
  }

  /**
   * All four conditions must hold: a kitchen printing station is enabled, the cart can still be
   * named, no ticket is attached yet, and ticket auto-numbering is off.
   */
  private fun shouldBuyerOrderTicketNameScreenBeFirst(): Boolean =
    printerStations.hasEnabledKitchenPrintingStations() &&
      transaction.canStillNameCart() &&
      !transaction.hasTicket() &&
      // Prevent screen from being shown for auto numbered ticket printing
      !printerStations.isTicketAutoNumberingEnabled

  /**
   * Picks one of three routes. A local payment is captured at once and leads to the receipt. An
   * invoice payment shows the sent/saved screen. Any other payment goes through the card post-auth
   * screens.
   */
  fun getFirstPostAuthScreen(buyerPath: BuyerScope): ContainerTreeKey {
    val payment = transaction.requirePayment()

    return if (payment.isLocalPayment) {
      doCaptureAndGetReceiptScreen(buyerPath, userInitiated = true)
    } else if (transaction.asInvoicePayment() != null) {
      InvoiceSentSavedScreen(buyerPath)
    } else {
      getPostAuthCardScreen(buyerPath)
    }
  }

  /**
   * Fails the state check unless the tender being edited is a smart card. A contactless tender
   * goes straight to authorizing, and a contact tender goes to the preparing-payment screen.
   */
  fun getFirstScreenToStartEmvAuth(buyerPath: BuyerScope): ContainerTreeKey {
    Preconditions.checkState(
      tenderInEdit.isSmartCardTender,
      "BuyerWorkflow::getFirstScreenToStartEmvAuth tenderInEdit is not a smart card tender"
    )
    val isContactless = tenderInEdit.requireSmartCardTender().isContactless()
    val emvScope = EmvScope(buyerPath, activeCardReader.activeCardReaderId, isContactless)

    return when {
      isContactless -> {
        EmvAuthorizingScreen(emvScope, true)
      }

      else -> {
        PreparingPaymentScreen(emvScope)
      }
    }
  }

  /**
   * Tenders that are not smart cards never reach the PIN or EMV screens. They get either the
   * pre-auth tip screen or the post-auth chain.
   */
  fun getFirstScreenAfterTicketName(buyerPath: BuyerScope): ContainerTreeKey {
    val reader = activeCardReader.activeCardReaderId

    if (!tenderInEdit.isSmartCardTender) {
      return if (tipDeterminerFactory.createForCurrentTender().showPreAuthTipScreen()) {
        TipBootstrapScreen(buyerPath)
      } else {
        getFirstPostAuthScreen(buyerPath)
      }
    }

    val isContactless = tenderInEdit.requireSmartCardTender().isContactless()

    // A contactless tap that asked for a PIN: authorize if auth data is present, else show the PIN pad.
    if (isContactless && buyerPath.pinRequest.pinRequested) {
      val shouldAuthFirst = tenderInEdit.requireSmartCardTender().hasAuthData()
      val nextScreen = if (shouldAuthFirst) {
        EmvAuthorizingScreen(
          EmvScope(buyerPath, reader, isContactless),
          true
        )
      } else {
        // This branch runs only when the tender has no auth data, which is what getPinPadDialog's
        // state check requires.
        getPinPadDialog(buyerPath)
      }
      return nextScreen
    }

    // The order of these cases matters. The pre-auth tip screen wins over the contactless tap
    // prompt and the EMV screens, so it is returned even when no reader is active.
    return when {
      tipDeterminerFactory.createForCurrentTender().showPreAuthTipScreen() -> {
        TipBootstrapScreen(buyerPath)
      }
      // No active reader yet for a contactless tender: ask the buyer to tap.
      isContactless && reader == null -> {
        PayContactlessScreen(buyerPath)
      }

      else -> {
        // A contactless tender with a null reader was handled by the previous case. The reader can
        // therefore be null here only for a contact tender, which then gets PreparingPaymentScreen
        // with a null reader id in its scope.
        val emvScope = EmvScope(buyerPath, reader, isContactless)
        when {
          isContactless -> {
            EmvAuthorizingScreen(emvScope, true)
          }
          else -> {
            PreparingPaymentScreen(emvScope)
          }
        }
      }
    }
  }

  /**
   * Call the [PaymentCapturer] and return the correct screen for the result.
   */
  fun doCaptureAndGetReceiptScreen(
    buyerPath: BuyerScope,
    userInitiated: Boolean
  ): ContainerTreeKey {
    // The receipt screen is built only after capture returns normally. An InvalidKeyException from
    // capture becomes the offline error screen, and any other exception propagates to the caller.
    return try {
      paymentCapturer.capture(userInitiated)
      getReceiptScreen(buyerPath)
    } catch (urk: InvalidKeyException) {
      PaymentErrorScreen.offlineError(buyerPath, res)
    }
  }

  /**
   * Shows the partial auth warning if a partially authorized card tender is in flight.
   */
  private fun getPostAuthCardScreen(buyerPath: BuyerScope): ContainerTreeKey {
    // A partially authorized card tender in flight first shows the warning screen. Otherwise the
    // flow continues to the coupon check.
    return if (transaction.requireBillPayment().hasPartialAuthCardTenderInFlight()) {
      PartialAuthWarningScreen(buyerPath)
    } else {
      getPostPartialAuthWarningScreen(buyerPath)
    }
  }

  /**
   * Show the post auth coupon screen, if the payment has an available coupon.
   */
  fun getPostPartialAuthWarningScreen(buyerPath: BuyerScope): ContainerTreeKey {
    val payment = transaction.requirePayment()

    // With fast checkout the available coupon is claimed automatically and a HUD toast is shown.
    // Otherwise the buyer sees the coupon screen. With no coupon, the flow moves on to tip,
    // signature or capture.
    return if (payment.availableCoupon != null) {
      if (skipReceiptScreenSettings.skipReceiptScreenForFastCheckout()) {
        // auto-apply coupon
        doClaimCoupon(
          buyerPath,
          transaction.requirePayment().availableCoupon!!,
          true
        )
      } else {
        PostAuthCouponScreen(buyerPath)
      }
    } else {
      getFirstScreenAfterAuthApproved(buyerPath)
    }
  }

  /**
   * Chooses the screen after an approved authorization. For example, if a post-auth tip and a
   * signature are both required and a separate tipping screen is not used, the result is
   * SignatureBootstrapScreen. If neither is required, the payment is captured straight away.
   */
  fun getFirstScreenAfterAuthApproved(buyerPath: BuyerScope): ContainerTreeKey {
    // Signing or tipping on the printed receipt means capture comes first. For invoice payments
    // this case is skipped and the tip and signature checks decide instead.
    val receiptScreenRequired = transaction.requireSignedPayment().signOnPrintedReceipt() ||
      transaction.requireTippingPayment().tipOnPrintedReceipt()
    val postAuthTip =
      tipDeterminerFactory.createForCurrentTender().showPostAuthTipScreen()
    val signatureRequired = transaction.requireSignedPayment().askForSignature()
    return when {
      receiptScreenRequired && !transaction.isTakingPaymentFromInvoice ->
        doCaptureAndGetReceiptScreen(buyerPath, userInitiated = true)

      postAuthTip && signatureRequired ->
        if (transaction.requireTippingPayment().useSeparateTippingScreen()) {
          TipBootstrapScreen(buyerPath)
        } else {
          SignatureBootstrapScreen(buyerPath)
        }

      postAuthTip && !signatureRequired -> TipBootstrapScreen(buyerPath)

      !postAuthTip && signatureRequired -> SignatureBootstrapScreen(buyerPath)

      else -> doCaptureAndGetReceiptScreen(buyerPath, userInitiated = true)
    }
  }

  /**
   * Ends the current tender, builds the receipt (or invoice paid) screen, prints the order stub
   * and ticket for completed payments and resets the transaction.
   */
  private fun getReceiptScreen(buyerPath: BuyerScope): ContainerTreeKey {
    // Read before the tender is ended, so that it describes the tender that was just captured.
    val smartCardPaymentInFlight =
      transaction.requireBillPayment().hasSmartCardTenderInFlight()

    // The key is read before the reset so that the receipt screen refers to this transaction and
    // not to the next one.
    val receiptKey = transaction.uniqueKey

    // Create receipt state _before_ resetting current transaction.
    transaction.endCurrentTenderAndCreateReceipt()

    // Only keep the reader id if a smart card tender was in flight.
    val cardReaderIdOfTenderInFlight =
      activeCardReader.mostRecentActiveCardReaderId.takeIf { smartCardPaymentInFlight }

    // Create the screens _before_ resetting current transaction.
    val screen: ContainerTreeKey = if (transaction.isTakingPaymentFromInvoice) {
      // For invoice payments, the paid screen gets the remaining bill balance and whether the
      // flushed tenders complete the bill. That check uses their total in the account currency and
      // whether they are Swedish-roundable.
      transaction.asBillPayment()!!.run {
        val balance = remainingAmountOnTotalBill
        val paymentCompleted: Boolean = paymentConfig
          .amountCollectedCompletesBill(flushedTenders.totalMoney(currencyCode), flushedTenders.isSwedishRoundable())
        InvoicePaidScreen(
          buyerPath,
          receiptKey,
          balance,
          cardReaderIdOfTenderInFlight,
          paymentCompleted
        )
      }
    } else {
      // The completion flag is false when the receipt has no payment. The other settings arguments
      // match the ones built in getCheckoutCompleteProps.
      val receipt = transaction.requireReceiptForLastPayment()
      ReceiptBootstrapScreen(
        buyerPath,
        receiptKey,
        receipt,
        countryCodeProvider.get(),
        features.isEnabled(Features.Feature.CAN_USE_BUYER_LANGUAGE_SELECTION),
        displayName(),
        cardReaderIdOfTenderInFlight,
        settings.paymentSettings.supportsSms(),
        autoCompleteTimeout(),
        settings.userSettings.subunitName.orEmpty(),
        receipt.payment?.isComplete() == true,
        canClickAnywhereToContinue(),
        showCustomerButton(receipt)
      )
    }

    // The order stub and ticket are printed only for complete payments, after the screens are
    // built and before the transaction is reset.
    if (transaction.requirePayment().isComplete) {
      buyerFlowReceiptManager.printOrderStubAndTicket()
    }

    // This must run last, because every earlier step in this method reads the current transaction.
    postReceiptOperations.resetTransactionBeforeReceiptScreen()

    return screen
  }

  /**
   * Builds the checkout-complete input from the last payment's receipt. It uses the same timeout,
   * language, customer-button and click-anywhere helpers as ReceiptBootstrapScreen, so both
   * receipt paths show the same options. A non-null message is wrapped as FixedText, and the raw
   * message also goes into the selection result.
   */
  fun getCheckoutCompleteProps(
    receiptSelection: ReceiptResult.ReceiptSelection,
    smsMarketingResult: ReceiptResult.ReceiptSelectionMade.SmsMarketingResult,
    message: String?
  ): BuyerScopeInput.RunningBillCheckoutComplete {
    val merchantCountryCode = countryCodeProvider.get()
    val receipt = transaction.requireReceiptForLastPayment()
    val payment = receipt.payment
    return BuyerScopeInput.RunningBillCheckoutComplete(
      merchantCountryCode,
      receipt,
      payment,
      message?.let { FixedText<CharSequence>(it) },
      ReceiptResult.ReceiptSelectionMade(
        receiptSelection,
        smsMarketingResult,
        message
      ),
      autoCompleteTimeout(),
      payment?.isComplete() == true,
      features.isEnabled(Features.Feature.CAN_USE_BUYER_LANGUAGE_SELECTION),
      showCustomerButton(receipt),
      canClickAnywhereToContinue()
    )
  }

  /**
   * Gives the override duration in milliseconds, or null when no auto-close override is set.
   */
  private fun autoCompleteTimeout(): Long? =
    when (val override = receiptAutoCloseProvider.receiptAutoCloseOverride) {
      is ReceiptAutoCloseOverride.HasReceiptAutoCloseOverride -> override.durationMs
      else -> null
    }

  /**
   * Gives null when the provider says the display name should not be shown.
   */
  private fun displayName(): String? =
    displayNameProvider.run {
      displayNameText.takeIf { shouldShowDisplayName() }
    }

  /**
   * Click-anywhere is allowed only when neither after-checkout customer management nor a loyalty
   * program is active.
   */
  private fun canClickAnywhereToContinue(): Boolean {
    return !customerManagementSettings.isAfterCheckoutEnabled && !loyaltySettings.isLoyaltyProgramActive
  }

  /**
   * @return whether the add customer button should be shown for this receipt.
   */
  private fun showCustomerButton(receipt: PaymentReceipt): Boolean {
    // The button is shown only with after-checkout enabled and never for a receipt without a
    // tender. As a result it never appears together with click-anywhere.
    return customerManagementSettings.isAfterCheckoutEnabled &&
      receipt !is PaymentReceipt.NoTenderReceipt
  }

  /**
   * Applies [coupon] to the current payment and returns the next screen.
   *
   * @param toastRewardHud indicates whether a hud toast should be used for coupon redemption
   * notice.
   */
  fun doClaimCoupon(
    buyerPath: BuyerScope,
    coupon: Coupon,
    toastRewardHud: Boolean
  ): ContainerTreeKey {
    // The multiple-coupons flag is passed to the payment when the coupon is applied. The returned
    // order supplies the new amount due.
    val order =
      transaction.requirePayment()
        .applyCoupon(
          coupon,
          features.isEnabled(Features.Feature.DISCOUNT_APPLY_MULTIPLE_COUPONS)
        )!!
    if (toastRewardHud) {
      hudToaster.toastLongHud(
        HUD_REWARDS, res.getString(
          R.string.coupon_applied
        ),
        res.phrase(R.string.amount_charged)
          .put("amount", moneyFormatter.format(order.amountDue))
          .format()
      )
    }
    // Coupons or discounts may fully cover the cost
    return if (!MoneyMath.isPositive(order.amountDue)) {
      // The coupon is cleared here so that it is not offered again later in the flow.
      val payment: Payment = transaction.requirePayment()
      payment.availableCoupon = null

      // When the amount due is zero or negative, the card tender is replaced. A zero-amount tender
      // is used if the account allows one; otherwise a cash tender is built with amountDue as both
      // arguments. The flow then restarts at the auth spinner.
      val zeroTenderBuilder = if (settings.paymentSettings.canUseZeroAmountTender()) {
        tenderFactory.createZeroToReplaceCard()
      } else {
        val amount = order.amountDue
        tenderFactory.createCash(amount, amount)
      }
      transaction.asBillPayment()!!
        .replaceCardTenderWithZeroTender(zeroTenderBuilder)
      getAuthSpinnerScreen(buyerPath)
    } else {
      // A positive amount due keeps the card tender and continues past the coupon screen.
      doFinishCouponScreen(buyerPath)
    }
  }

  /**
   * Clears the available coupon and continues with the post-auth card screens.
   */
  fun doFinishCouponScreen(buyerPath: BuyerScope): ContainerTreeKey {
    // The coupon must be cleared before getPostAuthCardScreen runs. Otherwise
    // getPostPartialAuthWarningScreen would find it again and show the coupon screen a second
    // time.
    val payment = transaction.requirePayment()
    payment.availableCoupon = null

    return getPostAuthCardScreen(buyerPath)
  }

  private fun getAuthSpinnerScreen(buyerPath: BuyerScope): ContainerTreeKey {
    return AuthSpinnerScreen(buyerPath)
  }

  companion object {
    /**
     * Glyph shown in the HUD toast when a coupon is applied.
     */
    private val HUD_REWARDS = GlyphTypeface.Glyph.HUD_REWARDS
  }
}
