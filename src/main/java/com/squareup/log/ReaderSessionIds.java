package com.squareup.log;

import com.squareup.cardreader.CardReader;
import com.squareup.cardreader.CardReaderHub;
import com.squareup.cardreader.CardReaderId;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.util.Preconditions;
import com.squareup.util.Unique;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Tracks a session id per attached card reader and a payment session id per EMV payment.
 */
@SingleIn(AppScope.class)
public class ReaderSessionIds implements CardReaderHub.CardReaderAttachListener {

  /** Maps between card reader and session ids. */
  private final Map<CardReaderId, String> sessionIds = new LinkedHashMap<>();

  /** Maps between card reader and session ids, requires unique session id per EMV payment */
  private final Map<CardReaderId, String> paymentSessionIds = new LinkedHashMap<>();

  private final Unique unique;

  @Inject public ReaderSessionIds(Unique unique) {
    this.unique = unique;
  }

  /**
   * Returns null for a reader that was never added or has already been removed.
   */
  public String getSessionId(CardReaderId cardReaderId) {
    return sessionIds.get(cardReaderId);
  }

  @Override public void onCardReaderAdded(CardReader cardReader) {
    // Adding the same reader again replaces its old session id with a new one.
    sessionIds.put(cardReader.getId(), unique.generate());
  }

  /**
   * Removing a reader that was never added fails the state check. Its payment session id, if any,
   * is not cleared here.
   */
  @Override public void onCardReaderRemoved(CardReader cardReader) {
    Preconditions.checkState(sessionIds.containsKey(cardReader.getId()),
        "ReaderSessionIds::onCardReaderRemoved session ids doesn't contain card reader id");
    sessionIds.remove(cardReader.getId());
  }

  /** Generate a payment session id if not already started */
  public void onEmvPaymentStarted(CardReaderId cardReaderId) {
    // A repeated start keeps the existing id, so every event in one payment shares a single
    // payment session id.
    if (hasPaymentSessionId(cardReaderId)) {
      return;
    }

    paymentSessionIds.put(cardReaderId, unique.generate());
  }

  /** Remove a payment session id when an EMV payment is terminated */
  public void onEmvPaymentTerminated(CardReaderId cardReaderId) {
    // Terminating without a prior start fails the state check.
    Preconditions.checkState(hasPaymentSessionId(cardReaderId),
        "ReaderSessionIds::onEmvPaymentTerminated payment session ids doesn't contain reader id");
    paymentSessionIds.remove(cardReaderId);
  }

  public boolean hasPaymentSessionId(CardReaderId cardReaderId) {
    return paymentSessionIds.containsKey(cardReaderId);
  }

  public String getPaymentSessionId(CardReaderId cardReaderId) {
    Preconditions.checkState(hasPaymentSessionId(cardReaderId),
        String.format("No PaymentSessionId for CardReader: %s", cardReaderId));

    return paymentSessionIds.get(cardReaderId);
  }
}
