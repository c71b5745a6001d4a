/*
 * Decides whether a payment is sent to the orders endpoint or to bills. Each check becomes a
 * RolloutCondition, which pairs a boolean with the reasons to report if it fails. collapse
 * combines conditions with AND and gathers the reasons of the failing ones under a prefix.
 * shouldProcessPaymentUsingPaymentV2 combines three checks: the cart's shape (read from the
 * injected Transaction and account settings), the tender type, and whether the fallback decider
 * reports orders in timeout. When the payment falls to bills, the joined reasons are logged to
 * Timber and sent as a BillRoutingDecision event. A separate event marks payments that were
 * blocked only by fallback mode. Inputs are read on every call, and the class keeps no state of
 * its own.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import androidx.annotation.VisibleForTesting
import com.squareup.analytics.Analytics
import com.squareup.checkoutflow.core.orderbillfallback.OrderOrBillFallbackDecider
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.BuyerLanguageConfiguration.BuyerLanguageEnabled
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.ReceiptConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration
import com.squareup.checkoutflow.datamodels.CheckoutSettingConfigurations.TipConfiguration.TipEnabled
import com.squareup.checkoutflow.datamodels.analytics.CheckoutflowAnalytics.BillRoutingDecision
import com.squareup.checkoutflow.datamodels.analytics.OrdersFallbackAnalytics.OrdersFallbackEligibleCheckoutToBillsEvent
import com.squareup.checkoutflow.orderbillpaymentfork.TenderType.CARD_NOT_PRESENT
import com.squareup.checkoutflow.orderbillpaymentfork.TenderType.CASH
import com.squareup.checkoutflow.orderbillpaymentfork.TenderType.OTHER
import com.squareup.crm.CustomerManagementSettings
import com.squareup.loyalty.LoyaltySettings
import com.squareup.payment.Transaction
import com.squareup.print.PrinterStation.Role.RECEIPTS
import com.squareup.print.PrinterStations
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.CAN_SHOW_SMS_MARKETING
import com.squareup.settings.server.Features.Feature.ORDERS_INTEGRATION_PROCESS_CNP_VIA_ORDERS
import javax.inject.Inject
import shadow.timber.log.Timber

/**
 * Responsible for predicting if payment should be sent to the orders endpoint.
 */
