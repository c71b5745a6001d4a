/*
 * Adapts the older card reader stack to the Cardreaders interface, publishing reader lists,
 * initialization status and BLE operations through Rx streams. After initialize, reader states
 * from the oracle are turned into Cardreader values, paired with the previous list through scan,
 * and diffed into CardreadersState emissions tagged as removed, added or updated. Lifecycle resume
 * and pause events and Bluetooth being switched off are passed on to the older components.
 * Discovery, connect, disconnect, forget and secure-session retry act directly on the scanner,
 * factory and hub. destroy clears the subscriptions and resets both relays, so initialize can run
 * again afterwards.
 */
package com.squareup.cardreaders

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.blescan.BleOperationResult
import com.squareup.blescan.BluetoothStatusStream
import com.squareup.cardreader.BluetoothUtils
import com.squareup.cardreader.BranRemoteCardReader
import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderFactory
import com.squareup.cardreader.CardReaderHub
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.CardReaderInfo.SecureSessionState.ABORTED
import com.squareup.cardreader.CardReaderListeners
import com.squareup.cardreader.CardReaderPauseAndResumer
import com.squareup.cardreader.DippedCardTracker
import com.squareup.cardreader.ble.BleScanner
import com.squareup.cardreaders.Cardreader.Connected.ConnectedMagstripe
import com.squareup.cardreaders.Cardreader.Connecting
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.cardreaders.Cardreaders.InitializationStatus
import com.squareup.cardreaders.Cardreaders.InitializationStatus.INITIALIZED
import com.squareup.cardreaders.FirmwareUpdateReadiness.NotReady.UpdatingBlocking
import com.squareup.cardreaders.FirmwareUpdateReadiness.NotUpdating
import com.squareup.cardreaders.FirmwareUpdateReadiness.UpdatingNonBlocking
import com.squareup.cardreaders.Readiness.NotReady
import com.squareup.cardreaders.Readiness.NotReady.NotConnected
import com.squareup.cardreaders.Readiness.Ready
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.ServerError
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.WaitingForSecureSession
import com.squareup.cardreaders.TamperState.NotTampered
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.ms.MsFactory
import com.squareup.protos.client.bills.CardData.ReaderType.R12
import com.squareup.protos.client.bills.CardData.ReaderType.R6
import com.squareup.protos.client.bills.CardData.ReaderType.T2
import com.squareup.protos.client.bills.CardData.ReaderType.UNKNOWN
import com.squareup.protos.client.bills.CardData.ReaderType.X2
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.USE_R12
import com.squareup.settings.server.Features.Feature.USE_R6
import com.squareup.thread.Computation
import com.squareup.ui.settings.paymentdevices.CardReaderOracle
import com.squareup.ui.settings.paymentdevices.ReaderState
import com.squareup.ui.settings.paymentdevices.ReaderState.Type.*
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import shadow.timber.log.Timber

