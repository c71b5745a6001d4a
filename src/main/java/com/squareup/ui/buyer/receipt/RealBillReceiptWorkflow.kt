/*
 * Hosts the bill flows' receipt screen by rendering a child receipt workflow whose props are
 * rebuilt on every render pass from the bill's receipt, the payment, card reader state, feature
 * flags and loyalty settings. The state is a single data-free object, so its only job is to
 * trigger renders. Several workers run alongside: a one-time init side effect, reader
 * registration, and listeners for customer, buyer language and card events. Each listener answers
 * by setting that same state, which forces another render and fresh props. Child results are
 * logged when they pick an email receipt and are always emitted unchanged.
 */
package com.squareup.ui.buyer.receipt

import androidx.annotation.VisibleForTesting
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.cardreader.CardReaderHub
import com.squareup.cardreader.CardReaderId
import com.squareup.checkoutflow.datamodels.ForBills
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo.Email
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo.Phone
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo.ReceiptBehavior.Default
import com.squareup.checkoutflow.datamodels.receipt.ReceiptInfo.ReceiptBehavior.SkipAsking
import com.squareup.checkoutflow.receipt.ReceiptProps
import com.squareup.checkoutflow.receipt.ReceiptProps.CustomerForPayment
import com.squareup.checkoutflow.receipt.ReceiptProps.CustomerForPayment.HasCustomer
import com.squareup.checkoutflow.receipt.ReceiptProps.CustomerForPayment.NoCustomer
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.NoEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.ObfuscatedEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.EmailReceiptDefaults.ValidEmailReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingDisabled
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled.SmsMarketingVersion.V1Enabled
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled.SmsMarketingVersion.V2Enabled
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults.NoSmsReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults.ObfuscatedSmsReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsReceiptDefaults.ValidSmsReceiptDefault
import com.squareup.checkoutflow.receipt.ReceiptReaderHandler
import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.EmailDestination
import com.squareup.checkoutflow.receipt.ReceiptWorkflow
import com.squareup.container.PosLayering
import com.squareup.crm.util.RolodexContactHelper
import com.squareup.log.CheckoutInformationEventLogger
import com.squareup.loyalty.LoyaltySettings
import com.squareup.payment.Payment
import com.squareup.payment.PaymentReceipt
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.ui.buyer.BillPaymentTypeInfo
import com.squareup.ui.buyer.addcard.CustomersShowAddCardConfiguration
import com.squareup.ui.buyer.receiptlegacy.BuyerFlowReceiptManager
import com.squareup.util.Objects
import io.reactivex.BackpressureStrategy
import javax.inject.Inject
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.rx2.PublisherWorker
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.com.squareup.workflow.runningWorker

/**
 * Hosts [ReceiptWorkflow] for the bill flows, triggering the bill-specific side effects around it.
 *
 * Simply returns the value created of [ReceiptWorkflow] without modification.
 */
