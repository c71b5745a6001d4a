/*
 * Bridges secure touch events in both directions between the feature and the card reader.
 * startForwardingEvents subscribes to three streams. Feature events go to whichever reader is
 * active at that moment, while reader events and enabled or disabled changes go back to the
 * feature. stopForwardingEvents disposes all three subscriptions, so it must follow a start;
 * calling it first throws because the lateinit fields are unset.
 */
package com.squareup.securetouch

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderListeners
import com.squareup.cardreader.dipper.ActiveCardReader
import com.squareup.logging.RemoteLog
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import shadow.timber.log.Timber

class RealSecureTouchEventForwarding @Inject constructor(
  private val secureTouchFeature: SecureTouchFeature,
  private val cardReaderListeners: CardReaderListeners,
  private val activeCardReader: ActiveCardReader
) : SecureTouchEventForwarding {
  private lateinit var eventsForReaderDisposable: Disposable
  private lateinit var secureTouchEventsDisposable: Disposable
  private lateinit var isSecureTouchEnabledDisposable: Disposable

  override fun startForwardingEvents() {
    eventsForReaderDisposable = secureTouchFeature.eventsForReader()
      .subscribe { value ->
        Timber.d(
          "RealSecureTouchEventForwarding: secure touch event for reader: %s",
          value
        )
        // The active reader is read for each event, so events follow whichever reader is current;
        // with none, the event is dropped and logged remotely instead of failing.
        val activeCardReaderNonNull: CardReader? = this.activeCardReader.activeCardReader
        if (activeCardReaderNonNull != null) {
          activeCardReaderNonNull.onSecureTouchApplicationEvent(
            value
          )
        } else {
          RemoteLog.w(
            ActiveCardReaderNullException(value)
          )
        }
      }

    secureTouchEventsDisposable = cardReaderListeners.secureTouchEvents().subscribe { value ->
      Timber.d(
        "RealSecureTouchEventForwarding: secure touch event for app: %s",
        value
      )
      secureTouchFeature.onSecureTouchFeatureEvent(value)
    }

    isSecureTouchEnabledDisposable = cardReaderListeners.isSecureTouchEnabled().subscribe { value ->
      Timber.d(
        "RealSecureTouchEventForwarding: isSecureTouchEnabled: %s",
        value
      )
      if (value) {
        secureTouchFeature.onSecureTouchEnabled()
      } else {
        secureTouchFeature.onSecureTouchDisabled()
      }
    }
  }

  override fun stopForwardingEvents() {
    eventsForReaderDisposable.dispose()
    secureTouchEventsDisposable.dispose()
    isSecureTouchEnabledDisposable.dispose()
  }

  /**
   * Used only as a remote log payload that carries the dropped event in its message; it is never
   * thrown.
   */
  private class ActiveCardReaderNullException(event: SecureTouchApplicationEvent) :
    Exception(
      "RA-35999: activeCardReader is null, likely because " +
        "the user removed their card. Dropping event: " + event
    )
}
