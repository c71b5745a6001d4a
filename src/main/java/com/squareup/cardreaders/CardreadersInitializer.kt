/*
 * Ties the card reader stack to a Mortar scope's lifetime. On entering the scope it starts the
 * payments layer, then the reader layer, then the reader oracle, then the v2 shim. The reader
 * layer gets parameters built from account settings, the currency and server feature flags. On
 * exit it tears these down in the order shim, oracle, payments, readers.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderFeatureFlag
import com.squareup.cdx.payment.CardreaderPayments
import com.squareup.protos.common.CurrencyCode
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.READER_FW_209030_QUICKCHIP
import com.squareup.settings.server.Features.Feature.READER_FW_ACCOUNT_TYPE_SELECTION
import com.squareup.settings.server.Features.Feature.READER_FW_COMMON_DEBIT_SUPPORT
import com.squareup.settings.server.Features.Feature.READER_FW_ENABLE_TRANSACTION_RESPONSE_V2
import com.squareup.settings.server.Features.Feature.READER_FW_FELICA_NOTIFICATION
import com.squareup.settings.server.Features.Feature.READER_FW_LEAST_COST_ROUTING_BINLIST
import com.squareup.settings.server.Features.Feature.READER_FW_PINBLOCK_V2
import com.squareup.settings.server.Features.Feature.READER_FW_SHUTDOWN_TIMER_ADD_2_HR
import com.squareup.settings.server.Features.Feature.READER_FW_SHUTDOWN_TIMER_ADD_4_HR
import com.squareup.settings.server.Features.Feature.READER_FW_SHUTDOWN_TIMER_EXTEND_DISCONNECT
import com.squareup.settings.server.Features.Feature.READER_FW_SONIC_BRANDING
import com.squareup.settings.server.Features.Feature.READER_FW_SPOC_PRNG_SEED
import com.squareup.ui.settings.paymentdevices.CardReaderOracle
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * A [mortar scoped][shadow.mortar.Scoped] initializer for the cardreaders object.
 */
class CardreadersInitializer @Inject constructor(
  private val cardreaders: Cardreaders,
  private val cardreaderPayments: CardreaderPayments,
  private val currencyCode: CurrencyCode,
  private val accountStatusSettings: AccountStatusSettings,
  private val features: Features,
  private val v2ApiShim: V2ApiShim,
  private val cardReaderOracle: CardReaderOracle
) : Scoped {
  /**
   * The reader layer is set up after payments and before the oracle and shim, which start last.
   */
  override fun onEnterScope(scope: MortarScope) {
    cardreaderPayments.initialize()
    // Flags, merchant category code, currency and merchant token are read once here, so later
    // changes to them do not reach the reader layer until the scope is entered again.
    cardreaders.initialize(
        CardreaderInitParameters(
            readerFeatureFlags(),
            accountStatusSettings.userSettings.mcc,
            currencyCode.value,
            accountStatusSettings.userSettings.merchantToken
        )
    )
    // The oracle and shim start only after the reader layer has its parameters.
    cardReaderOracle.initialize()
    v2ApiShim.init()
  }

  /**
   * Teardown is not the exact reverse of setup: payments is destroyed before the reader layer even
   * though it was initialized first.
   */
  override fun onExitScope() {
    v2ApiShim.destroy()
    cardReaderOracle.destroy()
    cardreaderPayments.destroy()
    cardreaders.destroy()
  }

  /**
   * Returns the current status of feature flags for CardReader library
   */
  private fun readerFeatureFlags(): List<ReaderFeatureFlag> {
    // Every flag is added whether or not it is enabled, so the list always holds twelve entries in
    // this fixed order. For example, with only READER_FW_PINBLOCK_V2 on, the list still has twelve
    // entries and only "pinblock_format_v2" is true. The string keys are passed through exactly as
    // written.
    return mutableListOf<ReaderFeatureFlag>().apply {
      add(ReaderFeatureFlag("quickchip_fw209030",
          features.isEnabled(READER_FW_209030_QUICKCHIP))
      )
      add(ReaderFeatureFlag("pinblock_format_v2",
          features.isEnabled(READER_FW_PINBLOCK_V2))
      )
      add(ReaderFeatureFlag("account_type_selection",
          features.isEnabled(READER_FW_ACCOUNT_TYPE_SELECTION))
      )
      add(ReaderFeatureFlag("spoc_prng_seed",
          features.isEnabled(READER_FW_SPOC_PRNG_SEED))
      )
      add(ReaderFeatureFlag("sonic_branding",
          features.isEnabled(READER_FW_SONIC_BRANDING))
      )
      add(ReaderFeatureFlag("common_debit_support",
          features.isEnabled(READER_FW_COMMON_DEBIT_SUPPORT))
      )
      add(ReaderFeatureFlag("felica_notification",
          features.isEnabled(READER_FW_FELICA_NOTIFICATION))
      )
      // These three shutdown timer keys each map to a separate feature, so each can be turned on
      // alone.
      add(ReaderFeatureFlag("shutdown_timer_add_2hr_fw313033",
          features.isEnabled(READER_FW_SHUTDOWN_TIMER_ADD_2_HR))
      )
      add(ReaderFeatureFlag("shutdown_timer_add_4hr_fw313033",
          features.isEnabled(READER_FW_SHUTDOWN_TIMER_ADD_4_HR))
      )
      add(ReaderFeatureFlag("shutdown_timer_extend_disconnect_fw313033",
          features.isEnabled(READER_FW_SHUTDOWN_TIMER_EXTEND_DISCONNECT))
      )
      add(ReaderFeatureFlag("least_cost_routing_binlist",
          features.isEnabled(READER_FW_LEAST_COST_ROUTING_BINLIST))
      )
      add(ReaderFeatureFlag("enable_transaction_response_v2",
          features.isEnabled(READER_FW_ENABLE_TRANSACTION_RESPONSE_V2))
      )
    }
  }
}