class RealBillReceiptWorkflow @Inject constructor(
  @ForBills private val receiptWorkflow: ReceiptWorkflow,
  private val buyerFlowReceiptManager: BuyerFlowReceiptManager,
  private val checkoutInformationEventLogger: CheckoutInformationEventLogger,
  private val loyaltySettings: LoyaltySettings,
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val receiptReaderHandler: ReceiptReaderHandler,
  private val cardReaderHub: CardReaderHub,
  private val features: Features,
  private val showAddCardConfiguration: CustomersShowAddCardConfiguration,
  private val billPaymentTypeInfo: BillPaymentTypeInfo
) : StatefulWorkflow<BillReceiptProps, BillReceiptState, ReceiptResult, Map<PosLayering, Screen<*, *>>>(),
  BillReceiptWorkflow {

  /**
   * Built once per instance from the locale override factory stream, so each render passes the
   * same worker object for the same key.
   */
  private val buyerLanguageWorker = buyerLocaleOverride.localeOverrideFactory().asWorker()

  private val cardListenerWorker = receiptReaderHandler.cardListenerRelay.asWorker()

  /**
   * Registers the receipt reader handler with the hub when render first runs this worker and
   * unregisters it when a render stops running it, tying registration to this workflow's lifetime.
   */
  private val receiptReaderRegistrar = object : LifecycleWorker() {
    override fun onStarted() {
      receiptReaderHandler.register(cardReaderHub)
    }

    override fun onStopped() {
      receiptReaderHandler.unregister(cardReaderHub)
    }
  }

  /**
   * The state carries no data, so props and snapshot are ignored and every session starts from the
   * same object.
   */
  override fun initialState(
    props: BillReceiptProps,
    snapshot: Snapshot?
  ) = BillReceiptState

  /**
   * Nothing needs saving because the state holds no data.
   */
  override fun snapshotState(state: BillReceiptState) = Snapshot.EMPTY

  override fun render(
    props: BillReceiptProps,
    state: BillReceiptState,
    context: RenderContext<BillReceiptState, in ReceiptResult>
  ): Map<PosLayering, Screen<*, *>> {

    // The key lets later renders match this side effect to the one already running instead of
    // treating it as new work, so init logging and auto-print are tied to that key.
    context.runningWorker(Worker.createSideEffect { init(props) }, INIT_WORKER)
    context.runningWorker(receiptReaderRegistrar, READER_REGISTRAR_WORKER)
    // A new worker is built each pass with the current payment, but doesSameWorkAs accepts any
    // CustomerChangedWorker, so the first subscription keeps running. The action only re-sets the
    // state so the next render rebuilds props with the new customer.
    context.runningWorker(CustomerChangedWorker(props.payment), CUSTOMER_CHANGED_WORKER) {
      action {
        nextState = BillReceiptState
      }
    }
    // The receipt's language is updated before the action, so the render that follows builds props
    // with the new locale.
    context.runningWorker(buyerLanguageWorker, BUYER_LANGUAGE_WORKER) { factory ->
      props.receipt
          .updateBuyerLanguage(factory.locale)
      action {
        nextState = BillReceiptState
      }
    }
    // Only events from the reader recorded as most recently active cause a re-render, which
    // recomputes shouldRemoveCard; events from any other reader are ignored.
    context.runningWorker(cardListenerWorker, CARD_LISTENER_WORKER) { cardReaderId ->
      if (Objects.equal(props.mostRecentActiveCardReaderId, cardReaderId)) {
        action { nextState = BillReceiptState }
      } else {
        WorkflowAction.noAction()
      }
    }

    return context.renderChild(receiptWorkflow, createReceiptProps(props)) { result ->
      if (result is ReceiptResult.ReceiptSelectionMade) {
        // Non-null only for a digital receipt sent to an email destination; SMS and other
        // selections give null and skip the email log.
        val email =
          (result.receiptSelection as? ReceiptResult.ReceiptSelection.DigitalReceipt)?.digitalDestination as? EmailDestination
        if (email?.destination != null) {
          // Logs the tendered amount from the payment type info together with the bill's server
          // id.
          checkoutInformationEventLogger.userProvideEmail(
            billPaymentTypeInfo.getPaymentTypeInfo(props.receipt, props.payment).tenderedAmount.amount,
            props.payment.billId.server_id
          )
        }

        // Runs for every selection, emailed or not.
        checkoutInformationEventLogger.updateTentativeEndTime()
      }
      // Every child result, selection or otherwise, is passed up as this workflow's output.
      WorkflowAction.emitOutput(result)
    }
  }

  /**
   * Runs from the init side-effect worker; it is internal so tests can call it directly.
   */
  @VisibleForTesting
  internal fun init(props: BillReceiptProps) {
    checkoutInformationEventLogger.updateTentativeEndTime()
    // Records whether the receipt already had a default email before the buyer chose anything.
    checkoutInformationEventLogger.setEmailOnFile(props.receipt.hasDefaultEmail())

    // This creates and prints based on a set of criteria for auto printing
    buyerFlowReceiptManager.maybeAutoPrintReceipt(props.receipt).subscribe()
  }

  /**
   * Gathers every value the child needs and passes them in the positional order of the
   * ReceiptProps constructor, so a reordered argument list would silently swap same-typed values
   * such as the Booleans.
   */
  private fun createReceiptProps(props: BillReceiptProps): ReceiptProps {
    val receipt = props.receipt
    val payment = props.payment
    // Null when the receipt has no tender id pair.
    val tenderServerId = receipt.tenderIdPair?.server_id
    val shouldShowAddCardButton = showAddCardConfiguration.shouldShowAddCard(receipt, payment)
    val shouldRemoveCard = shouldRemoveCard(props.mostRecentActiveCardReaderId)
    val buyerLocale = buyerLocaleOverride.buyerLocale
    val shouldReceiptScreenSkipSelection =
      buyerFlowReceiptManager.shouldReceiptScreenSkipSelection()
    val paymentTypeInfo = billPaymentTypeInfo.getPaymentTypeInfo(receipt, payment)
    // Null when the payment has no customer contact, which the SMS marketing config then carries
    // as null.
    val customerTokenForCustomer = payment.customerContact?.contact_token
    val tenderServerIdForSms = receipt.tenderIdPair?.server_id

    val smsMarketingConfig = getSmsMarketingConfig(
        props.businessName, customerTokenForCustomer, tenderServerIdForSms
    )

    val receiptInfo = createReceiptInfo(receipt, payment)
    // The contact is wrapped only when the payment reports a customer, and the email and SMS
    // defaults look for contact details only in that case.
    val customerForPayment =
      if (payment.hasCustomer()) HasCustomer(payment.customerContact) else NoCustomer
    val emailDefault = emailReceiptDefaults(receiptInfo, customerForPayment)
    val smsDefault = smsReceiptDefaults(receiptInfo, customerForPayment)

    return ReceiptProps(
        tenderServerId,
        props.isPaymentComplete,
        props.canClickAnywhereToContinue,
        props.showCustomerButton,
        shouldShowAddCardButton,
        props.merchantCountryCode,
        props.showLanguageSelection,
        props.displayName,
        shouldRemoveCard,
        props.supportsSms,
        props.autoReceiptCompleteTimeout,
        smsMarketingConfig,
        buyerLocale,
        shouldReceiptScreenSkipSelection,
        paymentTypeInfo,
        receiptInfo,
        customerForPayment,
        emailDefault,
        smsDefault
    )
  }

  /**
   * Copies the receipt's default SMS and email id and value, each pair null when no default
   * exists. SkipAsking is chosen when the payment auto-sends receipts, otherwise Default.
   */
  private fun createReceiptInfo(
    receipt: PaymentReceipt,
    payment: Payment
  ): ReceiptInfo {
    val defaultEmail = receipt.defaultEmail
    val defaultSms = receipt.defaultSms
    val shouldAutoSendReceipt = payment.shouldAutoSendReceipt()

    return ReceiptInfo(
        Phone(defaultSms?.id, defaultSms?.value),
        Email(defaultEmail?.id, defaultEmail?.value),
        if (shouldAutoSendReceipt) SkipAsking else Default
    )
  }

  /**
   * Gives false when there is no reader id or the hub no longer knows that reader. Otherwise it
   * reports whether a card is present, so a known reader with an inserted card gives true.
   */
  private fun shouldRemoveCard(cardReaderId: CardReaderId?): Boolean {
    if (cardReaderId == null) return false
    return when (val cardReader = cardReaderHub.getCardReader(cardReaderId)) {
      null -> false
      else -> cardReader.cardReaderInfo.isCardPresent
    }
  }

  private fun emailReceiptDefaults(
    info: ReceiptInfo,
    customerForPayment: CustomerForPayment
  ): EmailReceiptDefaults {
    val obfuscatedEmail = info.email.obfuscatedEmail
    val emailId = info.email.emailId
    val customerEmail = (customerForPayment as? HasCustomer)?.customerContact?.let { customer ->
      RolodexContactHelper.getEmail(customer)
    }
    return when {
      obfuscatedEmail != null && emailId != null -> {
        ObfuscatedEmailReceiptDefault(obfuscatedEmail, emailId)
      }
      customerEmail != null -> {
        ValidEmailReceiptDefault(customerEmail)
      }
      else -> NoEmailReceiptDefault
    }
  }

  private fun smsReceiptDefaults(
    info: ReceiptInfo,
    customerForPayment: CustomerForPayment
  ): SmsReceiptDefaults {
    val obfuscatedPhone = info.phone.obfuscatedPhoneNumber
    val phoneId = info.phone.phoneId
    val customerPhone = (customerForPayment as? HasCustomer)?.customerContact?.let { customer ->
      RolodexContactHelper.getPhone(customer)
    }
    return when {
      obfuscatedPhone != null && phoneId != null -> {
        ObfuscatedSmsReceiptDefault(obfuscatedPhone, phoneId)
      }
      customerPhone != null -> {
        ValidSmsReceiptDefault(customerPhone)
      }
      else -> NoSmsReceiptDefault
    }
  }

  /**
   * Marketing is enabled only when its feature flag is on and no loyalty program is active. The V2
   * flag then picks the version, so an active loyalty program disables it whatever the V2 flag
   * says.
   */
  private fun getSmsMarketingConfig(
    businessName: String?,
    customerTokenForCustomer: String?,
    tenderServerIdForSms: String?
  ): SmsMarketingConfig {
    return if (features.isEnabled(Feature.CAN_SHOW_SMS_MARKETING) &&
        !loyaltySettings.isLoyaltyProgramActive
    ) {
      SmsMarketingEnabled(
          if (features.isEnabled(Feature.CAN_SHOW_SMS_MARKETING_V2)) {
            V2Enabled
          } else {
            V1Enabled
          }, businessName, customerTokenForCustomer, tenderServerIdForSms
      )
    } else {
      SmsMarketingDisabled
    }
  }

  /**
   * Emits when the payment's customer changes. Because doesSameWorkAs matches any instance, the
   * running subscription keeps the payment from the render that started it.
   */
  private class CustomerChangedWorker(
    private val payment: Payment
  ) : PublisherWorker<Unit>() {
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is CustomerChangedWorker
    }

    override fun runPublisher(): Publisher<out Unit> {
      // LATEST keeps only the newest pending change when events arrive faster than they are
      // handled.
      return payment.onCustomerChanged()
        .toFlowable(BackpressureStrategy.LATEST)
    }
  }

  /**
   * Keys that tell the render context's workers apart; each must be unique within this render.
   */
  companion object {
    const val INIT_WORKER = "init worker"
    const val READER_REGISTRAR_WORKER = "reader registrar worker"
    const val CUSTOMER_CHANGED_WORKER = "customer changed worker"
    const val BUYER_LANGUAGE_WORKER = "buyer language worker"
    const val CARD_LISTENER_WORKER = "card listener worker"
  }
}
