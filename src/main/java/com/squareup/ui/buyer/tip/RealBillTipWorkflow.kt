/*
 * Shows either the tip screen or a buyer language picker, chosen by the screen state in
 * BillTipState, and keeps the buyer's chosen locale in that state so the tip screen is rendered in
 * it. The tip child's output drives everything: an entered tip is written to the transaction and
 * reported as TipEntered, an exit is passed up as ExitTip, and a language request switches to the
 * picker. The picker's output stores the new locale or keeps the old one, then returns to the tip
 * screen. While this workflow runs, a worker keeps the tip reader handler registered. State is
 * rebuilt from a parcel snapshot when one is present.
 */
package com.squareup.ui.buyer.tip

import android.os.Parcel
import com.squareup.CountryCode
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.buyer.language.BuyerLanguageSelectionOutput
import com.squareup.buyer.language.BuyerLanguageSelectionOutput.Canceled
import com.squareup.buyer.language.BuyerLanguageSelectionOutput.LanguageSelected
import com.squareup.buyer.language.GlobalStateBuyerLanguageSelectionWorkflow
import com.squareup.checkoutflow.core.tip.TipOutput
import com.squareup.checkoutflow.core.tip.TipProps
import com.squareup.checkoutflow.core.tip.TipWorkflow
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity.HasAutoGratuity
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo.PaymentInfo.AutoGratuity.NoAutoGratuity
import com.squareup.container.toSnapshot
import com.squareup.payment.Transaction
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.CAN_USE_BUYER_LANGUAGE_SELECTION
import com.squareup.ui.buyer.tip.BillTipResult.ExitTip
import com.squareup.ui.buyer.tip.BillTipResult.TipEntered
import com.squareup.ui.buyer.tip.BillTipScreenState.LanguageSelection
import com.squareup.ui.buyer.tip.BillTipScreenState.SelectTip
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.runningWorker
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A [BillTipWorkflow] that wraps
 * [tip flow][TipWorkflow] with a child [GlobalStateBuyerLanguageSelectionWorkflow]
 * for buyer language selection from the bill tip screen. The selected locale
 * is kept in [BillTipState] and passed on to the tip screen.
 */
class RealBillTipWorkflow @Inject constructor(
  private val transaction: @JvmSuppressWildcards Transaction,
  private val tipReaderHandler: TipReaderHandler,
  private val tipWorkflow: TipWorkflow,
  private val buyerLanguageWorkflow: GlobalStateBuyerLanguageSelectionWorkflow,
  private val buyerLocaleOverride: BuyerLocaleOverride,
  private val features: Features,
  private val countryCodeProvider: @JvmSuppressWildcards Provider<CountryCode>
) : StatefulWorkflow<Unit, BillTipState, BillTipResult, Screen>(), BillTipWorkflow {
  /**
   * When the snapshot holds bytes, the state is read back from a parcel; otherwise it starts on
   * the tip screen with both locales from the buyer locale override.
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): BillTipState {
    // An empty snapshot falls back to a fresh state.
    val restored = snapshot?.bytes
        ?.takeIf { it.size > 0 }
        ?.let { bytes ->
          val parcel = Parcel.obtain()
          val byteArray = bytes.toByteArray()
          parcel.unmarshall(byteArray, 0, byteArray.size)
          // The data position must be reset to 0 after unmarshall, or the read would start past
          // the data just loaded.
          parcel.setDataPosition(0)
          val parcelable =
            parcel.readParcelable<BillTipState>(Snapshot::class.java.classLoader)!!
          parcel.recycle()
          parcelable
        }
    return restored ?: BillTipState(
        buyerLocaleOverride.deviceLocale,
        buyerLocaleOverride.buyerLocale,
        SelectTip
    )
  }

  override fun snapshotState(state: BillTipState): Snapshot {
    // The snapshot is the state's own serialized form, which initialState reads back through a
    // parcel.
    return state.toSnapshot()
  }

  override fun render(
    props: Unit,
    state: BillTipState,
    context: RenderContext<BillTipState, in BillTipResult>
  ): Screen {
    // The worker is requested on every render and for both screen states, so the tip reader stays
    // registered for as long as this workflow is rendered.
    context.runningWorker(tipReaderRegistrar)

    return when (state.screenState) {
      is LanguageSelection -> context.renderChild(
          buyerLanguageWorkflow,
          Unit
      ) { output: BuyerLanguageSelectionOutput ->
        when (output) {
          is LanguageSelected -> action {
            // A chosen language replaces only the buyer locale; the device locale is kept.
            nextState = state.copy(
                buyerLocale = output.locale,
                screenState = SelectTip
            )
          }
          is Canceled -> action {
            // Canceling leaves the previously chosen locale in place.
            nextState = state.copy(screenState = SelectTip)
          }
        }
      }
      is SelectTip -> context.renderChild(
          tipWorkflow,
          createTipProps(state.buyerLocale)
      ) { output: TipOutput ->
        when (output) {
          is TipOutput.TipEntered -> {
            // The tip is set on the transaction's tipping payment right away in the output
            // handler, before the action that emits TipEntered runs.
            transaction.requireTippingPayment()
                .setTip(output.amount, output.percentage)

            action {
              setOutput(TipEntered)
            }
          }
          is TipOutput.SelectingLanguage -> action {
            nextState = state.copy(screenState = LanguageSelection)
          }
          is TipOutput.ExitTip -> action {
            setOutput(ExitTip)
          }
        }
      }
    }
  }

  /**
   * The handler is registered when the worker starts and unregistered when rendering stops
   * requesting it.
   */
  private val tipReaderRegistrar =
    object : LifecycleWorker() {
      override fun onStarted() = tipReaderHandler.register()
      override fun onStopped() = tipReaderHandler.unregister()
    }

  private fun createTipProps(buyerLocale: Locale): TipProps {
    val tenderAmount = when {
      // With a payment in progress its tender amount is tipped on; otherwise the transaction's
      // amount due is used.
      transaction.hasPayment() -> transaction.requirePayment().tenderAmount
      else -> transaction.amountDue
    }
    val tips = transaction.requireTippingPayment()

    val autoGratuity = when {
      // When auto gratuity applies, its amount due is passed so the tip screen can take it into
      // account.
      transaction.hasAutoGratuity() -> HasAutoGratuity(transaction.autoGratuityAmountDue)
      else -> NoAutoGratuity
    }
    return TipProps(
        tenderAmount = tenderAmount,
        autoGratuity = autoGratuity,
        isCustomTipSettingEnabled = transaction.tipSettings.isUsingCustomAmounts,
        canUseBuyerLanguageSelection = features.isEnabled(CAN_USE_BUYER_LANGUAGE_SELECTION),
        buyerLocale = buyerLocale,
        tipOptions = tips.tipOptions,
        customTipMaxMoney = tips.customTipMaxMoney,
        countryCode = countryCodeProvider.get()
    )
  }
}
