/*
 * A queued task that uploads a payment's signature. payment builds it from a payment id and
 * signature text, and injectTask fills the transient PaymentService from the component.
 * receivedResponse then wraps each field as a text/plain part for PaymentService.sign. toString
 * and secureCopyWithoutPIIForLogs keep the signature text out of logs by showing only its length
 * or a placeholder.
 */
package com.squareup.queue;

import androidx.annotation.NonNull;

import com.squareup.receiving.ReceivedResponse;
import com.squareup.server.SimpleResponse;
import com.squareup.server.payment.PaymentService;
import com.squareup.util.Strings;

import io.reactivex.Single;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import shadow.mortar.MortarScope;
import shadow.okhttp3.MediaType;
import shadow.okhttp3.RequestBody;

/**
 * Task to sign off on a payment. Sends a copy of the signature to the server.
 */
public class Sign extends Retrofit2Task<SimpleResponse, TransactionTasksComponent>
    implements LoggedInTransactionTask {
  private static final long serialVersionUID = 0L;
  /**
   * The one media type shared by every request part that receivedResponse builds.
   */
  private static final MediaType textPlain = MediaType.get("text/plain");

  public final String paymentId;

  @Deprecated
  final String billId;

  final String tenderId;
  public final String signatureData;

  public static Sign payment(String paymentId, String signatureData) {
    return new Sign(paymentId, null, null, signatureData);
  }

  /**
   * Transient, so it is not part of the serialized task. injectTask must run before
   * receivedResponse, which dereferences it.
   */
  @Inject transient PaymentService paymentService;

  private Sign(String paymentId, String billId, String tenderId, String signatureData) {
    // Exactly one of paymentId and billId must be set.
    if (Strings.isBlank(paymentId) == Strings.isBlank(billId)) {
      throw new IllegalArgumentException("Must set one and only one of paymentId and billId");
    }

    this.paymentId = paymentId;
    this.billId = billId;
    this.tenderId = tenderId;
    this.signatureData = signatureData;
  }

  /**
   * Used only by secureCopyWithoutPIIForLogs. It keeps the three ids, swaps non-null signature
   * data for a fixed placeholder and leaves null as null. It skips the id check, which the source
   * instance already passed.
   */
  private Sign(Sign sign) {
    this.paymentId = sign.paymentId;
    this.billId = sign.billId;
    this.tenderId = sign.tenderId;
    this.signatureData = sign.signatureData != null ? "REDACTED_signatureData" : null;
  }

  @Override protected void injectTask(@NonNull TransactionTasksComponent component,
      @NonNull MortarScope scope) {

    component.inject(this);
  }

  @Override protected @NotNull Single<ReceivedResponse<SimpleResponse>> receivedResponse() {
    RequestBody paymentIdPart = RequestBody.create(textPlain, paymentId);
    // Optional parts are passed as null when their field is null, and the fourth argument to sign
    // is always null here.
    RequestBody billIdPart = billId != null ? RequestBody.create(textPlain, billId) : null;
    RequestBody tenderIdPart = tenderId != null ? RequestBody.create(textPlain, tenderId) : null;
    RequestBody signaturePart =
        signatureData != null ? RequestBody.create(textPlain, signatureData) : null;
    return paymentService.sign(paymentIdPart, billIdPart, tenderIdPart, null, signaturePart)
        .receivedResponse();
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    // Prints the signature's length, e.g. "len 1200", or "[null]" when it is absent, never its
    // content.
    sb.append("Sign{")
        .append("paymentId='")
        .append(paymentId)
        .append(", signatureData len ")
        .append(signatureData != null ? String.valueOf(signatureData.length()) : "[null]")
        .append("}");
    return sb.toString();
  }

  @Override public Object secureCopyWithoutPIIForLogs() {
    return new Sign(this);
  }
}
