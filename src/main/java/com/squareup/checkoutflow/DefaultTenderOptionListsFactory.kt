/*
 * Turns the device's tender settings into the primary and secondary lists of tender options
 * offered at checkout. getTenderOptionLists reads fresh settings and hands them to
 * buildTenderOptionLists, which maps each configured tender through createTenderOption and keeps
 * its order.
 */
package com.squareup.checkoutflow

import com.squareup.checkoutflow.emoney.EmoneyTenderOptionFactory
import com.squareup.checkoutflow.selecttender.tenderoption.AdditionalTenderOptions
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionLists
import com.squareup.externalpayments.paywithsquarecash.CashAppTenderOptionFactory
import com.squareup.onlinestore.checkoutflow.OnlineCheckoutTenderOptionFactory
import com.squareup.protos.client.devicesettings.TenderSettings
import com.squareup.tenderpayment.TenderSettingsFactory
import javax.inject.Inject

class DefaultTenderOptionListsFactory @Inject constructor(
  private val tenderSettingsFactory: TenderSettingsFactory,
  private val emoneyTenderOptionFactory: EmoneyTenderOptionFactory,
  private val onlineCheckoutTenderOptionFactory: OnlineCheckoutTenderOptionFactory,
  private val additionalTenderOptions: AdditionalTenderOptions,
  private val cashAppTenderOptions: CashAppTenderOptionFactory
) : TenderOptionListsFactory {
  override fun getTenderOptionLists(): TenderOptionLists {
    return buildTenderOptionLists(tenderSettingsFactory.createTenders())
  }

  fun buildTenderOptionLists(tenderSettings: TenderSettings): TenderOptionLists {

    // The additional options come before the configured primary tenders. For example, one
    // additional option A and primary tenders [X, E_MONEY] give [A, LegacyTenderOption(X), the
    // e-money key]. With no tenders configured, primary holds only the additional options and
    // secondary is empty.
    return TenderOptionLists(
        primary = additionalTenderOptions.getAdditionalTenderOptions() +
            tenderSettings.primary_tender.map { tender -> createTenderOption(tender) },
        secondary = tenderSettings.secondary_tender
            .map { tender ->
              createTenderOption(tender)
            }
    )
  }

  private fun createTenderOption(tender: TenderSettings.Tender): TenderOption {
    // Only these three types are replaced by keys from their factories. Any other type, including
    // null, is wrapped as a legacy option that carries the raw tender.
    return when (tender.tender_type) {
      TenderSettings.TenderType.E_MONEY -> emoneyTenderOptionFactory.tenderOptionKey
      TenderSettings.TenderType.CHECKOUT_LINK -> onlineCheckoutTenderOptionFactory.tenderOptionKey
      TenderSettings.TenderType.PUSH -> cashAppTenderOptions.tenderOptionKey
      else -> TenderOption.LegacyTenderOption(tender)
    }
  }
}
