/*
 * Queued logged-in task that declines an SMS marketing invitation for one subscriber. The
 * component's inject call must set receiptService before execute, which builds the decline request
 * from the two constructor values and hands the service outcome to the callback. Equality and
 * hashing cover only the subscriber and invitation id.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.protos.postoffice.sms.DeclineSubscriptionInvitationRequest
import com.squareup.protos.postoffice.sms.Subscriber
import com.squareup.queue.LoggedInTask
import com.squareup.server.SimpleResponse
import com.squareup.server.SquareCallback
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * This task declines a sms marketing invitation.
 */
class ReceiptSmsMarketingDeclineTask(
  private val subscriber: Subscriber,
  private val invitationId: String
) : LoggedInTask<ReceiptSmsMarketingComponent> {

  /**
   * Transient, so the service must be injected again on a task rebuilt from serialized form.
   */
  @Suppress("unused") // For injection
  @Transient
  @Inject
  lateinit var receiptService: ReceiptService

  override fun execute(callback: SquareCallback<SimpleResponse>) {
    val request = DeclineSubscriptionInvitationRequest.Builder()
        .invitation_id(invitationId)
        .subscriber(subscriber)
        .build()

    // Each value that successOrFailure emits is passed straight to callback.accept.
    receiptService.declineSmsMarketingInvitation(request)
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

    other as ReceiptSmsMarketingDeclineTask

    // The injected service is ignored when comparing tasks.
    if (subscriber != other.subscriber) return false
    if (invitationId != other.invitationId) return false

    return true
  }

  override fun hashCode(): Int {
    var result = subscriber.hashCode()
    result = 31 * result + invitationId.hashCode()
    return result
  }

  override fun secureCopyWithoutPIIForLogs(): Any = this
}
