/*
 * Bridges the v2 Cardreaders state stream into the legacy card reader hub, giving each connected
 * v2 reader a legacy CardReaderContext and a PaymentFeatureLegacy delegate, held in a map keyed by
 * the reader's identifier. init subscribes to state updates and, per update, creates, refreshes or
 * drops a holder, registering or unregistering its context with the hub. delegate reads from that
 * map, so it returns null until a Connected state for that identifier has arrived. With the R12
 * feature on, init also reconnects legacy saved readers through the v2 API and empties the legacy
 * store.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardReaderContext
import com.squareup.cardreader.CardReaderDispatch
import com.squareup.cardreader.CardReaderDispatch.PaymentListener
import com.squareup.cardreader.CardReaderFactory.CardReaderGraphInitializer
import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.CardReaderPointer
import com.squareup.cardreader.CardReaderSwig.InternalPaymentListener
import com.squareup.cardreader.CardReaderSwig.LcrCallbackExecutor
import com.squareup.cardreader.CardReaderSwig.ProcessLcrCallbackThread
import com.squareup.cardreader.LegacyDelegateProvider
import com.squareup.cardreader.MagSwipeFailureFilter
import com.squareup.cardreader.MutableCardReaderHub
import com.squareup.cardreader.PaymentFeature
import com.squareup.cardreader.PaymentFeatureLegacy
import com.squareup.cardreader.PaymentProcessor
import com.squareup.cardreader.RealCardReaderListeners
import com.squareup.cardreader.ResumesUpdates
import com.squareup.cardreader.SavedCardReader
import com.squareup.cardreader.UnsetCardReaderListeners.UNSET_LISTENER
import com.squareup.cardreader.lcr.dummyPointer
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderRemoved
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderUpdated
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.NoChange
import com.squareup.cardreaders.V2ApiShim
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.protos.client.bills.CardData.ReaderType
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.thread.executor.MainThread
import com.squareup.tmn.TmnTimings
import com.squareup.ui.settings.paymentdevices.StoredCardReaders
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import javax.inject.Provider
import shadow.timber.log.Timber

@SingleIn(AppScope::class)
class V2LegacyApiShim @Inject constructor(
  private val cardReaderHub: MutableCardReaderHub,
  private val v2Cardreaders: Cardreaders,
  private val cardReaderListeners: RealCardReaderListeners,
  private val magSwipeFailureFilter: MagSwipeFailureFilter,
  private val tmnTimings: TmnTimings,
  private val mainThread: MainThread,
  private val features: Features,
  private val storedCardReaders: StoredCardReaders
) : V2ApiShim, LegacyDelegateProvider {
  /**
   * Holds the state subscription so destroy can cancel it.
   */
  private val subs = CompositeDisposable()
  /**
   * One holder per identifier, present only while that reader is reported connected and not
   * removed.
   */
  private var cardreaderIdentifierMap = mutableMapOf<CardreaderIdentifier, V2CardreaderHolder>()
  /**
   * Source of legacy CardReaderIds, bumped once per new holder and never reused: the first reader
   * gets 1, the next 2, and a reader that disconnects and reconnects gets a fresh id.
   */
  private var nextIdNo = 1

  override fun init() {
    Timber.d("init()")
    subs.add(v2Cardreaders.cardreadersState.subscribe { cardreadersState ->
      val stateUpdateReason = cardreadersState.updateReason
      if (stateUpdateReason != NoChange) {
        // The reader the update concerns; for a removal this is the removed reader, despite the
        // variable name.
        val addedCardreader: Cardreader = when (stateUpdateReason) {
          is CardreaderAdded -> stateUpdateReason.addedCardreader
          is CardreaderRemoved -> stateUpdateReason.removedCardreader
          is CardreaderUpdated -> stateUpdateReason.newState
          // NoChange is already filtered out above; this branch only keeps the when exhaustive as
          // an expression.
          NoChange -> return@subscribe
        }

        val oldCr = cardreaderIdentifierMap[addedCardreader.identifier]
        // A removal counts as disconnected even if the reader's last state was Connected.
        val isNowConnected =
          addedCardreader is Cardreader.Connected && stateUpdateReason !is CardreaderRemoved
        // New and connected creates a holder, known and disconnected removes it, known and
        // connected updates it, and unknown and disconnected matches no branch and is ignored.
        when {
          isNowConnected && oldCr == null -> {
            addedCardreader.asCardReaderContext()
              .let {
                addOrUpdate(it)
                Timber.d("added: $it")
                // The map entry is in place before the hub learns of the new context.
                cardReaderHub.addCardReader(it.context)
              }
          }

          !isNowConnected && oldCr != null -> remove(oldCr)
          isNowConnected && oldCr != null -> {
            // Only the v2 reader state is replaced; context, id and payment delegate carry over
            // from the existing holder.
            oldCr.copy(v2Cardreader = addedCardreader)
              .also { newCr ->
                Timber.d("updated: $newCr")
                addOrUpdate(newCr)
              }
          }
        }
      }
    })

    if (features.isEnabled(Feature.USE_R12)) {
      // Legacy saved card readers are connected through the v2 api here,
      // then removed from the legacy store.
      storedCardReaders.savedCardReaders.values.forEach { oldSr: SavedCardReader ->
        v2Cardreaders.connect(BleCardreaderIdentifier(oldSr.macAddress, oldSr.name))
      }
      // Runs after every connect call has returned, whatever their outcome, so saved readers are
      // dropped from the legacy store either way.
      storedCardReaders.clear()
    }
  }

  override fun delegate(cardreaderIdentifier: CardreaderIdentifier): PaymentFeature? {
    // Null for identifiers never seen connected or already removed.
    return cardreaderIdentifierMap[cardreaderIdentifier]?.paymentFeatureDelegate
  }

  override fun destroy() {
    Timber.d("destroy()")
    // Cancels the state subscription only; holders already in the map stay there.
    subs.clear()
  }

  private fun addOrUpdate(holder: V2CardreaderHolder) {
    // Overwrites any holder with the same identifier, then refreshes that holder's reader info.
    cardreaderIdentifierMap[holder.v2Cardreader.identifier] = holder
    holder.updateCardReaderInfo()
  }

  private fun remove(holder: V2CardreaderHolder) {
    Timber.d("remove: $holder")
    // Unregisters from the hub first, then drops the map entry so delegate stops returning this
    // reader's feature.
    cardReaderHub.removeCardReader(holder.context.cardReader)
    cardreaderIdentifierMap.remove(holder.v2Cardreader.identifier)
  }

  private fun Cardreader.asCardReaderContext(): V2CardreaderHolder {
    val newId = CardReaderId(nextIdNo++)
    // Only BLE identifiers carry an address; every other kind leaves it null.
    val bleId = when (identifier) {
      is BleCardreaderIdentifier -> (identifier as BleCardreaderIdentifier).address
      else -> null
    }
    val connectionType = identifier.asConnectionType()
    val cardReaderInfo = CardReaderInfo(newId, connectionType, bleId, identifier.name)
    // BLE readers are tagged as R12 in the legacy reader info.
    if (identifier is BleCardreaderIdentifier) {
      cardReaderInfo.readerType = ReaderType.R12
    }

    val cardReaderDispatch = V2CardReaderDispatch(identifier, v2Cardreaders)
    // Hands out the same dispatch instance on every get.
    val cardReaderDispatchProvider = Provider<CardReaderDispatch> { cardReaderDispatch }
    // Resuming updates does nothing for v2-backed readers.
    val resumesUpdates = object : ResumesUpdates {
      override fun resumeUpdates() {
      }
    }
    val paymentProcessor = PaymentProcessor(
      cardReaderListeners,
      cardReaderDispatchProvider,
      cardReaderInfo,
      magSwipeFailureFilter,
      resumesUpdates
    )

    val v2Cardreader = V2CardReader(
      newId,
      cardReaderInfo,
      identifier,
      v2Cardreaders,
      paymentProcessor
    )
    val cardReaderContext = CardReaderContext(
      newId,
      v2Cardreader,
      cardReaderInfo,
      cardReaderDispatch,
      object : CardReaderGraphInitializer {
        // Empty initializer; the legacy payment delegate is set up directly below instead.
        override fun initializeGraph(graph: PaymentFeature, listener: PaymentListener?) {
        }
      }
    )

    // The legacy payment feature runs against a dummy native pointer.
    val pointerProvider = Provider<CardReaderPointer> { CardReaderPointer(dummyPointer) }
    // Built with no-op native interface, main thread and payment feature, so it works without a
    // real native reader.
    val paymentFeatureLegacyDelegate = PaymentFeatureLegacy(
      pointerProvider,
      cardReaderInfo,
      cardReaderListeners,
      NoOpNativeInterface(),
      NoOpMainThread(),
      tmnTimings,
      NoOpPaymentFeature()
    ).apply {
      // Routes the legacy payment callbacks into the processor's internal listener, leaving one
      // slot unset.
      val internalPaymentListener = InternalPaymentListener(
        object : LcrCallbackExecutor {
          override fun execute(runnable: Runnable, processLcrCallbackThread: ProcessLcrCallbackThread) {
            // Every callback is posted to the shim's main thread, whatever callback thread was
            // requested.
            this@V2LegacyApiShim.mainThread.execute(runnable)
          }
        },
        paymentProcessor.internalListener,
        UNSET_LISTENER,
        paymentProcessor.internalListener,
        paymentProcessor.internalListener
      )
      initializePayment(internalPaymentListener, 0, 0)
    }

    // The holder ties together the legacy context, this shim, the payment delegate and the shared
    // listeners for later lookup and removal.
    return V2CardreaderHolder(
      cardReaderContext,
      this,
      paymentFeatureLegacyDelegate,
      cardReaderListeners
    )
  }
}
