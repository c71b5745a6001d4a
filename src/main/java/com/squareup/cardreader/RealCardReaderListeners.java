/*
 * Central registry through which card reader code reaches app-side callbacks and broadcasts reader
 * events as Rx streams. Single-slot listeners live in mutable fields that start at a shared unset
 * sentinel. Each set method replaces a slot, and each unset method puts the sentinel back instead
 * of null. Events flow one way: package code pushes them through the publish methods, and
 * observers subscribe through the Observable getters. The relays deliver each item synchronously
 * on the publishing thread. BLE pairing listeners are the only multi-listener slot and are kept in
 * a set.
 */
package com.squareup.cardreader;

import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.squareup.dipper.events.CardReaderDataEvent;
import com.squareup.dipper.events.DipperEvent;
import com.squareup.dipper.events.TmnEvent;
import com.squareup.securetouch.SecureTouchFeatureEvent;
import com.squareup.thread.enforcer.AndroidMainThreadEnforcer;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the listeners and event streams for the events coming from dipper.
 */
public class RealCardReaderListeners implements CardReaderListeners {

  //======================= Listeners
  private final PublishRelay<DipperEvent> dipperEventRelay = PublishRelay.create();
  /**
   * PublishRelays deliver only to observers subscribed when accept is called, so an event
   * published before a subscription is never seen by that subscriber. Relays also never emit
   * complete or error, so these streams do not terminate.
   */
  private final PublishRelay<CardReaderDataEvent> cardReaderDataEventRelay = PublishRelay.create();
  private final PublishRelay<PaymentFeatureMessageWrapper> paymentFeatureMessages =
      PublishRelay.create();
  private final PublishRelay<TmnEvent> tmnEventRelay = PublishRelay.create();
  private final PublishRelay<SecureTouchFeatureEvent> secureTouchEventRelay = PublishRelay.create();
  /**
   * BehaviorRelay replays its latest value to each new subscriber. It is created without a seed,
   * so subscribers see nothing until the first enabled or disabled publish.
   */
  private final BehaviorRelay<Boolean> isSecureTouchEnabledRelay = BehaviorRelay.create();

  /**
   * Copy-on-write set: each add or remove copies the backing array, so iterating the set or its
   * read-only view works on a snapshot and is not disturbed by concurrent changes. Adding the same
   * listener twice keeps one entry.
   */
  Set<BlePairingListener> blePairingListeners = new CopyOnWriteArraySet<>();
  /**
   * Every single-slot listener starts at the shared sentinel, so getters return a non-null object
   * until a caller explicitly sets null.
   */
  LibraryLoadErrorListener libraryLoadErrorListener = UnsetCardReaderListeners.UNSET_LISTENER;
  CardReaderStatusListener cardReaderStatusListener = UnsetCardReaderListeners.UNSET_LISTENER;
  FirmwareUpdater.Listener firmwareUpdateListener = UnsetCardReaderListeners.UNSET_LISTENER;
  MagSwipeListener magSwipeListener = UnsetCardReaderListeners.UNSET_LISTENER;
  EmvListener emvListener = UnsetCardReaderListeners.UNSET_LISTENER;
  NfcListener nfcListener = UnsetCardReaderListeners.UNSET_LISTENER;
  PaymentCompletionListener paymentCompletionListener = UnsetCardReaderListeners.UNSET_LISTENER;
  PinRequestListener pinRequestListener = UnsetCardReaderListeners.UNSET_LISTENER;
  ReaderEventLogger readerEventLogger = UnsetCardReaderListeners.UNSET_LISTENER;

  RealCardReaderListeners() {
  }

  @Override public MagSwipeListener getMagSwipeListener() {
    return magSwipeListener;
  }

  @Override public void setMagSwipeListener(MagSwipeListener magSwipeListener) {
    this.magSwipeListener = magSwipeListener;
  }

