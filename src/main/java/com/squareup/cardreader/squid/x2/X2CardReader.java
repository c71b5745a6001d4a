/*
 * Wraps a LocalCardReader and forwards most CardReader calls to it unchanged, adding one
 * operation, setDocked, that goes to a separate X2SystemFeatureLegacy instead. The TMN family of
 * calls, account-type selection and powerOff are not forwarded and throw at once, so callers must
 * not route those requests through this type. No state is kept beyond the two objects passed to
 * the constructor, and the wrapper adds no call order of its own: any ordering rules are those of
 * the wrapped reader.
 */
package com.squareup.cardreader.squid.x2;

import com.squareup.cardreader.CardReader;
import com.squareup.cardreader.CardReaderId;
import com.squareup.cardreader.CardReaderInfo;
import com.squareup.cardreader.EmvApplication;
import com.squareup.cardreader.LocalCardReader;
import com.squareup.cardreader.X2SystemFeatureLegacy;
import com.squareup.cardreader.lcr.CrPaymentAccountType;
import com.squareup.cardreader.lcr.CrsTmnBrandId;
import com.squareup.cardreader.protos.ReaderProtos;
import com.squareup.protos.client.tarkin.AssetUpdateResponse;
import com.squareup.securetouch.SecureTouchApplicationEvent;

/**
 * Decorates a local card reader, adding features that are only available on x2.
 */
public class X2CardReader implements CardReader {
  /**
   * Receives every forwarded reader call; identity and info also come from it, so this wrapper
   * reports the same id and info as the reader it wraps.
   */
  private final LocalCardReader localCardReader;
  /**
   * Used only for the docking state; no other method touches it.
   */
  private final X2SystemFeatureLegacy x2SystemFeature;

  public X2CardReader(LocalCardReader localCardReader, X2SystemFeatureLegacy x2SystemFeature) {
    this.localCardReader = localCardReader;
    this.x2SystemFeature = x2SystemFeature;
  }

  /**
   * Indicates to the X2SystemFeature whether the x2 reader is docked or not.
   *
   * @param isDocked true if the reader is docked, false otherwise
   */
  public void setDocked(boolean isDocked) {
    // Goes only to the system feature object; the local reader is not told about the dock state
    // here.
    x2SystemFeature.setDocked(isDocked);
  }

  @Override public CardReaderId getId() {
    return localCardReader.getId();
  }

  @Override public CardReaderInfo getCardReaderInfo() {
    return localCardReader.getCardReaderInfo();
  }

  @Override
  public void initializeFeatures(int deviceId, int features1, ReaderProtos.ReaderFeatureFlags features2) {
    localCardReader.initializeFeatures(deviceId, features1, features2);
  }

  @Override public void reset() {
    localCardReader.reset();
  }

  @Override public void identify() {
    localCardReader.identify();
  }

  @Override public void forget() {
    localCardReader.forget();
  }

  @Override public void requestPowerStatus() {
    localCardReader.requestPowerStatus();
  }

  @Override public void onTamperDataSent() {
    localCardReader.onTamperDataSent();
  }

  @Override public void onCoreDumpDataSent() {
    localCardReader.onCoreDumpDataSent();
  }

  @Override public void processFirmwareUpdateResponse(AssetUpdateResponse response) {
    localCardReader.processFirmwareUpdateResponse(response);
  }

  @Override public void reinitializeSecureSession() {
    localCardReader.reinitializeSecureSession();
  }

  @Override public void processSecureSessionMessageFromServer(byte[] serverMessage) {
    localCardReader.processSecureSessionMessageFromServer(serverMessage);
  }

  @Override public void abortSecureSession(AbortSecureSessionReason reason) {
    localCardReader.abortSecureSession(reason);
  }

  @Override public void enableSwipePassthrough(boolean enable) {
    localCardReader.enableSwipePassthrough(enable);
  }

  /**
   * Both amounts pass straight through; any check on their units or sign belongs to the local
   * reader.
   */
  @Override public void startPayment(long amount, long otherAmount) {
    localCardReader.startPayment(amount, otherAmount);
  }

  /**
   * Every TMN entry point, from this one through startTmnMiryo, throws
   * UnsupportedOperationException without touching the local reader, so no TMN transaction can
   * begin through this wrapper.
   */
  @Override public void startTmnPayment(CrsTmnBrandId tmnBrandId, String paymentType, long amount) {
    throw new UnsupportedOperationException("Not implemented");
  }
  @Override public void startTmnRefund(CrsTmnBrandId tmnBrandId, String paymentType, long amount) {
    throw new UnsupportedOperationException("Not implemented");
  }
  @Override public void startTmnCheckBalance(CrsTmnBrandId tmnBrandId, String paymentType, long amount) {
    throw new UnsupportedOperationException("Not implemented");
  }
  @Override public void startTmnTestPayment(CrsTmnBrandId tmnBrandId, String paymentType, long amount) {
    throw new UnsupportedOperationException("Not implemented");
  }
  @Override public void sendTmnDataToReader(byte[] data) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override public void ackTmnWriteNotify() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override public void cancelTmnRequest() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override public void startTmnMiryo(byte[] arqc, String autSign) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override public void sendPowerupHint(int totalTimeoutMs) {
    localCardReader.sendPowerupHint(totalTimeoutMs);
  }

  @Override public void startRefund(long originalAmount, long originalAuth) {
    localCardReader.startRefund(originalAmount, originalAuth);
  }

  @Override public void cancelPayment() {
    localCardReader.cancelPayment();
  }

  @Override public void selectApplication(EmvApplication emvApplication) {
    localCardReader.selectApplication(emvApplication);
  }

  /**
   * Throws IllegalStateException rather than the UnsupportedOperationException used by the other
   * unsupported calls, so a handler written for the latter will not catch it; the account type
   * never reaches the local reader.
   */
  @Override public void selectAccountType(CrPaymentAccountType emvAccountType) {
    throw new IllegalStateException("Not implemented");
  }
  /**
   * The ARPC array is handed over as given; this wrapper neither copies nor checks it.
   */
  @Override public void processARPC(byte[] arpc) {
    localCardReader.processARPC(arpc);
  }

  @Override public void onPinPadReset() {
    localCardReader.onPinPadReset();
  }

  /**
   * The key value passes through untouched; any range rule belongs to the local reader.
   */
  @Override public void onPinDigitEntered(int key) {
    localCardReader.onPinDigitEntered(key);
  }

  @Override public void onPinBypass() {
    localCardReader.onPinBypass();
  }

  @Override public void submitPinBlock() {
    localCardReader.submitPinBlock();
  }

  @Override public void onSecureTouchApplicationEvent(SecureTouchApplicationEvent event) {
    localCardReader.onSecureTouchApplicationEvent(event);
  }

  /**
   * Throws without calling the local reader, so this type offers no way to power the reader off.
   */
  @Override
  public void powerOff() {
    throw new UnsupportedOperationException("powerOff not supported.");
  }
}
