/*
 * Models a Cash App tender in bill history, holding an optional cash tag set through its nested
 * builder.
 */
package com.squareup.billhistory.model

import com.squareup.util.Res
import com.squareup.util.Strings

class CashAppTenderHistory(builder: Builder) : TenderHistory(builder) {
  val cashTag: String? = builder.cashTag

  /**
   * A null or blank cash tag falls back to the base tender description; otherwise the tag itself
   * is shown.
   */
  override fun getDescription(resources: Res?): CharSequence =
    Strings.nullIfBlank(cashTag) ?: super.getDescription(resources)

  override fun buildUpon(): Builder = Builder().setCashTag(cashTag)

  class Builder : TenderHistory.Builder<CashAppTenderHistory, Builder>(TenderHistory.Type.CASH_APP) {
    var cashTag: String? = null
      private set

    fun setCashTag(cashTag: String?) = apply { this.cashTag = cashTag }

    override fun build() = CashAppTenderHistory(this)
  }
}
