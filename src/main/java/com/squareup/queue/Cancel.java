/*
 * A queued, serializable task that cancels a payment through PaymentService and reports the server
 * reply as a ReceivedResponse. The constructor turns a CancelBillType into a VoidType, and
 * receivedResponse sends it with cancelByUniqueKey. When uniqueKey is null, it instead checks
 * StoreAndForwardUtils for a ready-made client error and otherwise calls cancel by authorization
 * id. injectTask must supply paymentService before receivedResponse runs.
 */
package com.squareup.queue;

import androidx.annotation.NonNull;

import com.squareup.payment.ledger.TransactionLedgerManager;
import com.squareup.payment.offline.StoreAndForwardUtils;
import com.squareup.protos.client.bills.CancelBillRequest;
import com.squareup.receiving.ReceivedResponse;
import com.squareup.server.SimpleResponse;
import com.squareup.server.payment.PaymentService;
import com.squareup.server.payment.VoidType;

import io.reactivex.Single;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import shadow.mortar.MortarScope;

public class Cancel extends Retrofit2Task<SimpleResponse, TransactionTasksComponent>
    implements CancelTask {

  private static final long serialVersionUID = 0L;

  /** Always null. */
  private final String authorizationId = null;

  /**
   * Transient, so it is not part of the serialized task. injectTask sets it again through the
   * component.
   */
  @Inject transient PaymentService paymentService;

  private final String uniqueKey;
  /** When null, the reason is derived from userInitiated. */
  private final VoidType reason;
  /**
   * The only constructor sets this to false. It matters only when reason is null.
   */
  private final boolean userInitiated;

  /**
   * Maps each of the four cancel types to its matching VoidType. Any other type throws
   * IllegalArgumentException, and a null argument throws NullPointerException from the switch. As
   * a result, the constructor never stores a null reason.
   */
  private static VoidType voidTypeFor(CancelBillRequest.CancelBillType progress) {
    switch (progress) {
      case CANCEL_BILL_HUMAN_INITIATED:
        return VoidType.VOID_HUMAN_INITIATED;
      case CANCEL_BILL_OTHER:
        return VoidType.VOID_OTHER;
      case CANCEL_BILL_CLIENT_INITIATED_APP_TERMINATION:
        return VoidType.VOID_CLIENT_INITIATED_APP_TERMINATION;
      case CANCEL_BILL_CLIENT_INITIATED_TIMEOUT:
        return VoidType.VOID_CLIENT_INITIATED_TIMEOUT;
      default:
        throw new IllegalArgumentException("Unexpected type " + progress);
    }
  }

  public Cancel(String uniqueKey, CancelBillRequest.CancelBillType reason) {
    this.uniqueKey = uniqueKey;
    this.reason = voidTypeFor(reason);
    this.userInitiated = false;
  }

  @Deprecated String getAuthorizationId() {
    return authorizationId;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  /**
   * Returns reason when it is set. Otherwise it falls back on userInitiated: with reason null and
   * userInitiated false, the result is VOID_CLIENT_INITIATED_APP_TERMINATION.
   */
  public VoidType getReason() {
    return reason != null ? reason
        : userInitiated ? VoidType.VOID_HUMAN_INITIATED
            : VoidType.VOID_CLIENT_INITIATED_APP_TERMINATION;
  }

  @Override protected @NotNull Single<ReceivedResponse<SimpleResponse>> receivedResponse() {
    if (uniqueKey == null) {
      ReceivedResponse.Error.ClientError<SimpleResponse> spe =
          StoreAndForwardUtils.clientErrorIfStoreAndForwardPayment(this, authorizationId);
      // A non-null client error is returned straight away as a completed Single, and no cancel
      // request is sent.
      if (spe != null) {
        return Single.just(spe);
      }

      return paymentService.cancel(authorizationId).receivedResponse();
    }

    return paymentService.cancelByUniqueKey(uniqueKey, getReason()).receivedResponse();
  }

  /**
   * Leaves out reason, so two tasks that differ only in reason print the same.
   */
  @Override public String toString() {
    return "Cancel{"
        + "authorizationId='"
        + authorizationId
        + '\''
        + ", uniqueKey='"
        + uniqueKey
        + '\''
        + ", userInitiated="
        + userInitiated
        + '}';
  }

  @Override public void logEnqueued(TransactionLedgerManager ledgerManager) {
    ledgerManager.logCancelEnqueued(this);
  }

  @Override public Object secureCopyWithoutPIIForLogs() {
    return this;
  }

  @Override protected void injectTask(@NonNull TransactionTasksComponent component,
      @NonNull MortarScope taskScope) {
    component.inject(this);
  }
}
