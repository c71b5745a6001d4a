/*
 * Publishes the reader and NFC state used when picking a payment method, as a workflow whose
 * rendering is simply its current state. A worker emits a single all-disabled state when card
 * payments are not allowed. Otherwise it combines internet state, offline mode, the buyer-checkout
 * flag and reader capabilities into a fresh state on every change. Each emitted state replaces the
 * workflow state, and since nothing is snapshotted, a restart begins again from the empty,
 * disabled state.
 */
package com.squareup.tenderpayment

import com.squareup.api.ApiTransactionState
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_HAS_SS
import com.squareup.checkoutflow.core.selectpaymentmethod.NfcState
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.connectivity.InternetState
import com.squareup.payment.OfflineModeMonitor
import com.squareup.payment.Transaction
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.BUYER_CHECKOUT
import com.squareup.settings.server.Features.Feature.COLLECT_TIP_BEFORE_AUTH_REQUIRED
import com.squareup.ui.settings.paymentdevices.CardReaderOracle
import com.squareup.util.rx2.Observables
import com.squareup.x2.MaybeX2SellerScreenRunner
import java.util.EnumSet
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.rx2.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action

class RealReaderStateWorkflow @Inject constructor(
  private val transaction: Transaction,
  private val features: Features,
  private val cardReaderOracle: CardReaderOracle,
  private val apiTransactionState: ApiTransactionState,
  private val settings: AccountStatusSettings,
  private val connectivityMonitor: ConnectivityMonitor,
  private val offlineModeMonitor: OfflineModeMonitor,
  private val nfcStateFactory: NfcStateFactory,
  private val x2SellerScreenRunner: MaybeX2SellerScreenRunner
) : StatefulWorkflow<Unit, RealReaderStateWorkflow.ReaderState, Nothing, RealReaderStateWorkflow.ReaderState>(),
    ReaderStateWorkflow {

  data class ReaderState(
    val connectedReaderCapabilities: Set<ConnectedReaderCapabilities>,
    val nfcState: NfcState,
    val shouldEnabledNfcField: Boolean
  )

  private val readerUpdateWorker = object : Worker<ReaderState> {
    override fun run(): Flow<ReaderState> {
      // API transaction requests are gated by whether the request supports cards, and all other
      // sales by the account's card-processing eligibility. Failing the gate yields one state with
      // no capabilities and NFC off, with no later updates.
      if (when {
            apiTransactionState.isApiTransactionRequest -> !apiTransactionState.cardSupported()
            else -> !settings.paymentSettings.eligibleForSquareCardProcessing()
          }) {
        return flowOf(
            ReaderState(EnumSet.noneOf(ConnectedReaderCapabilities::class.java), NfcState.DISABLED, false)
        )
      }

      // combineLatest emits nothing until each of the four sources has emitted once, then emits
      // again whenever any one of them changes.
      val readerStateObservable = Observables.combineLatest(
          connectivityMonitor.internetState(),
          offlineModeMonitor.offlineMode(),
          features.featureEnabled(BUYER_CHECKOUT),
          readerCapabilities(cardReaderOracle, features)
      ).map { (isConnectedToNetwork, isInOfflineMode, buyerCheckoutEnabled, connectedReaderCapabilities) ->
        val preAuthTipRequired =
          features.isEnabled(COLLECT_TIP_BEFORE_AUTH_REQUIRED)
        // The tip settings and the pre-auth tip feature are read at each emission rather than
        // observed, so a change to them alone does not produce a new state.
        val tipEnabled = transaction.tipSettings.isEnabled
        val shouldEnableNfc = shouldEnableNfcField(
          preAuthTipRequired,
          tipEnabled,
          isConnectedToNetwork == InternetState.CONNECTED,
          isInOfflineMode,
          buyerCheckoutEnabled
        )
        val nfcState = nfcStateFactory.create(
          x2SellerScreenRunner.badIsHodorCheck(),
          connectedReaderCapabilities,
          shouldEnableNfc
        )

        // When NFC is disabled, tap support is removed from the reported capabilities.
        val adjustedReaderCapabilities =
          if (shouldEnableNfc) connectedReaderCapabilities
          else connectedReaderCapabilities - SUPPORTS_TAP_AND_HAS_SS

        ReaderState(
            adjustedReaderCapabilities,
            nfcState,
            shouldEnableNfc
        )
      }
      return readerStateObservable.asFlow()
    }
  }

  /**
   * Matches the ineligible state, so until the worker's first emission consumers see no
   * capabilities and NFC disabled.
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): ReaderState {
    return ReaderState(
        EnumSet.noneOf(ConnectedReaderCapabilities::class.java),
        NfcState.DISABLED,
        false
    )
  }

  override fun render(
    props: Unit,
    state: ReaderState,
    context: RenderContext<ReaderState, Nothing>
  ): ReaderState {
    // Each state the worker emits becomes the next state outright, with no merging with the
    // previous one.
    context.runningWorker(readerUpdateWorker) { newReaderState ->
      action {
        nextState = newReaderState
      }
    }

    return state
  }

  override fun snapshotState(state: ReaderState): Snapshot {
    // Nothing is saved, and initialState ignores the snapshot.
    return Snapshot.EMPTY
  }

  fun shouldEnableNfcField(
    preAuthTipRequired: Boolean,
    tipEnabled: Boolean,
    isConnectedToNetwork: Boolean,
    isInOfflineMode: Boolean,
    buyerCheckoutEnabled: Boolean
  ): Boolean {
    // NFC is allowed only if all of these hold: not both pre-auth tip required and tips enabled,
    // network connected, not offline, and buyer checkout off. For example, with pre-auth required,
    // tips disabled, connected, online and no buyer checkout, the result is true. Enabling tips
    // makes it false.
    return (!(preAuthTipRequired && tipEnabled)) && isConnectedToNetwork &&
      (!isInOfflineMode) && (!buyerCheckoutEnabled)
  }

}
