/*
 * A queued task asking the server to send an SMS receipt. Instances come only from the Builder,
 * whose build runs a constructor that requires exactly one of payment id and legacy bill id to be
 * non-blank. That constructor also generates a random UUID key when none was given.
 * receivedResponse passes every field to PaymentService.smsReceipt. secureCopyWithoutPIIForLogs
 * goes back through toBuilder, so the copy keeps the same ids, flag and key with the phone
 * replaced.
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
 * Asks the server to send an SMS receipt for this payment to the given phone number.
 */
public class SmsReceipt extends Retrofit2Task<SimpleResponse, TransactionTasksComponent>
    implements LoggedInTransactionTask {

  private static final long serialVersionUID = 0L;

  private final String paymentId;

  @Deprecated
  private final String billId;
  private final String phone;
  private final boolean resend;
  /**
   * Sent with every request. It is fixed at construction and carried over by toBuilder, so the log
   * copy has the same key as the original.
   */
  private final String uniqueKey;

  @Inject transient PaymentService paymentService;

  /**
   * Creates a task to resend the SMS receipt of the given payment to the given phone number.
   */
  public static SmsReceipt taskToResend(String paymentId, @Nullable String phone) {
    // Validates paymentId with Preconditions.nonBlank before the builder sees it and forces resend
    // to true. The phone may be null.
    return new Builder().paymentId(Preconditions.nonBlank(paymentId, "paymentId")).phone(phone)
        .resend(true)
        .build();
  }

  public String getPaymentId() {
    return paymentId;
  }

  public String getPhone() {
    return phone;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  @Override protected void injectTask(@NonNull TransactionTasksComponent component,
      @NonNull MortarScope scope) {
    component.inject(this);
  }

  private SmsReceipt(Builder builder) {
    this.paymentId = builder.paymentId;
    this.billId = builder.legacyBillId;
    this.phone = builder.phone;
    this.resend = builder.resend;
    this.uniqueKey = builder.uniqueKey != null ? builder.uniqueKey : UUID.randomUUID().toString();
    // The XOR holds only when the two blank tests differ. Both ids blank fails, and so does
    // paymentId "p1" together with billId "b1".
    Preconditions.checkState(Strings.isBlank(paymentId) ^ Strings.isBlank(billId),
        "Either paymentId or billId must be set.");
  }

  private Builder toBuilder() {
    return new Builder().paymentId(paymentId)
        .legacyBillId(billId)
        .phone(phone)
        .resend(resend)
        .uniqueKey(uniqueKey);
  }

  @Override protected @NotNull Single<ReceivedResponse<SimpleResponse>> receivedResponse() {
    return paymentService.smsReceipt(paymentId, billId, phone, resend, uniqueKey).receivedResponse();
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SmsReceipt{");
    sb.append("paymentId='").append(paymentId).append('\'');
    sb.append(", billId='").append(billId).append('\'');
    sb.append(", phone='").append(phone).append('\'');
    sb.append(", resend='").append(resend).append('\'');
    sb.append(", uniqueKey='").append(uniqueKey).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override public Object secureCopyWithoutPIIForLogs() {
    // Rebuilding runs the constructor check again, which passes because the ids are copied
    // unchanged. A null phone stays null instead of becoming the placeholder.
    return toBuilder().phone(phone == null ? null : "REDACTED_phone").build();
  }

  public static class Builder {
    private String paymentId;

    @Deprecated private String legacyBillId;
    private String phone;
    private boolean resend;
    private String uniqueKey;

    @Deprecated public Builder paymentIdOrLegacyBillId(String id,
        @Nullable PaymentType paymentType) {
      // Any type other than BILL, including null, routes the id to paymentId. For example, ("abc",
      // BILL) sets only legacyBillId to "abc".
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

    private Builder legacyBillId(String id) {
      this.legacyBillId = id;
      return this;
    }

    public Builder phone(String phone) {
      this.phone = phone;
      return this;
    }

    /**
     * The resend and uniqueKey setters are package-private. Callers outside the package therefore
     * get resend false and a generated key unless they use taskToResend.
     */
    Builder resend(boolean resend) {
      this.resend = resend;
      return this;
    }

    Builder uniqueKey(String uniqueKey) {
      this.uniqueKey = uniqueKey;
      return this;
    }

    public SmsReceipt build() {
      return new SmsReceipt(this);
    }
  }
}
