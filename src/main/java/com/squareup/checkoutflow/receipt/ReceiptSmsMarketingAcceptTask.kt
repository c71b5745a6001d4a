/*
 * Queued logged-in task that accepts an SMS marketing invitation by sending a subscribe request
 * for one subscriber. The component's inject call must fill receiptService before execute runs,
 * because reading an unset lateinit property throws. execute builds the request from the
 * constructor values and passes the service outcome to the callback. Equality and hashing cover
 * all four constructor values.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.protos.postoffice.sms.SubscribeRequest
import com.squareup.protos.postoffice.sms.Subscriber
import com.squareup.queue.LoggedInTask
import com.squareup.server.SimpleResponse
import com.squareup.server.SquareCallback
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * This task accepts a sms marketing invitation.
 */
class ReceiptSmsMarketingAcceptTask(
  private val subscriber: Subscriber,
  private val invitationId: String,
  private val contactToken: String?,
  private val paymentToken: String?
) : LoggedInTask<ReceiptSmsMarketingComponent> {

  /**
   * Marked transient so that only the constructor values are kept if the task is serialized.
   */
  @Suppress("unused") // For injection
  @Transient
  @Inject
  lateinit var receiptService: ReceiptService

  override fun execute(callback: SquareCallback<SimpleResponse>) {
    // Either token may be null; it goes into the metadata unchanged.
    val metadata = SubscribeRequest.Metadata.Builder()
        .contact_token(contactToken)
        .payment_token(paymentToken)
        .build()
    val request = SubscribeRequest.Builder()
        .invitation_id(invitationId)
        .subscriber(subscriber)
        .metadata(metadata)
        .build()

    // Each value that successOrFailure emits is passed straight to callback.accept.
    receiptService.acceptSmsMarketingInvitation(request)
        .successOrFailure()
        .subscribe { callback.accept(it) }
  }

  override fun inject(
    component: ReceiptSmsMarketingComponent,
    scope: MortarScope
  ) {
    component.inject(this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ReceiptSmsMarketingAcceptTask

    // The injected service is ignored, so tasks with the same invitation, subscriber and tokens
    // compare equal.
    if (subscriber != other.subscriber) return false
    if (invitationId != other.invitationId) return false
    if (contactToken != other.contactToken) return false
    if (paymentToken != other.paymentToken) return false

    return true
  }

  override fun hashCode(): Int {
    var result = subscriber.hashCode()
    result = 31 * result + invitationId.hashCode()
    // A null token adds 0, keeping hashCode consistent with equals; with both tokens null the
    // result is 31 * 31 * (31 * subscriber hash + invitation hash).
    result = 31 * result + (contactToken?.hashCode() ?: 0)
    result = 31 * result + (paymentToken?.hashCode() ?: 0)
    return result
  }

  override fun secureCopyWithoutPIIForLogs(): Any = this
}