  @Override public void unsetMagSwipeListener() {
    // Unsetting restores the sentinel rather than null, matching the initial state; the other
    // unset methods follow the same rule.
    this.magSwipeListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public CardReaderStatusListener getCardReaderStatusListener() {
    return cardReaderStatusListener;
  }

  @Override public void setCardReaderStatusListener(
      CardReaderStatusListener cardReaderStatusListener) {
    this.cardReaderStatusListener = cardReaderStatusListener;
  }

  @Override public void unsetCardReaderStatusListener() {
    this.cardReaderStatusListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public EmvListener getEmvListener() {
    return emvListener;
  }

  @Override public void setEmvListener(EmvListener emvListener) {
    this.emvListener = emvListener;
  }

  @Override public void unsetEmvListener() {
    this.emvListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public NfcListener getNfcListener() {
    return nfcListener;
  }

  @Override public void setNfcListener(NfcListener nfcListener) {
    this.nfcListener = nfcListener;
  }

  @Override public void unsetNfcListener() {
    this.nfcListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public PaymentCompletionListener getPaymentCompletionListener() {
    return paymentCompletionListener;
  }

  @Override
  public void setPaymentCompletionListener(PaymentCompletionListener paymentCompletionListener) {
    this.paymentCompletionListener = paymentCompletionListener;
  }

  @Override public void unsetPaymentCompletionListener() {
    this.paymentCompletionListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public PinRequestListener getPinRequestListener() {
    return this.pinRequestListener;
  }

  @Override public void setPinRequestListener(PinRequestListener pinRequestListener) {
    this.pinRequestListener = pinRequestListener;
  }

  @Override public void unsetPinRequestListener() {
    this.pinRequestListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public FirmwareUpdater.Listener getFirmwareUpdateListener() {
    return this.firmwareUpdateListener;
  }

  @Override public void setFirmwareUpdateListener(FirmwareUpdater.Listener firmwareUpdateListener) {
    this.firmwareUpdateListener = firmwareUpdateListener;
  }

  @Override public void unsetFirmwareUpdateListener() {
    this.firmwareUpdateListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public LibraryLoadErrorListener getLibraryLoadErrorListener() {
    return this.libraryLoadErrorListener;
  }

  @Override public void setLibraryLoadErrorListener(
      LibraryLoadErrorListener libraryLoadErrorListener) {
    this.libraryLoadErrorListener = libraryLoadErrorListener;
  }

  @Override public void unsetLibraryLoadErrorListener() {
    this.libraryLoadErrorListener = UnsetCardReaderListeners.UNSET_LISTENER;
  }

  @Override public Set<BlePairingListener> getBlePairingListeners() {
    // Returns a read-only live view, not a copy: later adds and removes show through it, and
    // mutating it throws UnsupportedOperationException.
    return Collections.unmodifiableSet(blePairingListeners);
  }

  @Override public void addBlePairingListener(BlePairingListener listener) {
    blePairingListeners.add(listener);
  }

  @Override public void removeBlePairingListener(BlePairingListener listener) {
    blePairingListeners.remove(listener);
  }

  /**
   * This slot has no unset method, so replacing it is the only way to change the logger.
   */
  @Override public void setReaderEventLogger(ReaderEventLogger readerEventLogger) {
    this.readerEventLogger = readerEventLogger;
  }

  @Override public ReaderEventLogger getReaderEventLogger() {
    return readerEventLogger;
  }

  @Override public Observable<DipperEvent> dipperEvents() {
    return dipperEventRelay;
  }

  @Override public Observable<CardReaderDataEvent> cardReaderDataEvents() {
    return cardReaderDataEventRelay;
  }

  @Override public Observable<TmnEvent> tmnEvents() {
    return tmnEventRelay;
  }

  @Override public void logPaymentFeatureEvent(ReaderEventLogger.PaymentFeatureEvent event) {
    // Forwards to whichever logger is current at call time, which is the sentinel until
    // setReaderEventLogger is called.
    readerEventLogger.logPaymentFeatureEvent(event);
  }

  /**
   * Unlike the dipper and card reader data publishers, this does not check the calling thread, so
   * TMN subscribers run on whatever thread publishes.
   */
  public void publishTmnEvent(TmnEvent tmnEvent) {
    tmnEventRelay.accept(tmnEvent);
  }

  public void publishDipperEvent(@NonNull DipperEvent event) {
    // Throws if called off the Android main thread before anything is emitted, so subscribers
    // receive these events synchronously on the main thread.
    AndroidMainThreadEnforcer.checkMainThread();
    dipperEventRelay.accept(event);
  }

  public void publishCardReaderDataEvent(@NonNull CardReaderDataEvent event) {
    AndroidMainThreadEnforcer.checkMainThread();
    cardReaderDataEventRelay.accept(event);
  }

  @Override public Observable<SecureTouchFeatureEvent> secureTouchEvents() {
    return secureTouchEventRelay;
  }

  @Override public Observable<Boolean> isSecureTouchEnabled() {
    return isSecureTouchEnabledRelay;
  }

  @Override public Observable<PaymentFeatureMessageWrapper> paymentFeatureMessages() {
    // hide() wraps the relay so subscribers cannot cast the returned Observable back to a relay
    // and push messages; the other stream getters return their relays directly.
    return this.paymentFeatureMessages.hide();
  }

  public void publishSecureTouchEvent(@NotNull SecureTouchFeatureEvent event) {
    secureTouchEventRelay.accept(event);
  }

  public void publishSecureTouchEnabled() {
    // Sends true to current subscribers and stores it as the value replayed to later ones.
    isSecureTouchEnabledRelay.accept(true);
  }

  public void publishSecureTouchDisabled() {
    isSecureTouchEnabledRelay.accept(false);
  }

  public void publishPaymentFeatureMessage(PaymentFeatureMessageWrapper protoFeatureMessage) {
    paymentFeatureMessages.accept(protoFeatureMessage);
  }
}