@SingleIn(AppScope::class)
internal class LegacyCardreaders @Inject constructor(
  private val cardReaderOracle: CardReaderOracle,
  private val cardReaderHub: CardReaderHub,
  private val cardReaderFactory: CardReaderFactory,
  private val bluetoothUtils: BluetoothUtils,
  private val bleScanner: BleScanner,
  private val cardReaderListeners: CardReaderListeners,
  private val features: Features,
  private val msFactory: MsFactory,
  private val cardReaderPauseAndResumer: CardReaderPauseAndResumer,
  private val legacyCardReaderInitializer: LegacyCardReaderInitializer,
  private val lifecycleListener: CardreadersLifecycleListener,
  private val dippedCardTracker: DippedCardTracker,
  private val branRemoteCardReader: BranRemoteCardReader,
  private val bluetoothStatusStream: BluetoothStatusStream,
  @Computation private val computationScheduler: Scheduler
) : Cardreaders {

  /**
   * Starts as an empty list with NoChange, so subscribers get a valid state even before
   * initialize, and the relay replays the latest state to each new subscriber.
   */
  private val cardreadersStateRelay: BehaviorRelay<CardreadersState>
      = BehaviorRelay.createDefault(
        CardreadersState(
            listOf(), CardreadersState.StateUpdateReason.NoChange
        )
    )

  override val cardreadersState: Observable<CardreadersState> = cardreadersStateRelay

  private val errorsRelay = BehaviorRelay.create<Error>()
  override val errors: Observable<Error> = errorsRelay.hide()

  private val initializationStateRelay: BehaviorRelay<InitializationStatus> =
    BehaviorRelay.createDefault(InitializationStatus.NOT_INITIALIZED)

  private val subs = CompositeDisposable()

  /**
   * Initializes this [LegacyCardreaders] to begin processing and emitting values.
   */
  override fun initialize(params: CardreaderInitParameters) {
    // Status becomes INITIALIZED before the initializer and subscriptions run, so isInitialized
    // already reports true while the rest of setup happens.
    initializationStateRelay.accept(INITIALIZED(params))
    legacyCardReaderInitializer.initialize()

    // Resume and pause both reach the minesweeper from msFactory before cardReaderPauseAndResumer,
    // always in that order.
    subs.add(
        lifecycleListener.isResumed()
            .subscribe { resumed ->
              if (resumed) {
                onResume()
              } else {
                onPause()
              }
            }
    )

    // Each oracle emission is translated into a list of readers, and scan pairs it with the list
    // before it. scan emits its seed PreviousAndCurrent() first, so handleCardreaderChanges also
    // runs once before any reader list arrives.
    subs.add(
        cardReaderOracle.readerStates()
            .map { readerStates ->
              val cardreaders = mutableListOf<Cardreader>()
              for (readerState in readerStates) {
                // A null result drops this state from the list; it is logged only, so a reader
                // that cannot be translated appears as removed if it was present before.
                val cardreader = readerState.asCardreaderOrNull()
                if (cardreader == null) {
                  Timber.d("MISSING TRANSLATION: $readerState")
                }
                if (cardreader != null) cardreaders.add(cardreader)
              }
              cardreaders
            }
            .scan(
                PreviousAndCurrent()
            ) { previousAndCurrent, current ->
              PreviousAndCurrent(previousAndCurrent.current, current)
            }
            .subscribe(::handleCardreaderChanges)
    )
    // distinctUntilChanged means readers are destroyed once per switch to disabled, not on every
    // repeated false.
    subs.add(bluetoothStatusStream.isEnabled().distinctUntilChanged().subscribe {
      if (!it) {
        cardReaderFactory.destroyAllBluetoothReaders()
      }
    })
  }

  /**
   * Emits one CardreadersState per change, each carrying the full current list. If previous is [A,
   * B] and current is [B', C], it emits Removed(A), then Updated(B to B') if B differs from B' by
   * equals, then Added(C). Updates and additions follow the order of the current list. If nothing
   * differs, nothing is emitted, and the relay keeps its last state.
   */
  private fun handleCardreaderChanges(previousAndCurrent: PreviousAndCurrent) {
    val previousIdentifiers = previousAndCurrent.previous.map(Cardreader::identifier)
    val currentIdentifiers = previousAndCurrent.current.map(Cardreader::identifier)

    // Matching is by identifier, so a reader whose identifier stays the same but whose content
    // changes counts as updated, not as removed and then added.
    val removedReaders = previousAndCurrent.previous
      .filter { prevReader -> prevReader.identifier !in currentIdentifiers }
    removedReaders.forEach { removedReader ->
      cardreadersStateRelay.accept(
          CardreadersState(
              previousAndCurrent.current,
              CardreadersState.StateUpdateReason.CardreaderRemoved(removedReader)
          )
      )
    }

    previousAndCurrent.current.forEach { currentReader ->
      if (currentReader.identifier !in previousIdentifiers) {
        cardreadersStateRelay.accept(
            CardreadersState(
                previousAndCurrent.current,
                CardreadersState.StateUpdateReason.CardreaderAdded(currentReader)
            )
        )

        // A newly added reader gets only the Added emission, never an Updated one, in the same
        // pass.
        return@forEach
      }

      val prevReader =
        previousAndCurrent.previous.firstOrNull { it.identifier == currentReader.identifier }

      if (prevReader == null) {
        Timber.w("Unexpected missing previous cardreader entry for %s", currentReader.identifier)
        return@forEach
      }

      // Uses equals on the Cardreader values, so any changed field, such as battery or readiness,
      // produces an Updated emission.
      if (prevReader != currentReader) {
        cardreadersStateRelay.accept(
            CardreadersState(
                previousAndCurrent.current,
                CardreadersState.StateUpdateReason.CardreaderUpdated(
                    previousCardreader = prevReader,
                    currentCardreader = currentReader
                )
            )
        )
      }
    }
  }

  fun onResume() {
    msFactory.minesweeper.onResume()
    cardReaderPauseAndResumer.onResume()
  }

  fun onPause() {
    msFactory.minesweeper.onPause()
    cardReaderPauseAndResumer.onPause()
  }

  /**
   * CompositeDisposable.clear disposes the current subscriptions but leaves the container usable,
   * which lets a later initialize add new ones.
   */
  override fun destroy() {
    subs.clear()
    legacyCardReaderInitializer.destroy()
    initializationStateRelay.accept(InitializationStatus.NOT_INITIALIZED)
    cardreadersStateRelay.accept(
        CardreadersState(listOf(), CardreadersState.StateUpdateReason.NoChange)
    )
  }

  /**
   * Returns a cold Observable: each subscription starts its own scan and timer. Every found device
   * is appended, and the whole list so far is emitted each time, so the last emission before
   * completion holds every device seen. The result is always Success.
   */
  override fun discoverBleCardreaders(
    timeoutMillis: Int
  ): BleOperationResult<Observable<List<BleCardreaderIdentifier>>> {
    val cardreaders = Observable.create<List<BleCardreaderIdentifier>> { emitter ->
      val subs = CompositeDisposable()
      val cardreaders = mutableListOf<BleCardreaderIdentifier>()
      subs.add(
          bleScanner.startSearch()
              .map { device ->
                cardreaders += BleCardreaderIdentifier(
                    address = device.address,
                    name = device.name ?: ""
                )
                // toList emits a copy, so later appends do not change lists that were already
                // emitted downstream.
                emitter.onNext(cardreaders.toList())
              }
              .subscribe()
      )
      // End the discovery once the timeout has passed
      subs.add(
          Observable.timer(timeoutMillis.toLong(), TimeUnit.MILLISECONDS, computationScheduler)
              .subscribe { emitter.onComplete() }
      )
      // Disposing the subscriber stops the scan subscription and the timer together.
      emitter.setDisposable(subs)
    }
    return BleOperationResult.Success(cardreaders)
  }

  /**
   * Stops the scanner only; an active discovery Observable still completes when its timer fires.
   */
  override fun cancelBleDiscovery() {
    bleScanner.stopSearch()
  }

  /**
   * A factory reader is created only when none exists for the address, which avoids a second
   * connection. In both cases the caller gets pairing state derived from cardreadersStateRelay for
   * this identifier.
   */
  override fun connect(
    cardreader: BleCardreaderIdentifier
  ): BleOperationResult<Observable<PairingState>> {
    return if (!cardReaderFactory.hasCardReaderWithAddress(cardreader.address)) {
      cardReaderFactory.forBle(bluetoothUtils.asWirelessConnection(cardreader))
      toPairingStateForReader(cardreadersStateRelay, cardreader)
    } else {
      Timber.d("Skipping connection for already-created cardreader $cardreader")
      toPairingStateForReader(cardreadersStateRelay, cardreader)
    }
  }

  /**
   * Destroys every hub reader whose info address matches. Readers with null info never match, and
   * no match means nothing happens.
   */
  override fun disconnect(cardreader: BleCardreaderIdentifier) {
    val cardreaderHandles = cardReaderHub.cardReaders.filter { cr ->
        cr.cardReaderInfo?.address == cardreader.address
    }
    cardreaderHandles.forEach {
      cardReaderFactory.destroy(it.id)
    }
  }

  /**
   * For each matching handle, it calls forget, destroys the reader and unpairs the address.
   * Unpairing therefore runs once per matching handle and not at all when none match.
   */
  override fun forget(cardreader: BleCardreaderIdentifier) {
    val cardreaderHandles = cardReaderHub.cardReaders.filter { cr ->
        cr.cardReaderInfo?.address == cardreader.address
    }
    cardreaderHandles.forEach {
      it.forget()
      cardReaderFactory.destroy(it.id)
      bluetoothUtils.unpairDevice(cardreader.address)
    }
  }

  /**
   * Only readers whose secure session is ABORTED are reinitialized; readers in any other state, or
   * with null info, are left alone.
   */
  override fun retrySecureSession() {
    val failedReaders = cardReaderHub.cardReaders.filter { cardReader ->
        cardReader.cardReaderInfo?.secureSessionState == ABORTED
    }
    failedReaders.forEach(CardReader::reinitializeSecureSession)
  }

  override fun isInitialized(): Boolean {
    return initializationStateRelay.value is INITIALIZED
  }

  override fun getInitializationState(): Observable<InitializationStatus> {
    return initializationStateRelay
  }

  /**
   * Resolves in stages, and each missing piece gives a result. No identifier drops the state. BLE
   * disconnected becomes Searching even without reader info. Missing info or reader type drops it.
   * UNKNOWN becomes an R4 magstripe reader. No reader handle gives Searching, and an unmapped type
   * gives Connecting. Only after that is the full ReaderState type examined.
   */
  private fun ReaderState.asCardreaderOrNull(): Cardreader? {
    val identifier = this.identifier() ?: return null
    // Checked before cardReaderInfo, because a disconnected BLE reader may have no info yet but
    // should still be listed.
    if (type == READER_BLE_DISCONNECTED) return Cardreader.Searching(identifier)
    val readerInfo = cardReaderInfo ?: return null
    val readerType = readerInfo.readerType ?: return null
    when (readerType) {
      UNKNOWN -> return ConnectedMagstripe(identifier, CardreaderType.R4)
      // Smart readers are handled below
      R12, R6, X2, T2 -> {}
      else -> return null
    }
    // X2 readers use the single branRemoteCardReader instead of a hub lookup by id; the elvis
    // applies to the result of the whole if expression.
    val cardreaderId = readerInfo.cardReaderId
    // Handle BRAN remote card reader
    val cardReader =
      if (readerInfo.readerType == X2) branRemoteCardReader else cardReaderHub.getCardReader(
          cardreaderId
      )
      // no reader handle yet, wait for reader to get created
      ?: return Cardreader.Searching(identifier)
    val cardreaderType = readerInfo.toCardreaderType() ?: return Connecting(identifier)
    // Only messages whose cardReaderId matches this reader are kept.
    val messages =
      cardReaderListeners.paymentFeatureMessages()
          .filter { it.cardReaderId == cardreaderId }
          .map { it.message }
    return when (type) {
      null -> Cardreader.Searching(identifier)
      READER_STILL_BLE_PAIRING -> Connecting(identifier)
      READER_STILL_BLUETOOTH_PAIRING -> Connecting(identifier)
      READER_COMMS_CONNECTING -> Connecting(identifier)
      READER_BLE_DISCONNECTED -> Cardreader.Searching(identifier)
      READER_BLUETOOTH_DISCONNECTED -> Cardreader.Searching(
          identifier
      )
      READER_MIC_PERMISSION_MISSING -> Cardreader.Searching(identifier)
      // Every connected state, including error, tamper and firmware states, becomes a
      // ConnectedSmartLegacyCardreader; the detail goes into firmware and payment readiness
      // instead of separate Cardreader types.
      READER_SS_ESTABLISHING_SESSION, READER_SS_RENEWING_SESSION, READER_SS_OFFLINE_SWIPE_ONLY, READER_SS_FAILED, READER_SS_SERVER_DENIED, READER_BATTERY_DEAD, READER_BATTERY_LOW, READER_FWUP_ERROR, READER_KEY_INJECTION_FAILED, READER_TAMPERED, READER_TMS_INVALID, READER_CHECKING_SERVER_FOR_FWUP, READER_KEY_INJECTION_STARTED, READER_IS_FWUP_REBOOTING, READER_APPLYING_BLOCKING_AND_REBOOTING_FWUP_BUNDLE, READER_APPLYING_BLOCKING_FWUP_BUNDLE, READER_READY -> {
        val fwUpdateProgress = getFirmwareProgress()
        // Only firmware-related states change firmware readiness, and the rest report NotUpdating.
        // Checking the server and rebooting count as non-blocking here; applying a bundle counts
        // as blocking.
        val firmwareUpdateReadiness: FirmwareUpdateReadiness = when (type) {
          READER_CHECKING_SERVER_FOR_FWUP -> UpdatingNonBlocking(fwUpdateProgress)
          READER_FWUP_ERROR -> FirmwareUpdateReadiness.NotReady.NotReadyFailed
          READER_APPLYING_BLOCKING_AND_REBOOTING_FWUP_BUNDLE -> UpdatingBlocking(
              fwUpdateProgress
          )
          READER_APPLYING_BLOCKING_FWUP_BUNDLE -> UpdatingBlocking(fwUpdateProgress)
          READER_IS_FWUP_REBOOTING -> UpdatingNonBlocking(fwUpdateProgress)
          else -> NotUpdating
        }
        // Missing serial number or firmware version become the literal "unknown" and not null.
        val serialNumber = readerInfo.hardwareSerialNumber ?: "unknown"
        val firmwareVersion = readerInfo.firmwareVersion ?: "unknown"
        val cardreaderMessages = Messages(messages, cardReader)
        val paymentReadiness = getPaymentReadiness(readerInfo, cardreaderType)
        val batteryState = toBatteryState(readerInfo, cardreaderType)
        val cardIsPresent = readerInfo.isCardPresent
        val tamperState = readerInfo.v2TamperState ?: NotTampered
        ConnectedSmartLegacyCardreader(
            identifier,
            cardreaderType,
            serialNumber,
            firmwareVersion,
            firmwareUpdateReadiness,
            cardreaderMessages,
            paymentReadiness,
            batteryState,
            cardIsPresent,
            tamperState
        )
      }
    }
  }

  /**
   * Works in three steps. First, the feature-flag gate applies. Then the ReaderState type maps to
   * a base readiness, and a Ready base is refined by payment and dipped-card checks. Finally, the
   * result is spread across the four PaymentReadiness slots according to reader model.
   */
  private fun ReaderState.getPaymentReadiness(
    readerInfo: CardReaderInfo,
    cardreaderType: CardreaderType
  ): PaymentReadiness {
    // Handle feature flag for disabling R6 and R12
    if (readerInfo.readerType == R6 && !features.isEnabled(USE_R6) ||
        readerInfo.readerType == R12 && !features.isEnabled(USE_R12)
    ) {
      return PaymentReadiness.NOT_CONNECTED
    }

    val baseReadiness: Readiness = when (type) {
      null -> NotConnected
      READER_BLE_DISCONNECTED -> NotConnected
      READER_BLUETOOTH_DISCONNECTED -> NotConnected
      READER_COMMS_CONNECTING -> NotConnected
      // A low battery still allows payments; only a dead battery counts as not connected.
      READER_BATTERY_LOW -> Ready()
      READER_STILL_BLE_PAIRING -> NotConnected
      READER_STILL_BLUETOOTH_PAIRING -> NotConnected
      READER_MIC_PERMISSION_MISSING -> NotConnected
      READER_BATTERY_DEAD -> NotConnected
      READER_TMS_INVALID -> NotConnected
      READER_KEY_INJECTION_FAILED -> NotConnected
      READER_FWUP_ERROR -> NotConnected
      READER_SS_ESTABLISHING_SESSION -> NotReady.SecureSessionNotReady(WaitingForSecureSession)
      READER_SS_RENEWING_SESSION -> NotReady.SecureSessionNotReady(WaitingForSecureSession)
      // The reader's own deny reason is used when present, otherwise ServerError.
      READER_SS_SERVER_DENIED -> NotReady.SecureSessionNotReady(
          readerInfo.v2SecureSessionDeny ?: ServerError
      )
      READER_SS_FAILED -> NotReady.SecureSessionNotReady(ServerError)
      READER_TAMPERED -> NotReady.Tampered
      READER_READY -> Ready()
      // Offline swipe-only still counts as Ready for payments.
      READER_SS_OFFLINE_SWIPE_ONLY -> Ready()
      // Unlike firmware readiness, payment readiness treats every firmware and key-injection state
      // here as UpdatingBlocking.
      READER_CHECKING_SERVER_FOR_FWUP -> NotReady.FirmwareUpdateNotReady(
          UpdatingBlocking(
              getFirmwareProgress()
          )
      )
      READER_KEY_INJECTION_STARTED -> NotReady.FirmwareUpdateNotReady(
          UpdatingBlocking(
              getFirmwareProgress()
          )
      )
      READER_IS_FWUP_REBOOTING -> NotReady.FirmwareUpdateNotReady(
          UpdatingBlocking(getFirmwareProgress())
      )
      READER_APPLYING_BLOCKING_AND_REBOOTING_FWUP_BUNDLE -> NotReady.FirmwareUpdateNotReady(
          UpdatingBlocking(getFirmwareProgress())
      )
      READER_APPLYING_BLOCKING_FWUP_BUNDLE -> NotReady.FirmwareUpdateNotReady(
          UpdatingBlocking(getFirmwareProgress())
      )
    }

    // Only a Ready base is refined, and being in a payment wins over a stale dipped card. Example:
    // READER_BATTERY_LOW gives Ready(), and with isInPayment true the result is
    // NotReady.InPayment.
    val readiness = if (baseReadiness is Ready) {
      when {
        readerInfo.isInPayment -> NotReady.InPayment
        dippedCardTracker.mustReinsertDippedCard() -> NotReady.StaleDippedCard
        else -> baseReadiness
      }
    } else {
      baseReadiness
    }

    // The same readiness fills the slots each model supports, and the rest get NotConnected. R6
    // fills the first and third slots; R12, X2 and T2 fill the first three; R12C, X2B and T2B fill
    // all four. R4 throws instead of returning.
    return when (cardreaderType) {
      CardreaderType.R4 -> throw IllegalArgumentException("R4 is not a smart cardreader")
      CardreaderType.R6 -> PaymentReadiness(
          readiness,
          NotConnected,
          readiness,
          NotConnected
      )
      CardreaderType.R12, CardreaderType.X2, CardreaderType.T2 -> PaymentReadiness(
          readiness,
          readiness,
          readiness,
          NotConnected
      )
      CardreaderType.R12C, CardreaderType.X2B, CardreaderType.T2B -> PaymentReadiness(
          readiness,
          readiness,
          readiness,
          readiness
      )
    }
  }
}
