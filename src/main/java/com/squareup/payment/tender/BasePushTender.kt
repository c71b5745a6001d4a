package com.squareup.payment.tender

import com.squareup.protos.client.bills.Tender

/**
 * Partial implementation of a push tender. Should be subclassed for specific types of push tenders.
 */
abstract class BasePushTender(builder: Builder) : BaseTender(builder) {
  /** Partial implementation of [BaseTender.Builder] for [BasePushTender]. */
  abstract class Builder(factory: TenderFactory) : BaseTender.Builder(
      factory,
      Tender.Type.PUSH,
      null
  )
}
