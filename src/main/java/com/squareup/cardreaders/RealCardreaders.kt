/*
 * Manages the card reader sources for the app and publishes the initialization status and the
 * combined reader state. initialize loads the native libraries, directly or through the listener
 * callbacks, and then continueInitAfterLibraryLoading creates sources for the audio, internal and
 * saved readers through connectTo. Each source reports changes through onStatusUpdate, which
 * rebuilds the list in cardreadersStateRelay from knownCardreaders. Changes to knownCardreaders
 * are written back to the store, but only for BLE readers. Public operations other than initialize
 * need a status other than NOT_INITIALIZED, and initialize can run again only after destroy.
 */
package com.squareup.cardreaders

import android.annotation.SuppressLint
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.blescan.BleOperationResult
import com.squareup.cardreader.BluetoothUtils
import com.squareup.cardreader.loader.LibraryLoader
import com.squareup.cardreader.loader.LibraryLoader.LibraryLoaderListener
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.cardreaders.Cardreaders.InitializationStatus
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.ms.MsFactory
import com.squareup.thread.Main
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import shadow.timber.log.Timber

/**
 * Real implementation of [Cardreaders].
 */
@SingleIn(AppScope::class)
internal class RealCardreaders @Inject constructor(
  private val cardreaderWorkflowRunnerFactory: CardreaderWorkflowRunnerFactory,
  @Main private val coroutineContext: CoroutineContext,
  private val savedCardreaders: CardreaderStore,
  private val supportedCardreaders: SupportedCardreaders,
  private val libraryLoader: LibraryLoader,
  private val msFactory: MsFactory,
  private val bleUtils: BluetoothUtils,
  private val bleCardreaderSearcher: BleCardreaderSearcher,
  private val retrySecureSession: SecureSessionRetryRequests,
  private val lifecycleListener: CardreadersLifecycleListener,
) : Cardreaders, LibraryLoaderListener {

  /**
   * Start by broadcasting the not initialized status
   */
  private var initializationStateRelay = BehaviorRelay.createDefault<InitializationStatus>(
      InitializationStatus.NOT_INITIALIZED
  )

  /**
   * Caches the last published state for new subscribers.
   */
  private var cardreadersStateRelay = BehaviorRelay.createDefault(
      CardreadersState(
          allCardreaders = listOf(),
          updateReason = CardreadersState.StateUpdateReason.NoChange
      )
  )

  /**
   * Every change replaces the whole map. Once initialization finishes, each new map is also
   * written to the saved reader store.
   */
  private val knownCardreaders = BehaviorRelay.createDefault<Map<CardreaderIdentifier, CardreaderSource>>(
      emptyMap()
  )

  /**
   * Known readers whose source was stopped by disconnect and must be recreated on connect.
   */
  private val disconnectedCardreaders = mutableSetOf<CardreaderIdentifier>()

  /**
   * Holds the subscriptions made in continueInitAfterLibraryLoading. destroy clears them, so a
   * later initialization adds fresh ones.
   */
  private val subs = CompositeDisposable()

  /**
   * Initialize Cardreaders library (begin it searching for card readers)
   */
  @SuppressLint("CheckResult")
  override fun initialize(params: CardreaderInitParameters) {
    Timber.d("init")
    // Any Happy status blocks a second call until destroy resets the status.
    if (initializationStateRelay.value is InitializationStatus.Happy) {
      throw IllegalStateException(
          "Already initialized (or initializing).  " +
              "A call to destroy is required to re-initialize."
      )
    }
    // The previous status is read before INITIALIZING is published, so an earlier failure is
    // published again and the library load is not retried. destroy never overwrites a failure, so
    // it persists.
    val existingInitializationState = initializationStateRelay.value
    initializationStateRelay.accept(InitializationStatus.INITIALIZING(params))

    if (existingInitializationState is InitializationStatus.FAILED_TO_INITIALIZE) {
      // Restore the previous failure state
      initializationStateRelay.accept(existingInitializationState)
      return
    }
    // If the libraries are already loaded, initialization finishes synchronously. Otherwise
    // onLibrariesLoaded or onLibrariesFailedToLoad carries it on later.
    if (libraryLoader.isLoaded) {
      continueInitAfterLibraryLoading()
    } else {
      libraryLoader.addLibraryLoadedListener(this)
      libraryLoader.load()
    }
  }

  override fun isInitialized(): Boolean {
    return initializationStateRelay.value is InitializationStatus.INITIALIZED
  }

  private fun continueInitAfterLibraryLoading() {
    // Only continue if initialization is still in progress.
    if (initializationStateRelay.value !is InitializationStatus.INITIALIZING) {
      return
    }
    val params = (initializationStateRelay.value as InitializationStatus.INITIALIZING).params
    // This is published before the connectTo calls below, because connectTo needs a Happy status
    // and reads params from it.
    initializationStateRelay.accept(InitializationStatus.INITIALIZED(params))

    if (!msFactory.isInitialized) {
      msFactory.initialize()
    }

    if (supportedCardreaders.audio) {
      connectTo(CardreaderIdentifier.AudioCardreaderIdentifier(name = "Headset Reader"))
    }

    if (supportedCardreaders.internalSpe) {
      connectTo(
          CardreaderIdentifier.InternalCardreaderIdentifier(name = "Square Reader")
      )
    }

    // Forwards each resume or pause emission to the minesweeper of msFactory.
    subs.add(lifecycleListener.isResumed().subscribe { isResumed ->
      if (isResumed) onResume() else onPause()
    })

    // Every emission of saved readers calls connectTo for each reader. Readers already in
    // knownCardreaders are skipped there.
    subs.add(
        savedCardreaders.savedCardreaders()
            .subscribe { savedReaders ->
              for (cardreader in savedReaders.cardreaders) {
                Timber.d("connect to saved cardreader: %s", cardreader)
                connectTo(cardreader.identifier)
              }
            }
    )

    // BehaviorRelay replays its current map on subscribe, so this writes once immediately and
    // again on every change. Only BLE identifiers are kept, with empty metadata. For example, a
    // map holding the audio reader and one BLE reader is stored as a set of one.
    subs.add(knownCardreaders.subscribe { cardreaderBufferReaderMap ->
      savedCardreaders.storeCardreaders(
          SavedCardreaders(
              cardreaderBufferReaderMap.values.mapNotNull {
                when (it.id) {
                  is CardreaderIdentifier.BleCardreaderIdentifier -> {
                    SavedCardreader(it.id, SavedCardreaderMetadata())
                  }

                  else -> null
                }
              }
                  .toSet()
          )
      )
    })
  }

  fun onResume() {
    msFactory.minesweeper.onResume()
  }

  fun onPause() {
    msFactory.minesweeper.onPause()
  }

  override fun destroy() {
    assertInitializationBegun()
    bleCardreaderSearcher.cancelBleDiscovery()
    subs.clear()

    // Stops every source before the map is cleared, including sources already stopped by
    // disconnect.
    knownCardreaders.value!!.values.forEach { it.stop() }

    cardreadersStateRelay.accept(CardreadersState(emptyList(), CardreadersState.StateUpdateReason.NoChange))
    // Forget all known card readers.
    knownCardreaders.accept(emptyMap())
    disconnectedCardreaders.clear()

    // Keeping FAILED_TO_INITIALIZE makes the next initialize report the failure again.
    if (initializationStateRelay.value !is InitializationStatus.FAILED_TO_INITIALIZE) {
      initializationStateRelay.accept(InitializationStatus.NOT_INITIALIZED)
    }
  }

  override fun retrySecureSession() {
    retrySecureSession.retrySecureSession()
  }

  /**
   * Connect to a card reader session.
   */
  private fun connectTo(cardreaderIdentifier: CardreaderIdentifier) {
    // Throws IllegalStateException unless initialization has reached a Happy status.
    check(initializationStateRelay.value is InitializationStatus.Happy)

    val existingCr = knownCardreaders.value!!
    // Returns early for a duplicate identifier, so one identifier has at most one source.
    if (existingCr.containsKey(cardreaderIdentifier)) return

    val workflowRunner = cardreaderWorkflowRunnerFactory.create(
        cardreaderIdentifier,
        coroutineContext,
        (initializationStateRelay.value as InitializationStatus.Happy).params
    )

    // The source reports through onStatusUpdate, and each report rebuilds the whole reader list.
    val newSource = CardreaderSource(
        cardreaderIdentifier,
        workflowRunner,
        this::onStatusUpdate
    )
    // The map is updated before start, so a status report sent during start already finds this
    // source in knownReaderStates.
    knownCardreaders.accept(existingCr + (newSource.id to newSource))
    newSource.start()
  }

  /**
   * Starts searching for BLE CardReaders.
   */
  override fun discoverBleCardreaders(
    timeoutMillis: Int
  ): BleOperationResult<Observable<List<CardreaderIdentifier.BleCardreaderIdentifier>>> {
    assertInitializationBegun()

    return bleCardreaderSearcher.discoverBleCardreaders(timeoutMillis)
  }

  /**
   * Cancels an in-progress BLE search.
   */
  override fun cancelBleDiscovery() {
    assertInitializationBegun()

    bleCardreaderSearcher.cancelBleDiscovery()
  }

  /**
   * Connects to the specified [CardreaderIdentifier.BleCardreaderIdentifier].
   * Can be successful even if the device is already connected.
   *
   * Returns [BleOperationResult.Failed.BleNotSupported], [BleOperationResult.Failed.BleDisabled],
   * or [BleOperationResult.Failed.BlePermissionNotGranted] if we encountered an error.
   *
   * Otherwise returns the [PairingState] updates of the specified
   * [CardreaderIdentifier.BleCardreaderIdentifier].
   */
  override fun connect(
    cardreader: CardreaderIdentifier.BleCardreaderIdentifier
  ): BleOperationResult<Observable<PairingState>> {
    assertInitializationBegun()

    // Checks run in this order and the first failing one is returned: unsupported, then disabled,
    // then missing permission.
    if (!bleUtils.supportsBle() || !supportedCardreaders.ble) {
      return BleOperationResult.Failed.BleNotSupported
    }
    if (!bleUtils.isEnabled) {
      return BleOperationResult.Failed.BleDisabled
    }
    if (!bleUtils.hasPermission()) {
      return BleOperationResult.Failed.BlePermissionNotGranted
    }

    // A reader stopped by disconnect is still in the map. Removing it stops connectTo from
    // returning early, so a fresh source is created.
    if (disconnectedCardreaders.remove(cardreader)) {
      knownCardreaders.accept(knownCardreaders.value!! - cardreader)
    }
    connectTo(cardreader)
    // The wrapped Observable starts from the relay's cached state and emits only the states for
    // this reader.
    return cardreadersStateRelay.toPairingStateForReader(cardreader)
  }

  /**
   * Disconnects from connected [CardreaderIdentifier.BleCardreaderIdentifier], but keeps the pairing.
   */
  override fun disconnect(cardreader: CardreaderIdentifier.BleCardreaderIdentifier) {
    assertInitializationBegun()

    // Stops the source but keeps it in the map, so it remains known. An unknown identifier changes
    // nothing.
    knownCardreaders.value!![cardreader]?.stop()
    if (knownCardreaders.value!!.containsKey(cardreader)) disconnectedCardreaders.add(cardreader)
  }

  /**
   * Removes a previously paired reader. Disconnects any existing connection.
   * Ignored if the device isn't a known reader.
   */
  override fun forget(cardreader: CardreaderIdentifier.BleCardreaderIdentifier) {
    assertInitializationBegun()
    val cr = knownCardreaders.value!!

    // Removing the reader from the map first drops it from the saved store through the
    // subscription. Then it is stopped and unpaired.
    cr[cardreader]?.let {
      knownCardreaders.accept(cr - it.id)
      disconnectedCardreaders.remove(cardreader)

      it.stop()
      bleUtils.unpairDevice(cardreader.address)
    }
  }

  override fun getErrors(): Observable<Error> {
    TODO()
  }

  override val initializationState: Observable<InitializationStatus> = initializationStateRelay

  private fun onStatusUpdate(updateReason: CardreadersState.StateUpdateReason) {
    cardreadersStateRelay.accept(CardreadersState(knownReaderStates(), updateReason))
  }

  override val cardreadersState: Observable<CardreadersState> = cardreadersStateRelay

  /**
   * Readers without a state are dropped, and so are idle readers that are not BLE. For example, an
   * idle audio reader and an idle BLE reader give a list holding only the BLE reader.
   */
  private fun knownReaderStates(): List<Cardreader> {
    return knownCardreaders.value!!
        .values
        .map { it.state }
        .filterNotNull()
        .filter {
          it.identifier.showWhenDisconnected() ||
              it !is Cardreader.Idle
        }
  }

  private fun assertInitializationBegun() {
    // Passes for INITIALIZING, INITIALIZED and FAILED_TO_INITIALIZE, so these calls are allowed
    // even after a failure.
    check(initializationStateRelay.value != InitializationStatus.NOT_INITIALIZED) {
      "Expected to be initialized"
    }
  }

  override fun onLibrariesLoaded() {
    Timber.d("onLibrariesLoaded")
    continueInitAfterLibraryLoading()
  }

  override fun onLibrariesFailedToLoad(reportedAbi: String?) {
    // A missing ABI is reported as an empty string. Because the status is now a failure, the
    // assertion in destroy passes and destroy keeps the failure status.
    val abi: String = reportedAbi ?: ""
    initializationStateRelay.accept(InitializationStatus.FAILED_TO_INITIALIZE(abi))
    destroy()
  }
}
