/*
 * A queued task asking the server to send an SMS receipt to a stored phone referenced by id rather
 * than by number. The Builder collects the ids, and build runs a constructor that requires exactly
 * one of payment id and legacy bill id to be non-blank. That constructor also generates a random
 * UUID key when none was supplied. receivedResponse then hands all four values to
 * PaymentService.smsReceiptById.
 */
package com.squareup.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.PaymentType;
import com.squareup.receiving.ReceivedResponse;
import com.squareup.server.SimpleResponse;
import com.squareup.server.payment.PaymentService;
import com.squareup.util.Preconditions;
import com.squareup.util.Strings;

import io.reactivex.Single;

import java.util.UUID;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import shadow.mortar.MortarScope;

/**
 * Asks the server to send an SMS receipt for this payment to the phone number with the given id.
 */
public class SmsReceiptById extends Retrofit2Task<SimpleResponse, TransactionTasksComponent>
    implements LoggedInTransactionTask {

  private static final long serialVersionUID = 0L;

  private final String paymentId;

  @Deprecated
  private final String billId;
  private final String phoneId;
  private final String uniqueKey;

  /**
   * Transient, so it stays out of the serialized form. injectTask fills it through the component
   * before receivedResponse uses it.
   */
  @Inject transient PaymentService paymentService;

  public String getPaymentId() {
    return paymentId;
  }

  public String getPhoneId() {
    return phoneId;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  @Override protected void injectTask(@NonNull TransactionTasksComponent component,
      @NonNull MortarScope scope) {
    component.inject(this);
  }

  private SmsReceiptById(Builder builder) {
    this.paymentId = builder.paymentId;
    this.billId = builder.legacyBillId;
    this.phoneId = builder.phoneId;
    // The key is fixed at construction, so repeated receivedResponse calls on the same task always
    // send the same key.
    this.uniqueKey = builder.uniqueKey != null ? builder.uniqueKey : UUID.randomUUID().toString();
    // Same XOR rule as in SmsReceipt: exactly one of the two blank tests must be true, otherwise
    // checkState fails.
    Preconditions.checkState(Strings.isBlank(paymentId) ^ Strings.isBlank(billId),
        "Either paymentId or billId must be set.");
  }

  @Override protected @NotNull Single<ReceivedResponse<SimpleResponse>> receivedResponse() {
    return paymentService.smsReceiptById(paymentId, billId, phoneId, uniqueKey).receivedResponse();
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SmsReceiptById{");
    sb.append("paymentId='").append(paymentId).append('\'');
    sb.append(", billId='").append(billId).append('\'');
    sb.append(", phoneId='").append(phoneId).append('\'');
    sb.append(", uniqueKey='").append(uniqueKey).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override public Object secureCopyWithoutPIIForLogs() {
    // Returns this instance rather than a copy, so the log object is the live task, including its
    // injected service.
    return this;
  }

  public static class Builder {
    private String paymentId;

    @Deprecated private String legacyBillId;
    private String phoneId;
    private String uniqueKey;

    @Deprecated public Builder paymentIdOrLegacyBillId(String id,
        @Nullable PaymentType paymentType) {
      // BILL routes the id to legacyBillId, and any other type, or null, routes it to paymentId.
      if (paymentType == PaymentType.BILL) {
        this.legacyBillId = id;
      } else {
        this.paymentId = id;
      }
      return this;
    }

    public Builder paymentId(String id) {
      this.paymentId = id;
      return this;
    }

    public Builder phoneId(String phoneId) {
      this.phoneId = phoneId;
      return this;
    }

    /**
     * Package-private, so callers outside the package always get a generated key.
     */
    Builder uniqueKey(String uniqueKey) {
      this.uniqueKey = uniqueKey;
      return this;
    }

    public SmsReceiptById build() {
      return new SmsReceiptById(this);
    }
  }
}
