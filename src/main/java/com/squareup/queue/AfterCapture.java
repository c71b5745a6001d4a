/*
 * After a payment is captured, adds a signature task to the task queue when a signature is given.
 * It then either lets the future receipt enqueue its own work for that server id, or, when there
 * is no receipt, records the id in a preference.
 */
package com.squareup.queue;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.queue.retrofit.RetrofitQueue;
import com.squareup.settings.LastCapturePaymentId;

import javax.inject.Inject;

public class AfterCapture {
  private final Preference<String> lastCapturePaymentId;
  private final RetrofitQueue taskQueue;

  @Inject AfterCapture(@LastCapturePaymentId Preference<String> lastCapturePaymentId,
      @Tasks RetrofitQueue taskQueue) {
    this.lastCapturePaymentId = lastCapturePaymentId;
    this.taskQueue = taskQueue;
  }

  public void enqueueForCapturedPayment(String serverId, FutureReceipt futureReceipt,
      String signature) {
    if (signature != null) {
      taskQueue.add(Sign.payment(serverId, signature));
    }
    // The preference is written only when no receipt is pending, so a capture that has a receipt
    // leaves the stored id unchanged.
    if (futureReceipt == null) {
      lastCapturePaymentId.set(serverId);
    } else {
      futureReceipt.enqueue(taskQueue, serverId);
    }
  }
}