class OrderOrBillPaymentProcessDecider @Inject constructor(
  private val accountStatusSettings: AccountStatusSettings,
  private val analytics: Analytics,
  private val customerManagementSettings: CustomerManagementSettings,
  private val features: Features,
  private val loyaltySettings: LoyaltySettings,
  private val orderOrBillFallbackDecider: OrderOrBillFallbackDecider,
  private val printerStations: PrinterStations,
  private val transaction: Transaction
) : PaymentProcessDecider {

  /**
   * Reason strings. The ones ending in ": " are prefixes that collapse puts in front of nested
   * reasons; the rest describe a single failed check.
   */
  companion object {
    const val ROUTING_OVER_BILLS = "Routing over bills endpoint: "
    const val CART_NOT_SUPPORTED = "Cart not supported for orders"
    const val RECEIPT_NOT_SUPPORTED = "Receipt not supported for orders: "
    const val CNP_NOT_SUPPORTED = "CNP not supported for orders: "
    const val FALLBACK_MODE = "In Fallback Mode"

    const val RECEIPT_DISABLED = "Receipt is disabled"
    const val PAPER_RECEIPT_ENABLED = "Paper Receipt is enabled"
    const val LOYALTY_PROGRAM_ACTIVE = "Loyalty Program is active"
    const val SPLIT_TENDER = "Is Split Tender Transaction"
    const val CASH_TENDER = "Cash Tender not supported"
    const val OTHER_TENDER = "Other Tender not supported"
    const val CNP_FEATURE_FLAG = "Feature flag for CNP Disabled"
    const val CNP_TIPPING = "CNP Tipping is enabled"
    const val CNP_LOYALTY = "CNP Loyalty is enabled"
    const val CNP_SKIP_SIGNATURES = "CNP Always Skip Signatures not enabled"
    const val ADD_CUSTOMER_ENABLED = "Add Customer to sale is enabled"
    const val SAVE_CARD_ENABLED = "Save Card After Checkout is enabled"
    const val HAS_TICKET_NAME = "Has Ticket Name"
    const val BUYER_LANGUAGE_IS_ENABLED = "Buyer Language Selection is enabled"
    const val SMS_MARKETING_ENABLED = "Sms Marketing is enabled"
  }

  override fun shouldProcessPaymentUsingPaymentV2(
    tenderType: TenderType,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): Boolean {
    // The cart check is one boolean, so a failing cart reports only CART_NOT_SUPPORTED, not which
    // sub-check failed.
    val shouldSupportCart = RolloutCondition(
        isSupportedCart(), listOf(CART_NOT_SUPPORTED)
    )
    val shouldSupportTenderType = isRolledOutTenderType(
        tenderType, buyerLanguageConfiguration, tipConfiguration, receiptConfiguration
    )
    // True while orders are not in timeout, so true here allows orders, like every other
    // condition.
    val shouldSupportFallbackMode =
      RolloutCondition(
          !orderOrBillFallbackDecider.isOrdersInTimeout(),
          listOf(FALLBACK_MODE)
      )

    // Eligible for orders, but routed to bills because orders are in fallback mode.
    if (
      shouldSupportCart.condition &&
      shouldSupportTenderType.condition &&
      !shouldSupportFallbackMode.condition
    ) {
      // In this case the fallback condition also fails the collapse below, so a
      // BillRoutingDecision event is logged as well.
      analytics.logEvent(
          OrdersFallbackEligibleCheckoutToBillsEvent(
              orderOrBillFallbackDecider.ordersFallbackState().toString()
          )
      )
    }

    // List order sets reason order. Take a supported cart, a cash tender and fallback mode active:
    // the reasons are "Routing over bills endpoint: ", "In Fallback Mode", "Cash Tender not
    // supported". joinToString then joins them with ", ".
    val shouldRouteOverOrders =
      collapse(
          listOf(
              shouldSupportCart,
              shouldSupportFallbackMode,
              shouldSupportTenderType
          ), ROUTING_OVER_BILLS
      )
    if (!shouldRouteOverOrders.condition) {
      // The data-class toString of RolloutCondition supplies both the boolean and the reason list.
      Timber.d("Not routing over Orders because %s", shouldRouteOverOrders)
      analytics.logEvent(
          BillRoutingDecision(shouldRouteOverOrders.messageIfFalse.joinToString())
      )
    }
    return shouldRouteOverOrders.condition
  }

  /**
   * True only when all of these hold: a single custom-amount line item, no split, no interesting
   * tax state, no dining option, no open ticket name or note, no order ticket name, pre-tax
   * tipping off and store-and-forward off. && stops at the first failing check, so later reads are
   * skipped.
   */
  fun isSupportedCart(): Boolean {
    return !isPreTaxTippingEnabled() &&
        isSingleCustomAmountLineItem() &&
        !isSplitTender() &&
        !hasTax() &&
        !hasDiningOption() &&
        !isOpenTicket() &&
        !hasTicketName() &&
        !isOfflineModeEnabled()
  }

  @VisibleForTesting
  internal fun isRolledOutTenderType(
    tenderType: TenderType,
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration,
  ): RolloutCondition {
    // Used as an expression, the when must cover every TenderType. CASH and OTHER always fail with
    // one reason each, so only CARD_NOT_PRESENT can reach orders.
    return when (tenderType) {
      CARD_NOT_PRESENT -> {
        ordersCnpSupported(buyerLanguageConfiguration, tipConfiguration, receiptConfiguration)
      }
      CASH ->
        RolloutCondition(
            false, listOf(CASH_TENDER)
        )
      OTHER ->
        RolloutCondition(
            false, listOf(OTHER_TENDER)
        )
    }
  }

  @VisibleForTesting
  internal fun ordersCnpSupported(
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    tipConfiguration: TipConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): RolloutCondition {
    // Five checks nested under CNP_NOT_SUPPORTED. Tipping passes only when it is disabled, and
    // signatures pass only when the merchant always skips them. isReceiptSupported is already
    // collapsed, so its failure keeps its own prefix inside. With only receipts disabled, the
    // reasons are "CNP not supported for orders: ", "Receipt not supported for orders: ", "Receipt
    // is disabled".
    return collapse(
        listOf(
            RolloutCondition(
                features.isEnabled(ORDERS_INTEGRATION_PROCESS_CNP_VIA_ORDERS),
                listOf(CNP_FEATURE_FLAG)
            ),
            isReceiptSupported(buyerLanguageConfiguration, receiptConfiguration),
            RolloutCondition(
                !isLoyaltyEnabled(),
                listOf(CNP_LOYALTY)
            ),
            RolloutCondition(
                alwaysSkipSignatures(),
                listOf(CNP_SKIP_SIGNATURES)
            ),
            RolloutCondition(
                !isTipEnabled(tipConfiguration),
                listOf(CNP_TIPPING)
            )
        ), CNP_NOT_SUPPORTED
    )
  }

  private fun isPreTaxTippingEnabled() = accountStatusSettings.getTipSettings()
      .isUsingTipPreTax

  @VisibleForTesting
  internal fun isReceiptSupported(
    buyerLanguageConfiguration: BuyerLanguageConfiguration,
    receiptConfiguration: ReceiptConfiguration
  ): RolloutCondition {
    // Nine checks, and all must pass. Split tender and ticket name are also checked by
    // isSupportedCart, so a split-tender card-not-present payment fails in both places.
    return collapse(
        listOf(
            RolloutCondition(
                isReceiptEnabled(receiptConfiguration),
                listOf(RECEIPT_DISABLED)
            ),
            RolloutCondition(
                !isPaperReceiptEnabled(),
                listOf(PAPER_RECEIPT_ENABLED)
            ),
            RolloutCondition(
                !isSplitTender(),
                listOf(SPLIT_TENDER)
            ),
            RolloutCondition(
                !isAddCustomerToSaleEnabled(),
                listOf(ADD_CUSTOMER_ENABLED)
            ),
            RolloutCondition(
                !isLoyaltyProgramActive(),
                listOf(LOYALTY_PROGRAM_ACTIVE)
            ),
            RolloutCondition(
                !isSaveCardAfterCheckoutEnabled(),
                listOf(SAVE_CARD_ENABLED)
            ),
            RolloutCondition(
                !hasTicketName(),
                listOf(HAS_TICKET_NAME)
            ),
            RolloutCondition(
                !isSmsMarketingEnabled(),
                listOf(SMS_MARKETING_ENABLED)
            ),
            RolloutCondition(
                !isBuyerLanguageSelectionEnabled(buyerLanguageConfiguration),
                listOf(BUYER_LANGUAGE_IS_ENABLED)
            )
        ), RECEIPT_NOT_SUPPORTED
    )
  }

  private fun isReceiptEnabled(receiptConfiguration: ReceiptConfiguration): Boolean {
    // Any ReceiptConfiguration subtype other than ReceiptEnabled counts as disabled.
    return receiptConfiguration is ReceiptConfiguration.ReceiptEnabled
  }

  private fun isPaperReceiptEnabled(): Boolean {
    // Any enabled printer station with the receipts role counts as paper receipts being on.
    return printerStations.hasEnabledStationsForAnyRoleIn(
        RECEIPTS
    )
  }

  private fun isAddCustomerToSaleEnabled(): Boolean = customerManagementSettings.isAddCustomerToSaleEnabled

  private fun isSaveCardAfterCheckoutEnabled(): Boolean =
    customerManagementSettings.isSaveCardPostTransactionEnabled

  /**
   * SMS marketing counts only while no loyalty program is active. When one is active, the
   * LOYALTY_PROGRAM_ACTIVE check already fails instead, so the same cause is not reported twice.
   */
  private fun isSmsMarketingEnabled(): Boolean =
      features.isEnabled(CAN_SHOW_SMS_MARKETING) && !isLoyaltyProgramActive()

  private fun isBuyerLanguageSelectionEnabled(buyerLanguageConfiguration: BuyerLanguageConfiguration): Boolean {
    return buyerLanguageConfiguration is BuyerLanguageEnabled
  }

  private fun isLoyaltyEnabled(): Boolean {
    // CNP_LOYALTY fails only when the program is active and loyalty screens are enabled. The
    // receipt check's LOYALTY_PROGRAM_ACTIVE fails on an active program alone.
    return isLoyaltyProgramActive() && loyaltySettings.isLoyaltyScreensEnabled
  }

  private fun isLoyaltyProgramActive(): Boolean {
    return loyaltySettings.isLoyaltyProgramActive()
  }

  private fun alwaysSkipSignatures() = transaction.merchantAlwaysSkipSignature()

  private fun isTipEnabled(tipConfiguration: TipConfiguration): Boolean {
    return tipConfiguration is TipEnabled
  }

  private fun isSingleCustomAmountLineItem(): Boolean {
    // The count check comes first, so getItem(0) is called only when exactly one item exists. A
    // null itemId is what marks the item as a custom amount here.
    return transaction.cartItemCount == 1 &&
        transaction.order.cart.getItem(0).itemId == null
  }

  /**
   * A numSplitsTotal of 0 or 1 is not treated as split.
   */
  private fun isSplitTender(): Boolean = transaction.numSplitsTotal > 1

  private fun hasTax(): Boolean = transaction.hasInterestingTaxState()

  private fun hasDiningOption(): Boolean = transaction.hasDiningOption()

  private fun isOpenTicket(): Boolean {
    // Either a ticket name or a ticket note on its own marks the sale as an open ticket.
    return transaction.openTicketName != null ||
        transaction.openTicketNote != null
  }

  private fun hasTicketName(): Boolean = transaction.hasOrderTicketName()

  private fun isOfflineModeEnabled(): Boolean = accountStatusSettings.storeAndForwardSettings.isStoreAndForwardEnabled

  /**
   * condition true means the check allows orders. messageIfFalse is read by collapse only from
   * failing entries.
   */
  @VisibleForTesting
  data class RolloutCondition(val condition: Boolean, val messageIfFalse: List<String>)

  /**
   * Combines the conditions into one that holds only if all of them hold; the failure
   * messages are gathered and, on failure, prefixed with [prependIfFalse].
   */
  private fun collapse(
    conditions: List<RolloutCondition>,
    prependIfFalse: String
  ): RolloutCondition {
    /**
     * all returns true on an empty list, so collapsing no conditions passes with no reasons.
     * filterNot keeps only the failing entries, and flatten merges their reason lists in input
     * order.
     */
    var conditionCollapsed = RolloutCondition(
        conditions.all { it.condition },
        conditions.filterNot { it.condition }.map { it.messageIfFalse }.flatten()
    )

    if (!conditionCollapsed.condition) {
      val messagesIfFalse = conditionCollapsed.messageIfFalse.toMutableList()
      // Inserting at index 0 puts the prefix ahead of every gathered reason. A passing result gets
      // no prefix and keeps an empty list.
      messagesIfFalse.add(0, prependIfFalse)
      conditionCollapsed = conditionCollapsed.copy(
          condition = false, messageIfFalse = messagesIfFalse
      )
    }
    return conditionCollapsed
  }
}
